/*
 * Stand-in for Sina's Weibo SDK (a sign-in service, not rebuilt here): see Weibo.
 */
package weibo4android;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/** One weibo: its id, text, time, picture and author. */
public class Status {
	private long id;
	private String text;
	private Date createdAt;
	private String bmiddle_pic;
	private User user;

	public Status() {
	}

	Status(JSONObject json) throws JSONException {
		id = json.getLong("id");
		text = json.getString("text");
		bmiddle_pic = json.optString("bmiddle_pic", null);
		user = new User(json.getJSONObject("user"));
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public Date getCreatedAt() {
		return createdAt;
	}

	public void setCreatedAt(Date createdAt) {
		this.createdAt = createdAt;
	}

	public String getBmiddle_pic() {
		return bmiddle_pic;
	}

	public void setBmiddle_pic(String bmiddle_pic) {
		this.bmiddle_pic = bmiddle_pic;
	}

	public User getUser() {
		return user;
	}
}
