package com.velvafen.jipinqiushi.chanping;

/**
 * One item of a list page: its title and the address of its content.
 */
public class TestBean {
	String title;
	String url;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
