/*
 * Shows jokes one per page in a ViewPager. They come either from a random XML asset file in
 * shuffled order or, when the launching intent has a nonzero "from" extra, from the joke database.
 * onCreate starts a worker thread that fills jokes and view_List in the same order. UIHandler on
 * the main thread then installs the adapter and sets isLoadingFinish, which gates collecting,
 * sharing and live text-size changes. current_position, kept by onPageSelected, picks the joke the
 * toolbar acts on. A settings bar is toggled by ExpandAndCollapseAnimation, both from a button and
 * by a delayed auto-hide. Sharing first fetches a Weibo authorization URL when Configure.TOKEN is
 * null, and onNewIntent later reads the verifier and shares.
 */
package com.velvafen.jipinqiushi.localqiushi;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.velvafen.jipinqiushi.R;
import com.velvafen.jipinqiushi.database.JokeBean;
import com.velvafen.jipinqiushi.database.JokeDataBase;
import com.velvafen.jipinqiushi.usercenter.UserLoginActivity;
import com.velvafen.jipinqiushi.util.Configure;
import com.velvafen.jipinqiushi.util.OAuthConstantBean;
import com.velvafen.jipinqiushi.util.ToastAndDialog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Random;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import weibo4android.Status;
import weibo4android.Weibo;
import weibo4android.WeiboException;
import weibo4android.http.AccessToken;
import weibo4android.http.RequestToken;

/**
 * @功能:笑话的详细展示界面
 * 
 */

