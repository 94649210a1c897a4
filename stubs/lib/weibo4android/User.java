/*
 * Stand-in for Sina's Weibo SDK (a sign-in service, not rebuilt here): see Weibo.
 */
package weibo4android;

import org.json.JSONException;
import org.json.JSONObject;

/** The author of a status. */
public class User {
	private final String name;

	User(JSONObject json) throws JSONException {
		name = json.getString("name");
	}

	public String getName() {
		return name;
	}
}
