/*
 * Fetches a list of help topics and shows their titles in a ListView; tapping a title opens
 * HelpDetailActivity with that topic's title and HTML content. initData shows a progress dialog
 * and starts HelpListTask. The task's onPostExecute dismisses the dialog, fills two index-aligned
 * lists from the response's data array and binds the titles. The clicked position indexes both
 * lists, so they must grow together.
 */
package com.dalnovik.mm.product.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HelpCenterActivity extends BaseActivity {
    /**
     * Parallel with webList: entry i of each comes from the same element of the response.
     */
    List<String> titleList;
    ArrayList<String> webList;
    ListView listView;
   TextView tv_head;
    ImageView iv_back;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_help_center);
        initView();
    }

    @Override
    protected void initFind() {
        listView= (ListView) findViewById(R.id.lv_help);
        tv_head= (TextView) findViewById(R.id.tv_head);
        iv_back=(ImageView)findViewById(R.id.imageBack);
    }

    @Override
    protected void initData() {
        MyUtils.ishaveNetwork(mContext);
        tv_head.setText("帮助中心");
        // Skips showing the dialog when the activity is already closing.
        if (!isFinishing()) {
            MyUtils.dialog(this);
        }
        // Created before the task starts because onPostExecute appends to them and the adapter
        // wraps titleList.
        titleList=new ArrayList<>();
        webList=new ArrayList<>();
        HelpListTask task=new HelpListTask();
        task.execute("https://api.store.example/api/help/list");
    }

    @Override
    protected void initEvent() {
        iv_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Closes on the first touch event, normally the press itself, without waiting for
                // release.
                finish();
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Sends the two extras that HelpDetailActivity reads when no url extra is
                // supplied.
                Intent intent =new Intent(mContext,HelpDetailActivity.class);
                intent.putExtra("webtitle",titleList.get(position));
                intent.putExtra("webstr",webList.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onStop() {
        // Dismisses the dialog if the screen stops before the task has finished.
        MyUtils.dismissDialog();
        super.onStop();
    }

    class HelpListTask extends AsyncTask<String,String,String>{

        @Override
        protected String doInBackground(String... params) {
            HttpDao dao=new HttpDao();
            return dao.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String s) {
            MyUtils.dismissDialog();
            if (!TextUtils.isEmpty(s)){
                try {
                    JSONObject obj=new JSONObject(s);
                    JSONArray jsonarr = obj.getJSONArray("data");
                    // If an element lacks Title or PcContent, getString throws and the loop stops.
                    // Earlier entries stay, and both lists keep the same length because each pair
                    // of adds follows both reads.
                    for (int i=0;i<jsonarr.length();i++) {
                        JSONObject jobj = jsonarr.getJSONObject(i);
                        String title =jobj.getString("Title");
                        String web=jobj.getString("PcContent");
                        titleList.add(title);
                        webList.add(web);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // Runs even after an empty response or a parse error, so the list shows whatever was
            // gathered, possibly nothing.
            ArrayAdapter<String> adapter=new ArrayAdapter<String >(mContext,android.R.layout.simple_list_item_1,titleList);
            listView.setAdapter(adapter);
            super.onPostExecute(s);
        }
    }


}
