package tools.util;

public class UrlMatchUtil {

	/* Rewrites an image URL to the Wi-Fi or mobile image host, depending on the connection */
	public static String matchUrl(String url) {
		String result = "";
		
			// Removing the mobile prefix first means mobile-host URLs are re-hosted, not
			// double-prefixed.
			url = url.replace("http://img-m.photos.example/", "");
			if (Cons.WIFI_CONNECT)
				result = "http://img-wifi.photos.example/" + url;
			else
				result ="http://img-m.photos.example/" + url;
		
		return result;
	}

}
