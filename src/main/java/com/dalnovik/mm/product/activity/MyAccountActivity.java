/*
 * Lists the signed-in customer's vouchers. initData starts MyAccountTask, which posts the stored
 * customer code with status "0" on a worker thread. Its onPostExecute parses the reply and
 * converts the data into Account objects. It then either binds them through MyAccountAdapter or
 * shows the empty-state layout. A link in the empty state returns to MainActivity.
 */
package com.dalnovik.mm.product.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.activity.MainActivity;
import com.dalnovik.mm.adapter.MyAccountAdapter;
import com.dalnovik.mm.entity.Account;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;

import java.util.ArrayList;

public class MyAccountActivity extends BaseActivity {
    private TextView tv_head;
    private ImageView iv_back;
    private ListView lv_my_account;
    /**
     * Replaced on each successful reply and handed to the adapter; null until then.
     */
    private ArrayList<Account> accountlist;
    private TextView textView,tv_kankan;
    /**
     * Empty-state container, made visible only when a successful reply holds zero accounts.
     */
    private LinearLayout rl_null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_my_account);
        initView();
    }

    @Override
    protected void initFind() {
        tv_head= (TextView) findViewById(R.id.tv_head);
        iv_back=(ImageView)findViewById(R.id.imageBack);
        lv_my_account=(ListView)findViewById(R.id.lv_my_account);
        textView=(TextView)findViewById(R.id.tv_null_data);
        tv_kankan=(TextView)findViewById(R.id.tv_kankan);
        rl_null=(LinearLayout)findViewById(R.id.rl_null);

    }

    @Override
    protected void initData() {
        MyUtils.ishaveNetwork(mContext);
        tv_head.setText("我的礼券");
        MyAccountTask task=new MyAccountTask();
        task.execute("https://api.store.example/api/Account/GetList");
    }

    @Override
    protected void initEvent() {
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_kankan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(mContext, MainActivity.class);
                // CLEAR_TOP removes the activities above an existing MainActivity in this task,
                // this screen included, so the back stack returns to the main screen.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }
    private class MyAccountTask extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... params) {
            PersonData persondata= PersonInfo.getPersonInfo();
            HttpDao dao=new HttpDao();
            // The two arrays pair by index: the customer code from the stored profile and a fixed
            // status of "0".
            return dao.httpPost(params[0], new String[]{"cuscode","status"}, new String[]{persondata.CusCode,"0"});
        }

        @Override
        protected void onPostExecute(String s) {
            // An empty response or an unsuccessful reply changes nothing on screen: no list and no
            // empty-state message.
            if(!TextUtils.isEmpty(s)){
                Fromjson json=new Fromjson();
                BackGsons backGsons = json.jsonstr(s);
                if(backGsons.success){
                    accountlist=json.getAccount(backGsons.data);
                    // Example: a reply whose data holds three vouchers yields three rows, while
                    // one with none shows the empty-state text instead.
                    if(accountlist.size()>0){
                    MyAccountAdapter accountAdapter=new MyAccountAdapter(mContext,accountlist);
                    lv_my_account.setAdapter(accountAdapter);
                    }else {
                        textView.setText("暂无礼券");
                         rl_null.setVisibility(View.VISIBLE);
                    }
                }
            }
            super.onPostExecute(s);
        }
    }
}
