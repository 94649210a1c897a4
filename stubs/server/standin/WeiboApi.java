/*
 * Stand-in for the Sina Weibo API, for runs and tests only: see StandInServer.
 */
package standin;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The Weibo API in memory: the users given, the statuses and comments they post, and the OAuth1
 * sign-in whose page hands each user a verifier. A wrong token answers 401.
 */
public class WeiboApi {
	static final int PAGE = 20;

	static class Answer {
		final int code;
		final byte[] body;

		Answer(int code, byte[] body) {
			this.code = code;
			this.body = body;
		}

		Answer(int code, String body) {
			this(code, body.getBytes(StandardCharsets.UTF_8));
		}
	}

	static class User {
		long uid;
		String name, token, verifier;
	}

	static class Post {
		long id;
		User user;
		String text;
		byte[] pic;
		Date created = new Date();
	}

	private final List<User> users = new ArrayList<User>();
	private final List<Post> statuses = new ArrayList<Post>();
	private final Map<Long, List<Post>> comments = new HashMap<Long, List<Post>>();
	/** Each request token issued, with the oauth_callback sent for it. */
	private final Map<String, String> requestTokens = new HashMap<String, String>();
	/**
	 * Statuses and comments share this one counter, starting at 1, so ids are small sequential
	 * numbers, unlike the real API's long ids.
	 */
	private long nextId = 1;

	/** A user: uid, screen name, access token, and the verifier the sign-in page hands out. */
	public synchronized void addUser(long uid, String screenName, String token, String verifier) {
		User u = new User();
		u.uid = uid;
		u.name = screenName;
		u.token = token;
		u.verifier = verifier;
		users.add(u);
	}

	/** The texts of a user's statuses, newest first. */
	public synchronized List<String> texts(String screenName) {
		List<String> texts = new ArrayList<String>();
		for (Post p : timeline(screenName, Long.MAX_VALUE)) {
			texts.add(p.text);
		}
		return texts;
	}

	/** The picture of the newest status, or null. */
	public synchronized byte[] lastPicture() {
		return statuses.isEmpty() ? null : statuses.get(statuses.size() - 1).pic;
	}

	private User find(String field, String value) {
		for (User u : users) {
			String v = field.equals("token") ? u.token : field.equals("name") ? u.name
					: field.equals("verifier") ? u.verifier : String.valueOf(u.uid);
			if (v.equals(value)) {
				return u;
			}
		}
		return null;
	}

	private Post status(String id) {
		for (Post p : statuses) {
			if (String.valueOf(p.id).equals(id)) {
				return p;
			}
		}
		return null;
	}

	private List<Post> timeline(String screenName, long maxId) {
		List<Post> list = new ArrayList<Post>();
		for (int i = statuses.size() - 1; i >= 0 && list.size() < PAGE; i--) {
			Post p = statuses.get(i);
			if (p.user.name.equals(screenName) && p.id <= maxId) {
				list.add(p);
			}
		}
		return list;
	}

	/** The answer to path with params, or null when the path is not the API's. */
	synchronized Answer answer(String path, Map<String, String> params) throws JSONException {
		if (path.startsWith("/oauth/")) {
			return oauth(path, params);
		}
		if (path.startsWith("/pic/")) {
			Post p = status(path.substring(5));
			return p == null || p.pic == null ? null : new Answer(200, p.pic);
		}
		if (!path.startsWith("/2/")) {
			return null;
		}
		User user = params.containsKey("access_token") ? find("token", params.get("access_token")) : null;
		if (path.equals("/2/statuses/user_timeline.json")) {
			// A screen_name alone is answered here with no token check, whereas the real API asks
			// for an access token on this call.
			String name = params.containsKey("screen_name") ? params.get("screen_name")
					: user == null ? null : user.name;
			if (name == null) {
				return new Answer(401, "{\"error\":\"invalid_access_token\"}");
			}
			long maxId = params.containsKey("max_id") ? Long.parseLong(params.get("max_id")) : Long.MAX_VALUE;
			JSONArray array = new JSONArray();
			for (Post p : timeline(name, maxId)) {
				array.put(json(p));
			}
			return new Answer(200, new JSONObject().put("statuses", array).toString());
		}
		if (user == null) {
			return new Answer(401, "{\"error\":\"invalid_access_token\"}");
		}
		// Both calls are handled alike here and either accepts a pic, whereas in the real API a
		// picture goes only to upload.json.
		if (path.equals("/2/statuses/update.json") || path.equals("/2/statuses/upload.json")) {
			Post p = post(user, params.get("status"));
			if (params.containsKey("pic")) {
				p.pic = params.get("pic").getBytes(StandardCharsets.ISO_8859_1);
			}
			statuses.add(p);
			return new Answer(200, json(p).toString());
		}
		if (path.equals("/2/users/show.json")) {
			User shown = find("uid", params.get("uid"));
			return shown == null ? new Answer(404, "{\"error\":\"user not found\"}")
					: new Answer(200, userJson(shown).toString());
		}
		Post status = status(params.get("id"));
		if (status == null) {
			return new Answer(400, "{\"error\":\"status not found\"}");
		}
		if (!comments.containsKey(status.id)) {
			comments.put(status.id, new ArrayList<Post>());
		}
		if (path.equals("/2/comments/create.json")) {
			Post c = post(user, params.get("comment"));
			comments.get(status.id).add(0, c);
			return new Answer(200, json(c).toString());
		}
		if (path.equals("/2/comments/show.json")) {
			JSONArray array = new JSONArray();
			// Every comment is returned at once: the count and page parameters of the real call
			// are ignored.
			for (Post c : comments.get(status.id)) {
				array.put(json(c));
			}
			return new Answer(200, new JSONObject().put("comments", array).toString());
		}
		return new Answer(404, "{\"error\":\"no such call\"}");
	}

