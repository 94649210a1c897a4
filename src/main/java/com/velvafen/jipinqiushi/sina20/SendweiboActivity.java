/*
 * Lets the user edit and post a Sina Weibo text status. The editor is prefilled from the static
 * qiushitxt. Pressing send posts through OAuth2Auth.qSinaWeiboPostText on a worker thread, which
 * uses the static token, and the handler reports the outcome on the UI thread.
 */
package com.velvafen.jipinqiushi.sina20;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.velvafen.jipinqiushi.R;

import java.io.IOException;

public class SendweiboActivity extends Activity {
	/**
	 * Both are set by other classes before this activity starts; a null qiushitxt appears in the
	 * editor as the text "null".
	 */
	public static String qiushitxt;
	public static String token;
	private EditText txtET;
	private Button sendbtn;

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sendweibo);

		txtET = (EditText) findViewById(R.id.usersay);
		txtET.setText("@极品糗事 " + qiushitxt);
		sendbtn = (Button) findViewById(R.id.sendsay);
		sendbtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				final String text = txtET.getText().toString();
				// Empty text only shows a toast, and nothing is sent.
				if (text.equals(""))
					Toast.makeText(SendweiboActivity.this, "请输入内容再发送！",
							2200).show();
				else {

					progressDialog = ProgressDialog.show(SendweiboActivity.this,
							"请稍等片刻...", "正在发送微博至新浪", true, true);

					// The post runs off the UI thread. Success sends message 0, an exception
					// message 1.
					new Thread(new Runnable() {
						public void run() {
							try {
								OAuth2Auth.qSinaWeiboPostText(
										SendweiboActivity.this, text);
								handler.sendEmptyMessage(0);
								
							} catch (OAuth2Auth.UnAuthException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1);
							} catch (IOException e) {
								e.printStackTrace();
								handler.sendEmptyMessage(1);
							}
						}
					}).start();

				}
			}

		});

	}

	/**
	 * Created as a field initializer during construction on the main thread, so handleMessage runs
	 * there and may update views. On 0 the activity finishes; on 1 the dialog closes but the text
	 * stays for another try.
	 */
	Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				progressDialog.dismiss();
				Toast.makeText(SendweiboActivity.this, "发送微博成功！",
						2200).show();
				txtET.setText("");
				
				finish();
				break;
			case 1:
				progressDialog.dismiss();
				Toast.makeText(SendweiboActivity.this, "发送微博失败！",
						2200).show();
				break;
			
			}

		}
	};

}
