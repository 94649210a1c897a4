/*
 * Mutable holder for one comment's four string fields, set and read through paired accessors with
 * no checks or conversion; creattime stays a string, so any date parsing happens outside this
 * class.
 */
package tools;

/**
 * One Weibo comment: when it was made, its text, and its author's name and picture.
 */
public class JSComment {
	private String creattime;
	private String content;
	private String screen_name;
	private String profile_image_url;

	public String getCreattime() {
		return creattime;
	}

	public void setCreattime(String creattime) {
		this.creattime = creattime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getProfile_image_url() {
		return profile_image_url;
	}

	public void setProfile_image_url(String profile_image_url) {
		this.profile_image_url = profile_image_url;
	}
}