public class LocalQiuShiActivity extends Activity implements View.OnClickListener,
		ViewPager.OnPageChangeListener,SeekBar.OnSeekBarChangeListener{

	ViewPager viewpager;
	ProgressBar loading_pb; // 浏览界面的进度条
	LinkedList<View> view_List; // 显示子view的列表
	ViewpageAdater adapter; // viewapger 适配器
	/**
	 * Index into both jokes and view_List; the two lists line up because each page view is built
	 * from the joke at the same index.
	 */
	int current_position=0; // 显示当前一条的位置
	/**
	 * Filled on the worker thread and read on the main thread only after UIHandler runs;
	 * initCollect replaces the whole list rather than adding to it.
	 */
	ArrayList<JokeBean> jokes=new ArrayList<JokeBean>();
    ProgressDialog progressDialog;
    InputStream is = null; //读取本地xml文件
	
    String [] files;
    
    //操作栏按钮
	ImageView [] linear_btns=new ImageView[5];

	SeekBar Set_textSize; // 设置字体大小
	TextView Set_text;
	/**
	 * The seek bar stores three times this value, so the default 18 is shown as progress 54.
	 */
	int text_size; //字体的大小
	
	//操作栏按钮的id
	int [] linear_ids={R.id.d_pre,R.id.d_set,R.id.d_forward,R.id.d_collect,R.id.d_more};
	boolean isInterrupt=false; //主要控制进度条移动的过程中不执行隐藏
	boolean isDisappear=false; //来控制是否自动显示和隐藏上下两栏的信息
	
	JokeDataBase database=new JokeDataBase(this);
	
	Boolean isLoadingFinish=false;//控制在读取未完成前不能执行其他操作
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_local);
		initWidget();
		loading_pb.setVisibility(View.VISIBLE);
		viewpager.setVisibility(View.GONE);
		
			new Thread(){
	        public void run() {
	        	 try {
	        	Intent intent=getIntent();
	   			// A missing extra also yields 0, so the asset path is the default.
	   			int id=intent.getIntExtra("from", 0);
				    if (id==0) {
				    	initData();
				    	randomJokes();
					}else
					{
						initCollect();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				    
	        	 for (int i = 0; i < jokes.size(); i++) {
	        		 view_List.add(addView(jokes.get(i),LocalQiuShiActivity.this));
				}
				    
					//UIhandler发送消息，更新appadapter中的数据
					Message msg = UIHandler.obtainMessage();
					UIHandler.sendMessage(msg);
	        };
		}.start();
	}
	//随机排序
	public void randomJokes(){
		// Fisher-Yates shuffle: step i picks an index in 0..size-1-i and swaps it into slot
		// size-1-i, filling the list from the end. For size 3, step 0 picks from 0..2 into slot 2,
		// step 1 from 0..1 into slot 1, and step 2 swaps slot 0 with itself. An empty list skips
		// the loop.
		int size=jokes.size();
		for (int i = 0; i < size; i++) {
			int random=new Random().nextInt(size-i);
			JokeBean temp=jokes.get(random);
			jokes.set(random, jokes.get(size-1-i));	
			jokes.set(size-1-i, temp);
		}
	}
	public void initWidget(){
        LinearLayout li_bg=(LinearLayout) findViewById(R.id.weibo_detail);
        // The saved bg_id indexes Configure.images, with 0 when nothing was saved.
        li_bg.setBackgroundResource(Configure.images[getSharedPreferences("mysetup", MODE_PRIVATE).getInt("bg_id", 0)]);
		viewpager=(ViewPager) findViewById(R.id.detail_viewpager);
		loading_pb=(ProgressBar) findViewById(R.id.detail_progress);
		view_List=new LinkedList<View>();
		
		for (int i = 0; i < linear_btns.length; i++) {
			linear_btns[i]=(ImageView) findViewById(linear_ids[i]);
			linear_btns[i].setOnClickListener(this);
		}
		
		text_size=getSharedPreferences("sp_jokes", MODE_PRIVATE).getInt("text_size", 18);
	    Set_textSize=(SeekBar) findViewById(R.id.set_seek);
	    Set_text=(TextView) findViewById(R.id.set_text);
	    Set_textSize.setProgress(text_size*3);
	    Set_textSize.setOnSeekBarChangeListener(this);
	    Set_text.setText("字体大小："+text_size+"dp");
	    
	    // The first auto-hide of the settings bar is scheduled here; later ones come from
	    // onStopTrackingTouch.
	    timeToDoDisappear(2550);//设置上下两栏的隐藏显示时间
	}
	
	//生成一条笑话对应的页面view
	public View addView(JokeBean td, Context context){
		View view=LayoutInflater.from(context).inflate(
				R.layout.layout_local_content, null);
		
		TextView text=(TextView) view.findViewById(R.id.text);
		text.setText(""+td.getText());
		text.setTextSize(text_size);//设置字体大小设置
		
		ImageButton btn_back=(ImageButton) view.findViewById(R.id.detail_back);
		
		TextView title=(TextView) view.findViewById(R.id.today_title);
		title.setText(getTitle(td.getTitle()));
		
		btn_back.setOnClickListener(this);
		return view;	
	}
	/**
	 * Keeps at most the first 10 characters. This overloads Activity.getTitle(), which Forward
	 * calls with no argument.
	 */
	public String getTitle(String str){
		if (str.length()>10) {
			return str.substring(0, 10);
		}else {
			return str;
		}
	}
	public void initCollect(){
		database.open();
		jokes=database.getJokes();
		database.close();
	}
	/**
	 * @功能: 第一次加载，构造jokes 集合
	 * 
	 */
	public void initData() {
		  // Any exception, including nextInt(0) when the jokes asset folder is empty, is printed
		  // and ends parsing; jokes read before the error stay in the list.
		  try {   
			  //打开assets 下的本地文件
			  	files=getResources().getAssets().list("jokes");
			    is = this.getResources().getAssets().open("jokes/"+files[new Random().nextInt(files.length)]);    
			    
		        DocumentBuilderFactory dbfactory = DocumentBuilderFactory.newInstance();    
		        DocumentBuilder db = dbfactory.newDocumentBuilder();    
		        Document dom = db.parse(is);    
		        Element root = dom.getDocumentElement();     
		        NodeList nl = root.getElementsByTagName("joke");    
		        if (nl != null && nl.getLength() > 0) {    
		            for (int i = 0; i < nl.getLength(); i++) {    
		            	
		            	JokeBean joke=new JokeBean();
		            	
		                Element entry = (Element) nl.item(i);    
		                Element id = (Element)entry.getElementsByTagName("id").item(0); 
		                Element ti = (Element)entry.getElementsByTagName("title").item(0);  
		                Element te = (Element)entry.getElementsByTagName("text").item(0);
		                
		                // The value is the first child node's text, so an element with no child
		                // throws here and stops the loop through the outer catch.
		                joke.setId(id.getFirstChild().getNodeValue());
		                joke.setTitle(ti.getFirstChild().getNodeValue());
		                joke.setText(te.getFirstChild().getNodeValue());
		                
		                jokes.add(joke);
		            }
		        }    
		    } catch (Exception e) {    
		        e.printStackTrace();    
		    } finally {
		        try {
		            if (is != null) is.close();
		        } catch (Exception e) {
		        }
		    }
  }
	
	/**
	 * Checks by id first, so a joke already stored is not inserted twice.
	 */
	public void Collect(){
		database.open();
		boolean flag=database.isJokeExit(jokes.get(current_position).getId());
		database.close();
		
		if (flag) {
			ToastAndDialog.Toast(this, "已经收藏过了", 3000);
		} else {
			database.open();
			database.insertJoke(jokes.get(current_position));
			database.close();
			ToastAndDialog.Toast(this, "收藏成功", 3000);
		}
	}

	/**
	 * Acts as a toggle: a stored joke is deleted, otherwise it is inserted again. The list and
	 * pages are not changed, so the joke stays on screen.
	 */
	public void CancelCollect(){
		database.open();
		boolean flag=database.isJokeExit(jokes.get(current_position).getId());
		
		if (flag) {
			database.deleteJoke(jokes.get(current_position).getId());
			ToastAndDialog.Toast(this, "已经为您取消该笑话的收藏", 3000) ;
		} else {
			database.insertJoke(jokes.get(current_position));
			ToastAndDialog.Toast(this, "收藏成功", 3000);
		}
		database.close();
	}
	//普通分享方式
    public void Forward(){
    	
    	Toast.makeText(this, "分享糗事给好友", 1000).show();
		// Sends the current joke's text as plain text through a system chooser titled with the
		// activity's own title.
		Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "分享");
		intent.putExtra(android.content.Intent.EXTRA_TEXT,
				jokes.get(current_position).getText()
						+ " 转自极品糗事：官方网址：http://www.joke-app.example/");
		// 以新任务形式开启activity
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(Intent.createChooser(intent, getTitle()));
    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.detail_back:
			finish();
			overridePendingTransition(R.anim.default_fromleft, R.anim.default_toright);
			break;
		case R.id.d_more:
			// Moves relative to current_position; d_pre does the same in the other direction.
			viewpager.setCurrentItem(current_position+1);
			break;
		case R.id.d_set:
			// The animation's direction comes from the bar's current margin, not from this flag;
			// the flag only stops a pending auto-hide.
			isDisappear=!isDisappear;
			LinearLayout l=(LinearLayout) findViewById(R.id.detail_linearlayout_setup);
			Animation animation = new ExpandAndCollapseAnimation(l,380);
			l.startAnimation(animation); 
			break;
		case R.id.d_forward:
			 if (isLoadingFinish&&jokes.size()>0) {
				 if (Configure.TOKEN == null) {
					 // 未授权：先打开新浪微博的授权页面，loginHandler 启动 UserLoginActivity
					 progressDialog = ProgressDialog.show(LocalQiuShiActivity.this, "请稍等片刻...",
							 "正在打开授权页面", true, true);
					 // The request-token URL is fetched off the main thread and passed in msg.obj.
					 // On WeiboException no message is sent and the cancelable dialog stays up.
					 new Thread() {
						 public void run() {
							 try {
								 Message msg = loginHandler.obtainMessage();
								 msg.obj = OAuthConstantBean.getInstance().getRequestToken()
										 .getAuthorizationURL();
								 loginHandler.sendMessage(msg);
							 } catch (WeiboException e) {
								 e.printStackTrace();
							 }
						 }
					 }.start();
				 } else {
					Forward();
				 }
				}
			break;
		case R.id.d_pre:
			viewpager.setCurrentItem(current_position-1);
			break;
		case R.id.d_collect:
			if (isLoadingFinish&&jokes.size()>0) {
				Intent intent=getIntent();
				   int id=intent.getIntExtra("from", 0);
				   if (id==0) { //收藏
					   Collect();
					   } else { //取消收藏
						   CancelCollect();
						}
						}
			break;
		default:
			break;
		}
	}
	
	
	/**
	 * Runs on the main thread: dismisses the wait dialog and opens UserLoginActivity with the
	 * authorization URL as the "url" extra.
	 */
	Handler loginHandler=new Handler(){
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			Intent intent=new Intent();
			Bundle bundle=new Bundle();
			bundle.putString("url", (String)msg.obj);
			intent.putExtras(bundle);
			intent.setClass(LocalQiuShiActivity.this, UserLoginActivity.class);
			startActivity(intent);
		};
	};
	
	/**
	 * Shares after the authorization thread ends, whatever its outcome.
	 */
	Handler ForwardHandler =new Handler(){
		public void handleMessage(Message msg) {
			progressDialog.dismiss();
			Forward();
		};
	};
	@Override
	protected void onNewIntent(final Intent intent) {
		// The dialog is dismissed by ForwardHandler, or at once for an intent without data.
		progressDialog = ProgressDialog.show(LocalQiuShiActivity.this, "请稍等片刻...", "授权验证中，马上为您跳转",
				true, true);
		new Thread() {
			public void run() {
				try {
					final Uri uri = intent.getData();
					if (uri == null) {
						progressDialog.dismiss();
						return;
					}
					Weibo weibo = OAuthConstantBean.getInstance().getWeibo();
					RequestToken requestToken = OAuthConstantBean.getInstance()
							.getRequestToken();
					String oauthVerifier = uri
							.getQueryParameter("oauth_verifier");
					// Without an oauth_verifier nothing is stored, but the share below still runs.
					if (oauthVerifier != null) {
						AccessToken accessToken = requestToken
								.getAccessToken(oauthVerifier);
						weibo.setToken(accessToken.getToken(),
								accessToken.getTokenSecret());
						List<Status> statuses = weibo.getUserTimeline();
						// A nonempty user timeline is taken as proof the token works. Id, name,
						// token and secret are then written to sp_users and to Configure.
						if (statuses.size() != 0) {
							// 保存用户的授权信息
							SharedPreferences refreshtime = getSharedPreferences(
									"sp_users", MODE_PRIVATE);
							refreshtime.edit()
									.putLong("UserId", accessToken.getUserId())
									.commit();
							refreshtime
									.edit()
									.putString("UserName",
											statuses.get(0).getUser().getName())
									.commit();
							refreshtime.edit()
									.putString("Token", accessToken.getToken())
									.commit();
							refreshtime
									.edit()
									.putString("TokenSecret",
											accessToken.getTokenSecret())
									.commit();

							Configure.setUserWeibo(
									accessToken.getUserId(),
									statuses.get(0).getUser().getName(),
									accessToken.getToken(),
									accessToken.getTokenSecret());
						} else {
							// Toast 只能在主线程中显示
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(getApplicationContext(),
											"授权失败,请重试", Toast.LENGTH_LONG).show();
								}
							});
						}
					}
				} catch (WeiboException e) {
					e.printStackTrace();
				}
				//授权结束后继续转发操作
				Message msg = ForwardHandler.obtainMessage();
				ForwardHandler.sendMessage(msg);
			}
		}.start();

	}

	@Override
	public void onPageScrollStateChanged(int state) {
	
	}
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}
	@Override
	public void onPageSelected(int position) {
		// Only called once UIHandler has set this activity as the listener.
		current_position=position;
	}

	/**
	 * @功能:隐藏加载进度条，为ViewPager设置页面
	 * 
	 */
	Handler UIHandler = new Handler() {
		public void handleMessage(Message msg) {
			loading_pb.setVisibility(View.GONE);
			viewpager.setVisibility(View.VISIBLE);
			
			// With no jokes the adapter is never set and isLoadingFinish stays false, so collect,
			// share and text-size page updates stay off.
			if (jokes==null||jokes.size()==0) {
				ToastAndDialog.Toast(LocalQiuShiActivity.this, "当前收藏列表为空", 3000);
			} else {
				adapter=new ViewpageAdater(view_List);
				viewpager.setAdapter(adapter);// 设置适配器
				viewpager.setDuration(555);// 设置页面切换时间
				viewpager.setOnPageChangeListener(LocalQiuShiActivity.this);
				isLoadingFinish=true;
			}
		};
	};
	//字体大小调节
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		 // Integer division: progress 54 and 55 both give 18.
		 Set_text.setText("字体大小："+progress/3+"dp");
		 text_size=progress/3;
		 
		 // isLoadingFinish is set on this thread once every page view is built.
		 if (isLoadingFinish) {
			// Only the visible page changes while dragging; every page is updated in
			// onStopTrackingTouch.
			TextView tv=(TextView) view_List.get(current_position).findViewById(R.id.text);
			tv.setTextSize(text_size);
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
        // Makes any auto-hide that fires during the drag do nothing.
        isInterrupt=true;
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
		  isInterrupt=false;
		  if (isLoadingFinish) {
			// Saves the size, then applies it to every page view, which matches jokes one to one.
			getSharedPreferences("sp_jokes", MODE_PRIVATE).edit().putInt("text_size",text_size).commit(); //保存到本地
			for (int i = 0; i < jokes.size(); i++) {
				TextView tv=(TextView) view_List.get(i).findViewById(R.id.text);
				tv.setTextSize(text_size);
			}
			
		}
		  // Starts a fresh 5000 ms countdown after each drag.
		  timeToDoDisappear(5000);
	}
	/**
	 * @功能:定时执行自动隐藏上下两栏
	 * @param time
	 * 
	 */
	public void timeToDoDisappear(int time){
		  //新建一个handle
		  Handler handler=new Handler();
		  //发送一个延迟的消息 
		  handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				//如果没有淡出，并且不是正在用seekbar控制，则执行淡出
				if (!isInterrupt&&!isDisappear) {
					Message msg = disappearHandler.obtainMessage();
					disappearHandler.sendMessage(msg);
			    }
			}
		  }, time);
	}
	private Handler disappearHandler = new Handler() {
		//发送消息是定时执行的
		public void handleMessage(Message msg) {
			// Flips the flag and animates the bar exactly as the set button does.
			isDisappear=!isDisappear;
			LinearLayout l=(LinearLayout) findViewById(R.id.detail_linearlayout_setup);
			Animation animation = new ExpandAndCollapseAnimation(l,380);
			l.startAnimation(animation); 
		};
	};
}
