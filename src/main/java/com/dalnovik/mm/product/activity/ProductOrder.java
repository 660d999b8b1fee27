/*
 * Runs the order checkout screen: it loads the cart, delivery address, voucher count and account
 * balance in parallel, lets the user apply a voucher and the balance, then submits the order and
 * starts payment. The cart comes back through OrderThread and the handler, and the other three
 * loads come through AsyncTasks that write straight into the views and fields. The voucher amount
 * (useAccount) and balance amount (useBalance) are kept in fields, and UseAccount, ChkUserBalance
 * and SetPayInfo recompute the amount due and payid from them. On commit, ShopSubmitAsyncTask
 * posts those fields, and a successful response leads either to the order detail screen or to
 * PayRequestTask. PayRequestTask then starts either the Alipay SDK PayTask, whose result returns
 * through the handler, or WXGetPayReq.
 */
package com.dalnovik.mm.product.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.dalnovik.mm.R;
import com.dalnovik.mm.activity.MainActivity;
import com.dalnovik.mm.adapter.ProductOrderListAdapter;
import com.dalnovik.mm.entity.Account;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.entity.CartData;
import com.dalnovik.mm.entity.CartItem;
import com.dalnovik.mm.entity.MyAddress;
import com.dalnovik.mm.entity.PayResult;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.utils.Constant;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;
import com.dalnovik.mm.wxapi.WXGetPayReq;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 产品订单的界面
 *
 */
public class ProductOrder extends BaseActivity {


    private ImageView iv_back;

    /**
     * Summary views that the handler, the balance request and SetPayInfo fill with amounts
     * formatted by MyUtils.formatnum.
     */
    private TextView tv_user_name, tv_user_mobile, tv_user_address, tv_user_pay, tv_quan_num, tv_freight, tv_totalprice, tv_proprice, tv_quan_price;
    private TextView tv_used_money;
    private TextView tv_use_money;
    private TextView  tv_used_ticket;
    private ListView lv_orderlist;
    private LinearLayout lin_userinfo, lin_user_info_add, rl_ticket;
    private RadioButton rb_weixin, rb_zhifubao;
    private RelativeLayout rl_price, rl_money;
    private Button btn_commit;
    private RelativeLayout rl_quan;

    /**
     * Goods total from the cart response, sent as the "totalAmount" extra to the voucher screen.
     */
    private double totalAmount;
    /**
     * Set once in initData before OrderThread starts; OrderThread, the default-address request,
     * ShopSubmitAsyncTask and SubmitAddressAsyncTask all read CusCode from it.
     */
    private PersonData persondata;


    /**
     * Voucher amount actually applied, kept by UseAccount between 0 and the cart total; posted as
     * useacctbal.
     */
    private double useAccount;


    /**
     * Code of the chosen voucher from the voucher screen result, 0 when none has been returned;
     * posted as useacctcode.
     */
    private int accountCode = 0;


    //用户收货地址
    private String userAddress;

    private ImageView iv_user_money;//用户余额使用按钮


    private ArrayList<Account> accountlist;
    /**
     * Items parsed from the cart response and handed to ProductOrderListAdapter.
     */
    private ArrayList<CartItem> cartItemList;
    /**
     * Stays 0 while the balance toggle is off; when on, UseBalance caps it at the amount still due
     * after the voucher.
     */
    private double useBalance = 0;//实际使用的余额/
    /**
     * Recomputed by SetPayInfo after every amount change and again on commit, so the posted value
     * follows the latest amounts.
     */
    private int payid = 3;//订单类型，3为在线支付，6为余额支付
    /**
     * Flipped by each tap on iv_user_money; ChkUserBalance reads it to apply or clear the balance.
     */
    private boolean ivFlag = false;//控制获得用户余额
    /**
     * Null until the cart response arrives; UseAccount, UseBalance and UnUseBalance do nothing
     * while it is null.
     */
    CartData cartdata;
    /**
     * Filled from AcctBal by the balance request; until then it is 0, so turning the toggle on
     * earlier applies no balance.
     */
    private double userMoney;//存放用户余额/
    /**
     * Copy of cartdata.mOrderAmount that the commit check uses to decide whether a payment method
     * is needed.
     */
    private double orderAmount;
    private double realPay;//需要支付的金额
    /**
     * Null until the first commit with an amount due; "ALIPAYAPP" or "WEIXINAPP" then picks the
     * branch in ShopSubmitAsyncTask and PayRequestTask.
     */
    private String PayTypeCode;
    /**
     * 0 means no address is chosen; commit refuses to submit while it is 0.
     */
    private int userAddressId;
    /**
     * Static, so it is shared by all instances; set from the submit response "data" and read by
     * gotoOrderDetail.
     */
    public static String orderCode;//下单成功之后，返回的订单号参数；