	private Answer oauth(String path, Map<String, String> params) {
		if (path.equals("/oauth/request_token")) {
			String token = "request" + requestTokens.size();
			requestTokens.put(token, params.get("oauth_callback"));
			return new Answer(200, "oauth_token=" + token + "&oauth_token_secret=" + token + "secret");
		}
		String callback = requestTokens.get(params.get("oauth_token"));
		if (path.equals("/oauth/authorize")) {
			if (callback == null) {
				return new Answer(401, "oauth_problem=token_rejected");
			}
			// the sign-in page: one link per user, to the callback with the user's verifier
			StringBuilder page = new StringBuilder("<html><head><meta charset=\"utf-8\"></head><body>");
			for (User u : users) {
				page.append("<p><a href=\"" + callback + "?oauth_token=" + params.get("oauth_token")
						+ "&oauth_verifier=" + u.verifier + "\">" + u.name + "</a></p>");
			}
			return new Answer(200, page.append("</body></html>").toString());
		}
		User user = find("verifier", String.valueOf(params.get("oauth_verifier")));
		if (!requestTokens.containsKey(params.get("oauth_token")) || user == null) {
			return new Answer(401, "oauth_problem=verifier_invalid");
		}
		return new Answer(200, "oauth_token=" + user.token + "&oauth_token_secret="
				+ user.token + "secret&user_id=" + user.uid);
	}

	private Post post(User user, String text) {
		Post p = new Post();
		p.id = nextId++;
		p.user = user;
		p.text = text;
		return p;
	}

	private JSONObject json(Post p) throws JSONException {
		SimpleDateFormat format = new SimpleDateFormat("EEE MMM dd HH:mm:ss Z yyyy", Locale.ENGLISH);
		JSONObject o = new JSONObject().put("id", p.id).put("text", p.text)
				.put("source", "stand-in").put("created_at", format.format(p.created))
				.put("user", userJson(p.user));
		if (p.pic != null) {
			String url = "http://upload.api.weibo.com/pic/" + p.id;
			o.put("bmiddle_pic", url).put("original_pic", url);
		}
		return o;
	}

	private static JSONObject userJson(User u) throws JSONException {
		return new JSONObject().put("id", u.uid).put("name", u.name).put("screen_name", u.name)
				.put("profile_image_url", "http://api.weibo.com/avatar/" + u.uid + ".png")
				.put("location", "");
	}

	static Map<String, String> params(String form) throws UnsupportedEncodingException {
		Map<String, String> params = new HashMap<String, String>();
		if (form != null && form.length() > 0) {
			for (String pair : form.split("&")) {
				int eq = pair.indexOf('=');
				params.put(URLDecoder.decode(pair.substring(0, Math.max(eq, 0)), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return params;
	}

	/** The parts of a multipart body; a part with a filename keeps its bytes as ISO-8859-1. */
	static Map<String, String> multipart(byte[] body, String boundary) {
		Map<String, String> parts = new HashMap<String, String>();
		Pattern name = Pattern.compile("name=\"([^\"]+)\"(; filename)?");
		for (String part : new String(body, StandardCharsets.ISO_8859_1).split("--" + Pattern.quote(boundary))) {
			int split = part.indexOf("\r\n\r\n");
			Matcher m = name.matcher(part);
			if (split < 0 || !m.find() || m.start() > split) {
				continue;
			}
			String value = part.substring(split + 4, part.length() - 2);
			parts.put(m.group(1), m.group(2) != null ? value
					: new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
		return parts;
	}
}
