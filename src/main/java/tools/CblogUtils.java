/*
 * Converts BlogData lists into weibo4android Status objects and parses date strings, caching one
 * GMT, English-locale formatter per pattern. The public statics are shared paging state:
 * GetSinaweibo.getdata reads sinamax_id to choose between a first-page request and a max_id
 * request, then writes the last fetched id back.
 */
package tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import weibo4android.Status;

/**
 * 操作的相关方法
 * 
 */
public class CblogUtils {
	public static String sinaUSER = "";
	/**
	 * The value "0000" means start from the first page; GetSinaweibo compares against it exactly.
	 */
	public static String sinamax_id = "0000";
	public static String sinafirst = "0";
	public static void initData() {

	}

	public static List<Status> Blog2sta(List<BlogData> blogDatas) {
		List<Status> newhust = new ArrayList<Status>();
		for (int i = 0; i < blogDatas.size(); i++) {
			Status blog = new Status();
			BlogData blogdata = blogDatas.get(i);
			blog.setCreatedAt(parseDate(blogdata.getDate(),
					"EEE MMM dd HH:mm:ss z yyyy"));
			blog.setBmiddle_pic(blogdata.getImageUrl());
			//如果有转发
			if((blogdata.getReImg()!=null&&blogdata.getReImg().equals("")==false)){
				blog.setBmiddle_pic(blogdata.getReImg());
			}
			//如果有转发的文字
			if((blogdata.getReText()!=null&&blogdata.getReText().equals("")==false)){
				// Retweet text follows the post after a newline: content "a" with reText "b" gives
				// "a\nb".
				blog.setText(blogdata.getContent()+"\n"+blogdata.getReText());
			}else {
				blog.setText(blogdata.getContent());
			}
	
			// A null or non-numeric id throws NumberFormatException and ends the whole conversion.
			blog.setId(Long.parseLong(blogdata.getId()));
			newhust.add(blog);
		}
		return newhust;

	}

	private static Map<String, SimpleDateFormat> formatMap = new HashMap<String, SimpleDateFormat>();
	public static Date parseDate(String s, String format) {
		if (s == null || "".equals(s))
			return null;
		SimpleDateFormat sf = formatMap.get(format);
		if (sf == null) {
			sf = new SimpleDateFormat(format, Locale.ENGLISH);
			sf.setTimeZone(TimeZone.getTimeZone("GMT"));
			formatMap.put(format, sf);
		}
		Date d;
		try {
			// SimpleDateFormat changes internal state while parsing, so each parse locks the
			// shared cached instance; unparseable text gives null, as null or empty input does.
			synchronized (sf) {
				d = sf.parse(s);
			}
		} catch (ParseException e) {
			d = null;
		}
		return d;
	}

}