    /**
     * Created during field initialisation, so it is tied to the thread that builds the activity
     * and updates views there; it handles 100 from OrderThread and 1 from pay().
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        public void handleMessage(Message msg){
            // The payload is the raw cart JSON string posted by OrderThread.
            if(msg.what==100){
                String datamsg=msg.obj.toString();
                Fromjson json=new Fromjson();
                BackGson outGson = json.jsontostr(datamsg);
                if(outGson.success){
                    if(outGson.data!=null){
                        cartdata = json.cartDataFromJson(outGson.data);
                        // mCartItems from the parsed cart is parsed a second time into the item
                        // list for the adapter.
                        cartItemList = json.cartItemFromJson(cartdata.mCartItems);
                        ProductOrderListAdapter orderAdapter = new ProductOrderListAdapter(mContext, cartItemList);
                        lv_orderlist.setAdapter(orderAdapter);
                        tv_proprice.setText("¥"+MyUtils.formatnum((float) cartdata.mTotalAmount));
                        tv_freight.setText("+¥"+MyUtils.formatnum((float) cartdata.mFeeAmount));
                        // Both amount fields are taken from the same cart response that the
                        // voucher and balance logic later reads through cartdata.
                        orderAmount = cartdata.mOrderAmount;
                        totalAmount = cartdata.mTotalAmount;
                        tv_user_pay.setText(MyUtils.formatnum((float) orderAmount));
                        // No voucher is applied yet, so the voucher discount line starts at zero.
                        tv_quan_price.setText("-¥"+MyUtils.formatnum(0));
                        MyUtils.dismissDialog();

                        // The balance toggle only gets its listener here, after cartdata is set,
                        // so taps before the cart loads change nothing.
                        iv_user_money.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                if(ivFlag){
                                    iv_user_money.setBackgroundResource(R.drawable.unchoose);
                                    ivFlag=false;
                                }else{
                                    iv_user_money.setBackgroundResource(R.drawable.choose);
                                    ivFlag=true;
                                }

                                // Reapplies or clears the balance against the current voucher
                                // amount and refreshes the totals.
                                ChkUserBalance();

                            }
                        });

                    }
                }
            }
            // Result string from PayTask.pay, posted by the payment thread in pay().
            if (msg.what == 1) {
                PayResult payResult = new PayResult((String) msg.obj);
                String resultInfo = payResult.getResult();// 同步返回需要验证的信息
                String resultStatus = payResult.getResultStatus();
                // Status codes map to the toasts below: 6001 user cancelled midway, 6002 network
                // error, 4000 payment failed, 9000 success, 8000 result being confirmed, and
                // anything else a generic failure.
                if (TextUtils.equals(resultStatus, "6001")) {
                    Toast.makeText(mContext, "用户中途取消", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultStatus, "6002")) {
                    Toast.makeText(mContext, "网络连接出错", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultStatus, "4000")) {
                    Toast.makeText(mContext, "订单支付失败", Toast.LENGTH_SHORT).show();
                } else if (TextUtils.equals(resultStatus, "9000")) {// 判断resultStatus
                    // 为“9000”则代表支付成功
                    Toast.makeText(mContext, "支付成功", Toast.LENGTH_SHORT).show();
                    String url = "https://api.shop.example/api/OrderPayment/AliPayReturn";
                    // Both success (9000) and pending (8000) post resultInfo back to the server;
                    // the other codes only show a toast.
                    MyUtils.PostPayReturn(url, resultInfo);
                } else if (TextUtils.equals(resultStatus, "8000")) {
                    Toast.makeText(mContext, "支付结果确认中", Toast.LENGTH_SHORT).show();
                    String url = "https://api.shop.example/api/OrderPayment/AliPayReturn";
                    MyUtils.PostPayReturn(url, resultInfo);
                } else {
                    Toast.makeText(mContext, "支付失败", Toast.LENGTH_SHORT).show();
                }
                // Every result branch ends on the order detail screen, which finishes this
                // activity.
                gotoOrderDetail();

            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_product_order);
        initView();
        MyUtils.dismissDialog();

    }

    /**
     * Binds the views that initData, initEvent and the handler use; it has to run before them or
     * they hit null views.
     */
    @Override
    public void initFind() {
        iv_back = (ImageView) findViewById(R.id.iv_back);
        lin_userinfo = (LinearLayout) findViewById(R.id.lin_user_info);
        lin_user_info_add = (LinearLayout) findViewById(R.id.lin_user_info_add);
        tv_user_name = (TextView) findViewById(R.id.tv_user_name);
        tv_user_mobile = (TextView) findViewById(R.id.tv_user_mobile);
        tv_user_address = (TextView) findViewById(R.id.tv_user_address);

        tv_user_pay = (TextView) findViewById(R.id.tv_user_pay);

        btn_commit = (Button) findViewById(R.id.btn_commit);
        lv_orderlist = (ListView) findViewById(R.id.lv_orderlist);
        rb_weixin = (RadioButton) findViewById(R.id.rb_weixin);
        rb_zhifubao = (RadioButton) findViewById(R.id.rb_zhifubao);

        rl_ticket = (LinearLayout) findViewById(R.id.rl_ticket);
        rl_price = (RelativeLayout) findViewById(R.id.rl_price);
        tv_quan_num = (TextView) findViewById(R.id.tv_quan_num);
        tv_totalprice = (TextView) findViewById(R.id.tv_totalprice);
        tv_proprice = (TextView) findViewById(R.id.tv_proprice);
        tv_freight = (TextView) findViewById(R.id.tv_freight);
        tv_quan_price = (TextView) findViewById(R.id.tv_quan_price);
        iv_user_money = (ImageView) findViewById(R.id.iv_user_money);
        tv_used_money = (TextView) findViewById(R.id.used_money);

        rl_quan = (RelativeLayout) findViewById(R.id.rl_quan);
        rl_money = (RelativeLayout) findViewById(R.id.rl_money);
        tv_use_money = (TextView) findViewById(R.id.tv_use_money);
        tv_used_ticket = (TextView) findViewById(R.id.tv_used_ticket);

    }

