/*
 * Shows the text of one item. onCreate reads the static path and titlestr, which a list screen
 * sets before starting this activity, shows the title, and starts a background thread. That thread
 * fetches path, parses it with CPInfoPasXml, stores the text in showstr and posts 0 or 1 to
 * handler. The handler runs on the main thread and either fills the info view or hides the
 * progress bar and shows a toast.
 */
package com.velvafen.jipinqiushi.chanping;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.hh_apps.img.AsyncLoadImageService;
import android.support.v4.hh_apps.net.UrlConnectionUtil;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvafen.jipinqiushi.R;
import com.velvafen.jipinqiushi.util.ToastAndDialog;

import java.io.InputStream;

public class CPInfoActivity extends Activity {
    private AsyncLoadImageService asyncImgLoader;
    private TextView show;
    private TextView title;
    private ProgressBar loadview;
    private String showstr;


    /**
     * Static, so the value a list screen assigns just before startActivity is the one onCreate
     * reads; it stays until the next assignment.
     */
    public static String path = "";
    public static String titlestr = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.changping_info);
        title =(TextView) findViewById(R.id.title);
        // Titles of 10 or more characters are cut to their first 10 plus "...": a 12-character
        // title shows 10 characters and the ellipsis, and a 10-character one also gets "...".
        if (titlestr.length() < 10) title.setText(titlestr);
        else title.setText(titlestr.subSequence(0, 10) + "...");
        findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                CPInfoActivity.this.finish();
            }
        });
        loadview = (ProgressBar) findViewById(R.id.load_view);
        new Thread(new GetDataFromNET()).start();
    }

    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:

                    show = (TextView) findViewById(R.id.info);
                    // Each "AA" in the parsed text becomes a line break.
                    show.setText(showstr.replace("AA","\n"));
                    loadview.setVisibility(View.GONE);
                    break;
                case 1:
                    // The fetch failed or the page held no content.
                    loadview.setVisibility(View.GONE);
                    ToastAndDialog.Toast(CPInfoActivity.this, "网络有点不给力哦", 2200);
                    break;
            }
        }
    };


    class GetDataFromNET implements Runnable {

        @Override
        public void run() {
            InputStream is;
            try {
                is = UrlConnectionUtil.getRequest(path);
                CPInfo app = CPInfoPasXml.parseXml(is);
                // When the page has no content element, parseXml returns null and this call
                // throws, so the catch sends message 1.
                showstr= app.getContent();
                handler.sendEmptyMessage(0);
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(1);

            }
        }
    }

}
