/*
 * Plain holder for two strings, disshow and url, each with a getter and setter.
 */
package com.velvafen.jipinqiushi.qiutu;

public class Showonebean {
	String disshow;

	public String getDisshow() {
		return disshow;
	}

	public void setDisshow(String disshow) {
		this.disshow = disshow;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	String url;
}
