/*
 * Shows a paged list of comments for one item, fetched over HTTP by a background task and appended
 * as each page arrives. initData reads itemId and spuId from the launching Intent and requests
 * page 1. Each later pull from the list's end asks for the next page until the server's page count
 * is reached. CommentTask parses the reply, stores that count in totalpage, merges the comments
 * into commentList and rebuilds the adapter. The refresh listener, the task and the handler all
 * read and change commentPage, totalpage and commentList.
 */
package com.dalnovik.mm.product.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.dalnovik.mm.R;
import com.dalnovik.mm.adapter.CommentAdapter;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.Comment;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 所有的评论
 */
public class AllComment extends BaseActivity {
    private PullToRefreshListView lv_comment;
    private ImageView iv_back;
    private TextView tv_head;
    /**
     * Page numbers start at 1; commentPage is the last page requested and is raised only on a
     * pull-up, and lowered again when that page does not arrive.
     */
    private int commentPage = 1;
    private int commentPageSize = 10;
    private String totalpage;
    private List<Comment> commentList;
    private String itemId;
    private String spuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, because Android rejects a window
        // feature once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_all_comment);
        initView();
    }

    @Override
    protected void initFind() {
        lv_comment = (PullToRefreshListView) findViewById(R.id.lv_all_comment);
        tv_head = (TextView) findViewById(R.id.tv_head);
        iv_back = (ImageView) findViewById(R.id.imageBack);
    }

    @Override
    protected void initData() {
        MyUtils.ishaveNetwork(mContext);
        tv_head.setText("评论");
        Intent intent = getIntent();
        itemId = intent.getStringExtra("itemId");
        spuid = intent.getStringExtra("spuId");
        Log.d("AllComment", "" + spuid);
        commentList = new ArrayList<>();
        // The first request is always for page 1 with 10 rows, since commentPage has not been
        // raised yet.
        new CommentTask().execute(Constant.getComment(itemId,spuid,commentPage,commentPageSize,""));
    }

    @Override
    protected void initEvent() {
        // finish runs on the first touch event, the press itself, so the screen closes without
        // waiting for a full click.
        iv_back.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });

        // Only pulling up from the bottom loads more; getLoadingLayoutProxy(false, true) picks the
        // end labels so they match this mode.
        lv_comment.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        ILoadingLayout endLabels = lv_comment
                .getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉可加载...");
        endLabels.setRefreshingLabel("正在加载...");
        endLabels.setReleaseLabel("释放可加载...");
        lv_comment.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {

                // totalpage holds the page count from the server's "other" field, null until the
                // first page arrives, which a pull then asks for again. Another page is fetched
                // only while the current page is below it; otherwise message 2 ends paging.
                if (totalpage == null) {
                    new CommentTask().execute(Constant.getComment(itemId,spuid,commentPage,commentPageSize,""));
                } else if (commentPage < Integer.parseInt(totalpage)) {
                    commentPage++;
                    new CommentTask().execute(Constant.getComment(itemId,spuid,commentPage,commentPageSize,""));
                } else {
                    handler.sendMessage(Message.obtain(handler, 2));
                }
            }
        });

    }


    private class CommentTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            HttpDao dao = new HttpDao();
            // Runs off the main thread. An empty or failed body is handled in onPostExecute, which
            // also undoes the page increment.
            return dao.httpGet(params[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // The spinner is stopped before any parsing, so a failed or rejected response never
            // leaves the list stuck in its loading state.
            lv_comment.onRefreshComplete();
            if (!TextUtils.isEmpty(result)) {
                Fromjson fromjson = new Fromjson();
                BackGsons gson = fromjson.jsonstr(result);
                if (gson.success) {
                    totalpage = gson.other;
                    Log.d("AllComment", "gson.other" + totalpage);
                    // Once the last page has loaded, pulling is turned off. For example, with
                    // totalpage "3" and commentPage 3, the list stops offering another load.
                    if (commentPage >= Integer.parseInt(totalpage)) {
                        lv_comment.setMode(PullToRefreshBase.Mode.DISABLED);
                    }
                    List<Comment> comments = fromjson.getCommentListDatas(gson.data);
                    // Each page is appended, so commentList holds every page loaded so far; page 1
                    // asked for twice replaces itself.
                    if (commentPage == 1) {
                        commentList.clear();
                    }
                    for (int i = 0; i < comments.size(); i++) {
                        commentList.add(comments.get(i));
                    }
                    CommentAdapter commentAdapter = new CommentAdapter(mContext, commentList);
                    lv_comment.setAdapter(commentAdapter);
                    // setAdapter resets the scroll position, so the list jumps to the first row of
                    // the new page. For page 3 with 10 rows per page, that is row (3 - 1) * 10 =
                    // 20.
                    lv_comment.getRefreshableView().setSelection((commentPage - 1) * commentPageSize);
                } else if (totalpage != null) {
                    commentPage--;
                }
                super.onPostExecute(result);
            } else if (totalpage != null) {
                commentPage--;// that page did not arrive: the next pull asks for it again
            }
        }
    }

    /**
     * Message 1 carries a JSON string in obj. It shows only that reply's comments, built in a
     * local list that shadows the field and leaves the accumulated pages untouched. Message 2 ends
     * paging.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 1){
                lv_comment.onRefreshComplete();
                String json = String.valueOf(msg.obj);
                Fromjson fromjson = new Fromjson();
                BackGsons gson = fromjson.jsonstr(json);
                totalpage = gson.other;
                List<Comment> commentList = fromjson.getCommentListDatas(gson.data);
                CommentAdapter commentAdapter = new CommentAdapter(mContext,commentList);
                lv_comment.setAdapter(commentAdapter);
                commentAdapter.notifyDataSetChanged();
            }
            if (msg.what == 2) {
                Toast.makeText(mContext, "没有更多了", 1500).show();
                // Disabling the mode before onRefreshComplete hides the pull footer, so the user
                // cannot trigger another fetch past the last page.
                lv_comment.setMode(PullToRefreshBase.Mode.DISABLED);
                lv_comment.onRefreshComplete();
            }

        }

    };
}