    /**
     * Starts four independent loads (cart, address, voucher count, balance) that may finish in any
     * order and each update only its own views.
     */
    @Override
    public void initData() {
        MyUtils.ishaveNetwork(mContext);
        if (!isFinishing()) {
            // The loading dialog is shown only when the activity is not finishing; several of the
            // responses below dismiss it, whichever comes first.
            MyUtils.dialog(this);
        }
        persondata = PersonInfo.getPersonInfo();
        // Started after persondata is set, because the thread reads CusCode and CusGradeId from
        // it.
        new OrderThread().start();
        //设置用户地址基本信息
        MyAddress address = (MyAddress) getIntent().getSerializableExtra("address");
        if (address != null) {
            tv_user_name.setText(address.mAccepterName);
            tv_user_mobile.setText(address.mMobile);
            userAddress = address.mAddress;
            userAddressId = address.mId;
            // With no area info, the "add address" prompt is shown instead of the details,
            // although userAddressId is still taken from the address.
            if (!TextUtils.isEmpty(address.mAreaInfo)) {

                tv_user_address.setText(TextUtils.isEmpty(address.mAreaInfo + userAddress) ? "" : address.mAreaInfo + userAddress);
                lin_userinfo.setVisibility(View.VISIBLE);
                lin_user_info_add.setVisibility(View.GONE);
            } else {
                lin_userinfo.setVisibility(View.GONE);
                lin_user_info_add.setVisibility(View.VISIBLE);
            }

        } else {
            // Default-address request, posting cuscode; on success it fills the same views and
            // fields as the intent branch above.
            new AsyncTask<String, String, String>() {

                @Override
                protected String doInBackground(String... params) {
                    HttpDao dao = new HttpDao();
                    return dao.httpPost(params[0], new String[]{"cuscode"},
                            new String[]{persondata.CusCode});
                }

                protected void onPostExecute(String result) {
                    MyUtils.dismissDialog();
                    if (!TextUtils.isEmpty(result)) {
                        Fromjson json = new Fromjson();
                        BackGson gson = json.jsontostr(result);
                        if (gson.success) {
                            MyAddress address = json.getMyAddress(gson.data);
                            tv_user_name.setText(address.mAccepterName);
                            tv_user_mobile.setText(address.mMobile);
                            userAddress = address.mAddress;
                            userAddressId = address.mId;
                            if (!TextUtils.isEmpty(address.mAreaInfo)) {

                                tv_user_address.setText(TextUtils.isEmpty(address.mAreaInfo + userAddress) ? "" : address.mAreaInfo + userAddress);
                                lin_user_info_add.setVisibility(View.GONE);
                                lin_userinfo.setVisibility(View.VISIBLE);
                            } else {
                                lin_userinfo.setVisibility(View.GONE);
                                lin_user_info_add.setVisibility(View.VISIBLE);
                            }

                            MyUtils.dismissDialog();
                        }
                    }
                }


            }.execute("https://api.shop.example/api/CusAddress/OrderAddressDefault");
        }

        //设置用户代金券基本信息
        new AccountNumTask().execute();


        // Balance request; cuscode goes in the query string, and the response's AcctBal sets
        // userMoney.
        new AsyncTask<String, String, String>() {

            @Override
            protected String doInBackground(String... params) {
                HttpDao dao = new HttpDao();
                return dao.httpGet(params[0] + "?cuscode=" + PersonInfo.getPersonInfo().CusCode);
            }

            protected void onPostExecute(String result) {
                if (!TextUtils.isEmpty(result)) {
                    Fromjson json = new Fromjson();
                    BackGson gson = json.jsontostr(result);
                    if (gson.success)
                        try {
                            if (gson.data != null) {
                                JSONObject jsonobj = gson.data;
                                // AcctBal is read as a string and parsed to double; a
                                // JSONException is only printed and leaves userMoney at 0.
                                userMoney = Double.parseDouble(jsonobj.getString("AcctBal"));
                                tv_totalprice.setText(MyUtils.formatnum((float) userMoney));

                                MyUtils.dismissDialog();
                                // The balance row stays hidden until a balance has been parsed.
                                rl_price.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();

                        }
                }
            }


        }.execute("https://api.shop.example/api/Balance/GetBalance");
        //获取用户的余额///
    }

    /**
     * Returns to MainActivity with pager "2"; FLAG_ACTIVITY_CLEAR_TOP removes activities above an
     * existing MainActivity, and finish closes this screen.
     */
    private void onback() {
        Intent intent = new Intent(mContext, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("pager", "2");
        startActivity(intent);
        finish();
    }

    public void onBackPressed() {
        onback();
        super.onBackPressed();
    }

    /**
     * One listener serves the clickable views by switching on the view id; the two radio buttons
     * get separate listeners.
     */
    @Override
    public void initEvent() {


        View.OnClickListener onClick = new View.OnClickListener() {
            // Shared by every case, and each case overwrites it before use.
            Intent intent;

            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.iv_back:
                        onback();
                        break;

                    case R.id.lin_user_info_add:
                        intent = new Intent(mContext,
                                UserAddressActivity.class);
                        // The current address id is sent as a string "addressId" extra only when
                        // an address is set; the result returns with request code 1001.
                        if(userAddressId!=0){
                            intent.putExtra("addressId",userAddressId+"");
                            Log.d("MyAddress","******1111******"+userAddressId);
                        }
                        startActivityForResult(intent, 1001);

                        break;
                    case R.id.lin_user_info:
                        intent = new Intent(mContext,
                                UserAddressActivity.class);
                        if(userAddressId!=0){
                            intent.putExtra("addressId",userAddressId+"");
                        }
                        startActivityForResult(intent, 1001);

                        break;

                    case R.id.btn_commit:
                        // No request is sent without an address.
                        if(userAddressId==0){
                            Toast.makeText(mContext, "用户地址不能为空", 800).show();
                            break;
                        }
                        Log.d("Product", "price" + (orderAmount - useAccount - useBalance));


                        // Example: order 60, voucher 20, balance 25 leaves 15 due, so a payment
                        // method is required and payid is 3; with balance 40 nothing is due and
                        // payid is 6 with no method check.
                        if (orderAmount - useAccount - useBalance > 0) {
                            if (rb_weixin.isChecked()) {//按钮触发获取付款类型；
                                PayTypeCode = "WEIXINAPP";
                            } else if (rb_zhifubao.isChecked()) {
                                PayTypeCode = "ALIPAYAPP";
                            }


                            // PayTypeCode stays null when neither button is checked and this is
                            // the first commit, so the submit stops here.
                            if (TextUtils.isEmpty(PayTypeCode)) {
                                Toast.makeText(mContext, "请选择支付方式", 800).show();
                                break;
                            }
                            payid = 3;
                        } else {
                            payid = 6;
                        }
                        // The dialog is dismissed in ShopSubmitAsyncTask.onPostExecute.
                        MyUtils.dialog(ProductOrder.this);
                        new ShopSubmitAsyncTask().execute("https://api.shop.example/api/Shopping/Submit");
                        break;


                    case R.id.rl_ticket:
                        intent = new Intent(mContext,
                                AccountActivity.class);
                        Bundle bundle = new Bundle();
                        // The voucher screen receives the goods total and returns its choice with
                        // request code 2001.
                        bundle.putDouble("totalAmount", totalAmount);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2001);
                        break;

                    default:
                        break;
                }
            }

        };

