/*
 * Shows one help article as HTML in a WebView that is built in code and added to a layout
 * container. When started without a url extra, it renders the title and HTML passed by the caller,
 * as HelpCenterActivity does. With a url, it fetches the article as JSON on a worker thread and
 * renders it through setweb. The home icon returns to MainActivity, and onDestroy detaches and
 * destroys the WebView.
 */
package com.dalnovik.mm.product.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.activity.MainActivity;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;

import org.json.JSONException;

public class HelpDetailActivity extends BaseActivity {
private ImageView iv_back,iv_home;
    private TextView tv_head;
    private WebView webView;
    /**
     * Set from intent extras or from the fetched JSON, then read to fill the header and the page.
     */
    private String webstr,webtitle;
    private LinearLayout lin;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help_detail);
        initView();
    }

    @Override
    protected void initFind() {
        // Built with the activity context and inserted into ll_web here, so onDestroy must take it
        // back out.
        webView=new WebView(mContext);
        lin= (LinearLayout) findViewById(R.id.ll_web);
        lin.addView(webView);
        tv_head= (TextView) findViewById(R.id.tv_head);
        iv_back=(ImageView)findViewById(R.id.imageBack);
        iv_home =(ImageView)findViewById(R.id.imageHome);
    }
    @Override
    protected void initData() {
        MyUtils.ishaveNetwork(mContext);
        Intent intent=getIntent();
        String url = intent.getStringExtra("url");
        // No url means the caller already supplied the content, so no request is made.
        if(TextUtils.isEmpty(url)){
            webtitle = intent.getStringExtra("webtitle");
            webstr = intent.getStringExtra("webstr");
            LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
            webView.setLayoutParams(ll);
            WebSettings settings = webView.getSettings();
            settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
            // Wide viewport with overview mode scales the page to fit the screen width; setweb
            // turns the wide viewport off for fetched articles.
            settings.setUseWideViewPort(true);
            settings.setSupportZoom(false);
            settings.setLoadWithOverviewMode(true);

            settings.setTextSize(WebSettings.TextSize.LARGEST);
            // Cache and database storage sit under a "Cache" folder inside the app's internal
            // files directory.
            String cacheDirPath = getFilesDir().getAbsolutePath()+"/Cache";
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
            settings.setDatabasePath(cacheDirPath);
            settings.setAppCachePath(cacheDirPath);
            settings.setAppCacheEnabled(true);
            tv_head.setText(webtitle);
            // A null base URL loads the HTML as inline data, so relative links and images in it
            // have no site to resolve against.
            webView.loadDataWithBaseURL(null,webstr,"text/html","utf-8",null);
        }else {
            new AsyncTask<String,String,String>(){

                @Override
                protected String doInBackground(String... params) {
                    HttpDao dao=new HttpDao();
                    return dao.httpGet(params[0]);
                }

                @Override
                protected void onPostExecute(String s) {
                    if(!TextUtils.isEmpty(s)){
                        Fromjson json=new Fromjson();
                        BackGson backGson = json.jsontostr(s);
                        // Nothing is shown unless the response parses as successful and carries a
                        // data object; otherwise the page stays blank.
                        if(backGson.success){
                        if(backGson.data!=null){
                            try {
                                // A missing Title or PcContent throws here. The exception is
                                // logged, and setweb still runs with whatever the fields held
                                // before.
                                webtitle=backGson.data.getString("Title");
                                webstr=backGson.data.getString("PcContent");
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            setweb();
                        }
                        }
                    }
                }
            }.execute(url);

        }
    }
    /**
     * Renders the fetched article with its own settings: no wide viewport and no text size or
     * cache settings, unlike the direct path in initData.
     */
    private void setweb() {
        LinearLayout.LayoutParams ll=new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(ll);
        WebSettings settings = webView.getSettings();
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        settings.setUseWideViewPort(false);
        settings.setSupportZoom(false);
        settings.setLoadWithOverviewMode(true);
        tv_head.setText(webtitle);
        webView.loadDataWithBaseURL(null,webstr,"text/html","utf-8",null);
    }

    @Override
    protected void initEvent() {
        iv_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                finish();
                return false;
            }
        });
        iv_home.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true until ACTION_UP keeps the gesture coming here, so navigation
                // happens once, on release.
                if (motionEvent.getAction()==MotionEvent.ACTION_UP){
                    MyUtils.activityCleanTop(mContext, MainActivity.class);
                    return false;
                }
                return true;
            }
        });
    }


    @Override
    protected void onDestroy() {
        if(webView!=null){
            // Detaches the WebView from its container before destroying it, so the layout holds no
            // reference to a destroyed view.
            lin.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
        super.onDestroy();
    }
}
