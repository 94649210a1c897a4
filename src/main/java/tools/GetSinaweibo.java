/*
 * Fetches data from the Weibo HTTP API and turns the JSON into app objects: a user timeline as
 * BlogData, a screen name saved to Configure and SharedPreferences, and comments as JSComment.
 * Reads go through UrlConnectionUtil plus inputStream2String, or through QUtil.Http_get below
 * Android 4.0, and a new comment is sent with QUtil.Http_post. Timeline paging shares
 * CblogUtils.sinamax_id across calls, so each getdata call continues from the previous one. Two
 * further methods load image URLs from numbered XML pages into Status objects. Failures are
 * printed, and the methods return whatever was collected instead of throwing.
 */
package tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Build;

import com.velvafen.jipinqiushi.chanping.TestBean;
import com.velvafen.jipinqiushi.chanping.TestPasXml;
import com.velvafen.jipinqiushi.sina20.OAuth2Auth;
import com.velvafen.jipinqiushi.sina20.QUtil;
import com.velvafen.jipinqiushi.util.Configure;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.hh_apps.net.UrlConnectionUtil;

import weibo4android.Status;

public class GetSinaweibo {
	/**
	 * 获取用户的微博
	 * @param name
	 *            用户昵称
	 * @param token
	 *            口令
	 * @throws Exception
	 */
	public static List<BlogData> getdata(Context context,String name,String token) throws Exception {
		// Filled in JSON order; if parsing fails partway, the posts added before the failure are
		// still returned.
		List<BlogData> newhust = new ArrayList<BlogData>();
	
	    // The timeline URL uses this fixed screen name; neither name nor token is put into the
	    // request.
	    String user="example_user";
	    // Logs only whether a token was passed, never its value.
	    System.out.println("token是什么    "+(token==null?"null":"***"));
		try {
			String json = "";
			InputStream dataSteam=null;
			// The "0000" sentinel means a first-page request without max_id; any other value was
			// stored by the previous call from its last post.
			if(CblogUtils.sinamax_id.equals("0000")){
				System.out.println("从0开始");
			    dataSteam = UrlConnectionUtil
					.getRequest("http://api.weibo.com/2/statuses/user_timeline.json?source=YOUR_APP_KEY&screen_name="
							+ user);
			}else {
				System.out.println("从------"+CblogUtils.sinamax_id+"开始");
				dataSteam = UrlConnectionUtil
						.getRequest("http://api.weibo.com/2/statuses/user_timeline.json?source=YOUR_APP_KEY&screen_name="
								+ user+"&max_id="+CblogUtils.sinamax_id);
			}
			
			System.out.println("------inputStream2------>"+(dataSteam==null));
			// A null stream makes inputStream2String throw NullPointerException, which the outer
			// catch turns into an empty result.
			json = inputStream2String(dataSteam);
			System.out.println("/////"+json);

			JSONObject jsr = new JSONObject(json);
			JSONArray jsonArray = jsr.getJSONArray("statuses");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject allObj = jsonArray.getJSONObject(i);
				BlogData newhr = new BlogData(context);
				newhr.setId(allObj.getString("id"));
				System.out.println(">>>>>>>>id:"+allObj.getString("id"));
			
				newhr.setContent(allObj.getString("text"));
				System.out.println(">>>>>>>>text   "+allObj.getString("text"));
				 // Printing bmiddle_pic sits inside the same try, so a post lacking either
				 // bmiddle_pic or original_pic gets an empty imageUrl.
				 try {
					 System.out.println(allObj.getString("bmiddle_pic"));
					 newhr.setImageUrl(allObj.getString("original_pic"));
				} catch (JSONException e) {
					newhr.setImageUrl("");
				}
			 
				// setSendBy also fills sendByFormat.
				newhr.setSendBy(allObj.getString("source"));
				System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd4\u0534\ufffd\ufffd"+allObj.getString("source"));
				System.out.println(">>>>>>>>"+allObj.getString("created_at"));
				// setDate2 stores created_at as received and leaves dateFormat untouched.
				newhr.setDate2(allObj.getString("created_at"));
				
				// A missing user object or user key throws JSONException to the outer catch,
				// ending the loop; earlier posts stay in the list and still update sinamax_id.
				JSONObject userObj = allObj.getJSONObject("user");
				newhr.setUserName(userObj.getString("name"));
				newhr.setUserId(userObj.getString("id"));
				newhr.setUserIcon(userObj.getString("profile_image_url"));
				newhr.setLocation(userObj.getString("location"));

				//处理转发部分，原信息
				try {
					// If retweeted_status or any of its three keys is missing, the catch sets all
					// three retweet fields to empty strings, including any already filled.
					JSONObject reData = allObj.getJSONObject("retweeted_status");
					newhr.setReDate(reData.getString("created_at"));
					newhr.setReText(reData.getString("text"));
					newhr.setReImg(reData.getString("bmiddle_pic"));
				} catch (JSONException e) {
					System.out.println("\u00fb\ufffd\ufffd\u05ea\ufffd\ufffd");
					newhr.setReDate("");
					newhr.setReText("");
					newhr.setReImg("");
				}
				
				System.out.println(newhr.toString());
				newhust.add(newhr);
			}
			System.out.println(">>>>>"+jsonArray.length());
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("\ufffd\ufffd\ufffd\u0635\ufffd\ufffd\ufffd\ufffd"+newhust.size());
		// The next call pages from this id. An empty list leaves it as it was.
		if (newhust.size() > 0) {
			CblogUtils.sinamax_id=newhust.get(newhust.size()-1).getId();
		}
		return newhust;
	}
	

	
	/**
	 * Looks up the account's screen_name by uid, publishes it in Configure.N_USER_NAME and saves
	 * it under XW_sinaName in the oauth2_ preferences; if anything fails, the error is printed and
	 * nothing is stored.
	 */
	public static void getUSerdata(Context context,String uid,String token) throws Exception {
		try {
			String json = "";
			System.out.println("-------开始获取用户名-------");
			// The logged URL masks the token, while the real request below carries it.
			System.out.println("https://api.weibo.com/2/users/show.json?source=YOUR_APP_KEY&uid="+uid+"&access_token=***");
			// Build.VERSION.SDK is a string. Below Android 4.0 the request goes through
			// QUtil.Http_get instead.
			String sdk=Build.VERSION.SDK;
	        if (Integer.parseInt(sdk) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			InputStream dataSteam = UrlConnectionUtil
					.getRequest("https://api.weibo.com/2/users/show.json?source=YOUR_APP_KEY&uid="+uid+"&access_token="+token);
			System.out.println("-------获取用户名-------"+(dataSteam==null));
			json = inputStream2String(dataSteam);
	        }else {//android 4.0以下
	        	json = QUtil.Http_get("https://api.weibo.com/2/users/show.json?source=YOUR_APP_KEY&uid="+uid+"&access_token="+token,"UTF-8");
			}
			System.out.println("/////"+json);
			JSONObject allObj = new JSONObject(json);
			//取出用户名
			String user=allObj.getString("screen_name");
			Configure.N_USER_NAME=user;
			//保存名字
			SharedPreferences shared = context.getSharedPreferences("oauth2_", Context.MODE_PRIVATE);
			Editor editor = shared.edit();
			editor.putString("XW_sinaName", user);
			// commit writes the preference synchronously before the method returns.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Fetches the comments on one post by id; each JSON comment becomes a JSComment holding its
	 * time, its text, and the author's name and avatar URL. A failure partway returns the comments
	 * parsed before it.
	 */
	public static List<JSComment> getCommentS(Context context,String id,String token) throws Exception {
		List<JSComment> hustRecord = new ArrayList<JSComment>();
		try {
			String json = "";
			System.out.println("----获取评论https://api.weibo.com/2/comments/show.json?source=YOUR_APP_KEY&id="+id+"&access_token=***");
		
			String sdk=Build.VERSION.SDK;
	        if (Integer.parseInt(sdk) >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        	InputStream	dataSteam = UrlConnectionUtil
	        			.getRequest("https://api.weibo.com/2/comments/show.json?source=YOUR_APP_KEY&id="+id+"&access_token="+token);
				
				json = inputStream2String(dataSteam);
	        }else {//android 4.0以下
	        	json = QUtil.Http_get("https://api.weibo.com/2/comments/show.json?source=YOUR_APP_KEY&id="+id+"&access_token="+token,"UTF-8");
			}
			System.out.println("/////"+json);

			JSONObject jsr = new JSONObject(json);
			JSONArray jsonArray = jsr.getJSONArray("comments");

			System.out.println(">>>有多少条评论:"+jsonArray.length());
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject allObj = jsonArray.getJSONObject(i);
				JSComment jsComment=new JSComment();
				jsComment.setCreattime(allObj.getString("created_at"));
				jsComment.setContent(allObj.getString("text"));
				JSONObject useData = allObj.getJSONObject("user");
				jsComment.setScreen_name(useData.getString("screen_name"));
				jsComment.setProfile_image_url(useData.getString("profile_image_url"));
				hustRecord.add(jsComment);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return hustRecord;
	
	}
	
	/**
	 * Posts a comment as a form-encoded body; a null token throws UnAuthException before any
	 * request is made. Only the comment text is URL-encoded, id and token are appended as given,
	 * and the method returns whatever Http_post returns.
	 */
	public static String qSinaWeiboPostComment(Context ctx,String id,String comment,String token) throws OAuth2Auth.UnAuthException, IOException{
		if(token==null)throw new OAuth2Auth.UnAuthException();
		StringBuilder sb = new StringBuilder();
		sb.append("access_token=");
		sb.append(token);
		sb.append("&source=YOUR_APP_KEY");
		sb.append("&id=");
		sb.append(id);
		sb.append("&comment=");
		sb.append(URLEncoder.encode(comment,"utf-8"));
		String data = sb.toString();
		return QUtil.Http_post("https://api.weibo.com/2/comments/create.json","utf-8",data,null);
		
	}
	


	/**
	 * Loads XML page num, so num 3 requests qiutu/3.xml, and wraps each item's URL in a Status
	 * whose only field set is bmiddle_pic; an exception returns the statuses built so far, usually
	 * none.
	 */
	public static  List<Status> getQitu(int num) {
		List<Status> newhust = new ArrayList<Status>();
		
		try {
		   InputStream	dataSteam = UrlConnectionUtil
					.getRequest("http://content.example/qiutu/"+num+".xml");
			
		List<TestBean> getapplist =TestPasXml.parseXml(dataSteam);
		for (int i = 0; i < getapplist.size(); i++) {
			Status blog=new Status();
			blog.setBmiddle_pic(getapplist.get(i).getUrl());
			newhust.add(blog);
		}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newhust;
	
	
	}
	
	/**
	 * Works like getQitu but reads from the neihan path.
	 */
	public static  List<Status> getNeihan(int num) {
		List<Status> newhust = new ArrayList<Status>();
		
		try {
		   InputStream	dataSteam = UrlConnectionUtil
					.getRequest("http://content.example/neihan/"+num+".xml");
			
		List<TestBean> getapplist =TestPasXml.parseXml(dataSteam);
		for (int i = 0; i < getapplist.size(); i++) {
			Status blog=new Status();
			blog.setBmiddle_pic(getapplist.get(i).getUrl());
			newhust.add(blog);
		}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return newhust;
	
	
	}

	/**
	 * inputStream2String Stream转换成String
	 * 
	 * @param in
	 *            InputStream
	 * @return String
	 * @throws IOException
	 * 
	 */
	public static String inputStream2String(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads until read returns -1, then decodes the whole body with the platform default
		// charset, so a character split across two reads stays whole. A null stream throws
		// NullPointerException.
		byte[] b = new byte[90096];
		for (int n; (n = in.read(b)) != -1;) {
			out.write(b, 0, n);
		}
		return out.toString();
	}
	
	public static String timetostr(String time) {
		//输入格式: EEE MMM dd HH:mm:ss Z yyyy，输出 yyyy-MM-dd
		String yyyymmdd="";
		// Cuts by fixed character positions, so the input must follow the layout exactly: the year
		// comes from positions 26 to 29, the month name from 4 to 6 and the day from 8 to 9; a
		// shorter string throws StringIndexOutOfBoundsException, and null throws
		// NullPointerException.
		yyyymmdd=time.substring(26,30)+"-"+time.substring(4,7)+"-"+time.substring(8,10);
		// Only the three-letter month can match these names, so the digit parts are left alone; an
		// unrecognised month abbreviation stays as text.
		yyyymmdd=yyyymmdd.replace("Jan","01").replace("Feb","02").replace("Mar","03").replace("Apr","04").replace("May","05").replace("Jun","06").replace("Jul","07").replace("Aug","08").replace("Sep","09").replace("Oct","10").replace("Nov","11").replace("Dec","12");
		return yyyymmdd;
	}
	
}