        iv_back.setOnClickListener(onClick);
        lin_userinfo.setOnClickListener(onClick);
        rl_ticket.setOnClickListener(onClick);
        btn_commit.setOnClickListener(onClick);
        lin_user_info_add.setOnClickListener(onClick);
        // Each radio button unchecks the other when it becomes checked, so at most one payment
        // method is checked.
        rb_weixin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_zhifubao.setChecked(false);
                }
            }
        });
        rb_zhifubao.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    rb_weixin.setChecked(false);
                }
            }
        });


    }

    /**
     * Handles the address picker (1001 answered with 1002) and the voucher screen (2001 answered
     * with 2002); other results are passed to super only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 1001 && resultCode == 1002) {
            // When the codes match, data is expected to carry an "address" extra.
            MyAddress address = (MyAddress) data.getSerializableExtra("address");
            lin_userinfo.setVisibility(View.VISIBLE);
            lin_user_info_add.setVisibility(View.GONE);
            tv_user_name.setText(address.mAccepterName);
            tv_user_mobile.setText(address.mMobile);
            userAddress = address.mAddress;
            userAddressId = address.mId;
            tv_user_address.setText(TextUtils.isEmpty(address.mAreaInfo + userAddress) ? "" : address.mAreaInfo + userAddress);

            // Sends the newly chosen address id to the server; the response is not used.
            new SubmitAddressAsyncTask().execute("https://api.shop.example/api/shopping/SetActionAddress");
        }
        if (requestCode == 2001 && resultCode == 2002) {
            // Missing extras fall back to 0 for the amount and the code.
            double tmpuseAccount = data.getDoubleExtra("payAccount", 0);
            accountCode = data.getIntExtra("accountCode", 0);
            String payTypeName = data.getStringExtra("payTypeName");
            if (!TextUtils.isEmpty(payTypeName)) {
                tv_used_ticket.setVisibility(View.VISIBLE);
                tv_used_ticket.setText(payTypeName);
            } else {
                tv_used_ticket.setVisibility(View.INVISIBLE);
            }
            // Clamps the voucher to the cart total and recomputes balance use and the amount due.
            UseAccount(tmpuseAccount);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Clamps the voucher amount to [0, mTotalAmount], for example a voucher of 80 on a total of 50
     * gives 50; a total of 0 or less gives 0. Does nothing before the cart loads.
     */
    private void UseAccount(double tmpuseAccount) {
        if (cartdata != null) {
            if (cartdata.mTotalAmount <= 0.0)
                useAccount = 0;
            else if (cartdata.mTotalAmount <= tmpuseAccount) {
                useAccount = cartdata.mTotalAmount;
            } else {
                useAccount = tmpuseAccount;
            }
            ChkUserBalance();
        }
    }

    /**
     * Routes to UseBalance or UnUseBalance from the toggle state, so every voucher change also
     * recomputes the balance part.
     */
    private void ChkUserBalance() {
        if (ivFlag) {
            UseBalance();
        } else {
            UnUseBalance();
        }

    }

    /**
     * Takes min(userMoney, mOrderAmount − useAccount), or 0 when mOrderAmount ≤ 0. Example: order
     * 60, voucher 20, balance 25 gives 25, and a balance of 100 gives 40.
     */
    private void UseBalance() {

        if (cartdata != null) {
            double needpayamount = cartdata.mOrderAmount - useAccount;
            if (cartdata.mOrderAmount <= 0)
                useBalance = 0;
            else
                if (userMoney <= needpayamount) {
                    useBalance = userMoney;
                } else {
                    useBalance = needpayamount;
                }
            SetPayInfo();
        }

    }

    /**
     * Clears the balance part and refreshes the totals.
     */
    private void UnUseBalance() {
        if (cartdata != null) {
            useBalance = 0;
            SetPayInfo();
        }
    }

    /**
     * Refreshes the voucher and balance rows and the amount due; callers guarantee cartdata is
     * non-null.
     */
    private void SetPayInfo() {
        if (useAccount > 0.0) {
            tv_quan_price.setText("-¥" + MyUtils.formatnum((float) useAccount));
            rl_quan.setVisibility(View.VISIBLE);
        } else {
            tv_quan_price.setText("-¥0");
            rl_quan.setVisibility(View.GONE);
        }
        if (useBalance > 0)
        {
            tv_use_money.setText("-¥" + MyUtils.formatnum((float) useBalance));
            rl_money.setVisibility(View.VISIBLE);
        }
        else
        {
            rl_money.setVisibility(View.GONE);
        }

        // When nothing is due, both payment buttons are unchecked and payid becomes 6, balance
        // payment.
        if (cartdata.mOrderAmount - useBalance - useAccount > 0) {
            payid = 3;
        } else {
            rb_weixin.setChecked(false);
            rb_zhifubao.setChecked(false);
            payid = 6;
        }
        // Amount due is mOrderAmount − useBalance − useAccount, for example 60 − 25 − 20 = 15.
        tv_user_pay.setText(MyUtils.formatnum((float) (cartdata.mOrderAmount - useBalance - useAccount)));

    }

    /**
     * PayTask.pay blocks until payment ends, so it runs on its own thread and hands the result to
     * the handler as message 1.
     */
    public void pay(final String payInfo) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(ProductOrder.this);
                // 调用支付接口
                String result = alipay.pay(payInfo);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Requests payment parameters for the submitted order; the "other" field of the response is
     * the payload given to the chosen payment SDK.
     */
    private class PayRequestTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpDao dao = new HttpDao();
            return dao.httpGet(params[0]);
        }

        protected void onPostExecute(String result) {
            if (!TextUtils.isEmpty(result)) {
                Fromjson json = new Fromjson();
                BackGson gson = json.jsontostr(result);
                Log.d("onPostExecute", "------------------" + PayTypeCode);

                if (gson.success) {
                    if (PayTypeCode.equals("ALIPAYAPP")) {
                        pay(gson.other);
                    } else if (PayTypeCode.equals("WEIXINAPP")) {
                        WXGetPayReq payreq = new WXGetPayReq(mContext);
                        payreq.getReq(gson.other);
                        // The WXGetPayReq branch opens the order detail screen right after
                        // starting the request, while the Alipay branch waits for the handler.
                        gotoOrderDetail();
                    }
                } else {
                    // A failed payment request still goes to the order detail screen, because the
                    // order was already created.
                    gotoOrderDetail();
                    Toast.makeText(mContext, "" + gson.msg, 800).show();
                }
            } else {
                Toast.makeText(mContext, "返回数据为空", 800).show();
            }
            super.onPostExecute(result);
        }

    }

    /**
     * Submits the order with the current field values; the values are read on the background
     * thread when the task runs.
     */
    class ShopSubmitAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            HttpDao dao = new HttpDao();
            Log.d("ProductOrder", "cuscode  : " + persondata.CusCode);
            Log.d("ProductOrder", "useBalance  : " + useBalance);
            Log.d("ProductOrder", "useacctcode  : " + accountCode);
            Log.d("ProductOrder", "useacctbal  : " + useAccount);
            Log.d("ProductOrder", "orderaddressid  : " + userAddressId);
            Log.d("ProductOrder", "payid  : " + payid);
            // Parallel name and value arrays; each value is turned into a string before posting.
            return dao.httpPost(params[0],
                    new String[]{"cuscode", "usebalance", "useacctcode", "useacctbal", "orderaddressid", "payid"},
                    new String[]{persondata.CusCode, useBalance + "",
                            accountCode + "", "" + useAccount, userAddressId + "", payid + ""});
        }

        protected void onPostExecute(String result) {

            MyUtils.dismissDialog();
            if (!TextUtils.isEmpty(result)) {
                JSONObject jsonobj = null;
                try {
                    jsonobj = new JSONObject(result);
                    // success is read as a string and compared to "true"; a missing key throws
                    // JSONException, which is only printed.
                    String success = jsonobj.getString("success");
                    String msg = jsonobj.getString("msg");
                    if (success.equals("true")) {
                        Toast.makeText(mContext,
                                "提交订单成功", Toast.LENGTH_SHORT).show();

                        PersonInfo pinfo = new PersonInfo();
                        // Resets the stored cart count to 0 once the order exists.
                        pinfo.setCartNum(0);

                        // The response "data" holds the new order code that the payment request
                        // and order detail screen use.
                        orderCode = jsonobj.getString("data");
                        // A balance-only order (payid 6) needs no payment step.
                        if (payid == 6) {
                            gotoOrderDetail();
                        } else {
                            //去支付
                            Log.d("onPostExecute", "onPostExecute" + PayTypeCode);
                            // Any other PayTypeCode skips payment and opens the order detail
                            // screen.
                            if (PayTypeCode.equals("ALIPAYAPP") || PayTypeCode.equals("WEIXINAPP")) {
                                PersonData persondata = PersonInfo.getPersonInfo();
                                String cuscode = persondata.CusCode;
                                new PayRequestTask().execute(Constant.payrequest(cuscode, orderCode, PayTypeCode));
                            } else {
                                gotoOrderDetail();
                            }
                        }

                    } else {
                        Toast.makeText(mContext, "" + msg,
                                Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            super.onPostExecute(result);
        }

    }

    /**
     * Posts cuscode and userAddressId to set the order address; the result is not read.
     */
    private class SubmitAddressAsyncTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {

            HttpDao dao = new HttpDao();
            return dao.httpPost(params[0],
                    new String[]{"cuscode", "addressid"},
                    new String[]{persondata.CusCode, userAddressId + ""});
        }

        protected void onPostExecute(String result) {

            super.onPostExecute(result);
        }

    }

    /**
     * Fetches the voucher count; the voucher row is shown only when "other" is present and parses
     * to more than 0.
     */
    private class AccountNumTask extends AsyncTask<String, String, String> {

        @Override
        protected String doInBackground(String... params) {
            HttpDao dao = new HttpDao();
            return dao.httpGet("https://api.shop.example/api/Account/Count?cuscode=" + PersonInfo.getPersonInfo().CusCode);
        }

        protected void onPostExecute(String result) {
            if (!TextUtils.isEmpty(result)) {
                Fromjson json = new Fromjson();
                BackGson gson = json.jsontostr(result);
                if (gson.success) {
                    if (gson.other != null) {
                        rl_ticket.setVisibility(View.VISIBLE);
                        tv_quan_num.setText(gson.other + "张");
                        // other must be an integer string here, or Integer.parseInt throws.
                        if (Integer.parseInt(gson.other) <= 0) {

                            rl_ticket.setVisibility(View.GONE);
                        }
                    }
                }

            }
            // Dismisses the loading dialog whether or not the response was usable.
            MyUtils.dismissDialog();
            super.onPostExecute(result);
        }

    }

    /**
     * Posts cuscode and cusgradeid to load the full cart off the main thread; a null response
     * sends no message, so the views stay empty.
     */
    class OrderThread extends Thread {
        @Override
        public void run() {

            HttpDao dao = new HttpDao();
            String[] name = new String[]{"cuscode","cusgradeid"};
            String[] values = new String[]{persondata.CusCode,persondata.CusGradeId};
            String str = dao.httpPost("https://api.shop.example/api/cart/GetFullCartInfo", name, values);
            if (str!=null){
                Message msg = Message.obtain();
                msg.what = 100;
                msg.obj = str;
                handler.sendMessage(msg);
            }
            super.run();
        }
    }


    /**
     * Opens the order detail screen with the static orderCode and finishes this activity.
     */
    private void gotoOrderDetail()
    {
        Intent intent = new Intent(mContext, MyOrderDetailActivity.class);
        intent.putExtra("ordercode",orderCode);
        startActivity(intent);
        finish();

    }

    /**
     * Dismisses any loading dialog when the screen stops, so it does not outlive the screen.
     */
    @Override
    protected void onStop() {
        MyUtils.dismissDialog();
        super.onStop();
    }
}
