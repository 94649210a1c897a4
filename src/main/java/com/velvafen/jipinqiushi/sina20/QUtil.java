package com.velvafen.jipinqiushi.sina20;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * HTTP calls of the Weibo API. An answer other than 2xx throws IOException.
 */
public class QUtil {

	/** POSTs params, already URL-encoded, as a form; returns the answer's body. */
	public static String Http_post(String url, String charset, String params,
			Map<String, String> headers) throws IOException {
		HttpURLConnection conn = open(url, headers);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(params.getBytes(charset));
		out.close();
		return readBody(conn, charset);
	}

	/**
	 * POSTs multipart form data: params holds the parts so far and the header of the picture's
	 * part; the picture file's bytes and the closing boundary follow.
	 */
	public static String Http_post(String url, String charset, String params,
			String boundary, Map<String, String> headers, String picPath)
			throws IOException {
		HttpURLConnection conn = open(url, headers);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		out.write(params.getBytes(charset));
		InputStream pic = new FileInputStream(picPath);
		copy(pic, out);
		pic.close();
		out.write(("\r\n--" + boundary + "--\r\n").getBytes(charset));
		out.close();
		return readBody(conn, charset);
	}

	/** GETs url; returns the answer's body. */
	public static String Http_get(String url, String charset) throws IOException {
		return readBody((HttpURLConnection) new URL(url).openConnection(), charset);
	}

	private static HttpURLConnection open(String url, Map<String, String> headers)
			throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		if (headers != null) {
			for (Map.Entry<String, String> h : headers.entrySet()) {
				conn.setRequestProperty(h.getKey(), h.getValue());
			}
		}
		return conn;
	}

	private static String readBody(HttpURLConnection conn, String charset) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		copy(in, body);
		in.close();
		return body.toString(charset);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[4096];
		for (int n; (n = in.read(buffer)) != -1;) {
			out.write(buffer, 0, n);
		}
	}
}
