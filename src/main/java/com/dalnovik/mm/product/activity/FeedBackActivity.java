/*
 * Collects a feedback text and a contact mobile number and posts them to a feedback endpoint.
 * initData prefills the mobile field from the login JSON saved in shared preferences. The submit
 * button copies both fields into suggestInfo and mobile, then starts SubmitTask. On a worker
 * thread the task fills gaps from the stored person record and sends five name/value pairs. Back
 * on the UI thread it either closes the screen on success or shows the server's message.
 */
package com.dalnovik.mm.product.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackActivity extends BaseActivity {

    private TextView tv_head;
    private EditText et_suggest,et_mobile;
    private Button btn_submit;
    private ImageView iv_back;
    private String suggestInfo="";
    /**
     * Set by the submit click and read by SubmitTask, which may replace an empty value with the
     * stored profile number.
     */
    private String mobile="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_user_set_detail);
        initView();
    }

    @Override
    protected void initFind() {
        tv_head= (TextView) findViewById(R.id.tv_head);
        et_suggest=(EditText)findViewById(R.id.et_suggest);
        et_mobile=(EditText)findViewById(R.id.et_mobile);
        btn_submit=(Button)findViewById(R.id.btn_submit);
        iv_back=(ImageView)findViewById(R.id.imageBack);
    }

    @Override
    protected void initData() {
        tv_head.setText("用户反馈");
        SharedPreferences shared = getSharedPreferences("loginmsg", Context.MODE_PRIVATE);
        // Null when nothing was saved at login; TextUtils.isEmpty below treats null and "" alike,
        // so the prefill is simply skipped.
        String gsonData = shared.getString("GsonData", null);
        Log.d("MeFragment", ""+gsonData);
        if(!TextUtils.isEmpty(gsonData)) {
            try {
                JSONObject obj=new JSONObject(gsonData);
                // optString returns "" for a missing key, so a record without Mobile leaves the
                // field blank instead of throwing.
                String savedMobile = obj.optString("Mobile");
                if(!TextUtils.isEmpty(savedMobile)) {
                    et_mobile.setText(savedMobile);
                }
                } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void initEvent() {
        iv_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent motionEvent) {
                // Returning true for down and move events keeps this listener receiving the
                // gesture, so the screen closes only when the finger lifts.
                if(motionEvent.getAction()==MotionEvent.ACTION_UP){
                    finish();
                    return false;
                }
                return true;
            }
        });
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MyUtils.ishaveNetwork(mContext);
                suggestInfo = et_suggest.getText().toString();
                mobile=et_mobile.getText().toString();
                // An empty suggestion sends nothing and shows no message; an empty mobile is
                // allowed and is filled later from the stored profile.
                if(!TextUtils.isEmpty(suggestInfo)){
                    SubmitTask task=new SubmitTask();
                    task.execute("https://api.store.example/api/FeedBack/PostFeedBack");
                }
            }
        });
    }
    private class SubmitTask extends AsyncTask<String,String,String>{
        /**
         * Defaults to "" so the request still carries every field when no person record is stored
         * or it has no customer code.
         */
        String cuscode="";
        String version="";
        @Override
        protected String doInBackground(String... params) {
            HttpDao dao=new HttpDao();
            // Names and values are matched by index, so this order must match the values array
            // built below.
            String[] name={"cuscode","Info","Mobile","PlatForm","Version"};
            PersonData data= PersonInfo.getPersonInfo();
            if(data!=null){
                try {
                    version= MyUtils.getVersionName(mContext);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The typed number wins; the stored profile's number is used only when the field
                // was left empty.
                if(TextUtils.isEmpty(mobile)){
                    mobile=data.Mobile;
                }
                if(data.CusCode!=null){
                cuscode=data.CusCode;
                }
            }
            String[] values={cuscode,suggestInfo,mobile,"android",version};
            return dao.httpPost(params[0],name,values);
        }

        @Override
        protected void onPostExecute(String s) {
            // An empty or null response does nothing, leaving the user on the form to try again.
            if (!TextUtils.isEmpty(s)) {
                Fromjson json = new Fromjson();
                BackGson backGson = json.jsontostr(s);
                Log.d("FeedBack", "result" + s);
                String msg = backGson.msg;
                if (backGson.success) {
                    Toast.makeText(mContext, "提交成功", 800).show();
                    finish();
                } else {
                    if (!TextUtils.isEmpty(msg)) {
                Toast.makeText(mContext, ""+msg, 800).show();
                    }
                }
            }
            super.onPostExecute(s);
        }

    }
}
