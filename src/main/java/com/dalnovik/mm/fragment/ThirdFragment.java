/*
 * Shows the shopping cart tab: it checks for a stored login, fetches the customer's cart items in
 * the background and binds them to a list adapter that also maintains the total and the cart
 * badge. On the first view creation the full path runs (bind views, load data, wire clicks). When
 * the view is recreated with items already cached, it rebinds and redraws without fetching. The
 * request task, the cached item list and the badge view are shared between the view callbacks, the
 * task and `setAdapter`. Returning from another screen refetches the cart if it was loaded before.
 */
package com.dalnovik.mm.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnovik.mm.R;
import com.dalnovik.mm.activity.LoginActivity;
import com.dalnovik.mm.activity.MainActivity;
import com.dalnovik.mm.adapter.CartListViewAdapter;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.entity.CartData;
import com.dalnovik.mm.entity.CartItem;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.http.HttpDao;
import com.dalnovik.mm.product.activity.ProductOrder;
import com.dalnovik.mm.utils.Fromjson;
import com.dalnovik.mm.utils.MyUtils;
import com.dalnovik.mm.utils.PersonInfo;

import java.util.ArrayList;

public class ThirdFragment extends Fragment {
	/**
	 * Inflated root; `initFind` looks up every view inside it except the cart badge.
	 */
	private View mView;
	/**购物车数量*/
	TextView tv_cart_num;
	/**购物车列表*/
	private ListView lv_cart;
	/**购物车商品列表*/
	private ArrayList<CartItem> cartItemList;//购物车数据
	/**返回按钮*/
	private ImageView iv_back;
	/**购物车标题*/
	private TextView tv_head;
	/**总金额*/
	private TextView tv_totalamount;
	/**结算*/
	private Button btn_account;
	/**订单列表*/
	private LinearLayout lin_cart;
	/**是否登录*/
	private LinearLayout layoutLogin;
	/**去看看*/
	private Button kankan;
	/**去登录*/
	private Button login;
	/**没有商品时*/
	private LinearLayout rl_null;
	/**
	 * Latest cart request, kept so `onDestroyView` can cancel it.
	 */
	private CartAsyncTask cartAsynctask;
	
	/**
	 * A null `cartItemList` means no cart response has ever been parsed, so a network load is
	 * needed. A non-null list survives view recreation and is redrawn directly.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		//底部tab--购物车
		mView=inflater.inflate(R.layout.main_fragment_thirdtab, container,false);
		if (cartItemList==null) {
			initView();
		}else {
			initFind();
			tv_head.setText("购物车");
			// Login is judged by the presence of the saved `GsonData` string under `loginmsg`;
			// null or empty means logged out.
			String gsonData=getActivity().getSharedPreferences("loginmsg", 0).getString("GsonData", null);
			if (TextUtils.isEmpty(gsonData)) {
				layoutLogin.setVisibility(View.VISIBLE);
				lin_cart.setVisibility(View.GONE);
			}else {
				rl_null.setVisibility(View.VISIBLE);
				layoutLogin.setVisibility(View.GONE);
				// Redraws from the cached list; no progress dialog is shown and no request is made
				// on this path.
				setAdapter();
			}
			initEvent();
		}
		return mView;
	}
	
	/**
	 * `initFind` must come first because `initData` and `initEvent` dereference the views it
	 * assigns.
	 */
	private void initView() {
		initFind();
		initData();
		initEvent();
	}

	/**
	 * Refetches only when a list was loaded before, so a first login that arrives here does not
	 * start a request. That first load waits for `initData`.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		MyUtils.ishaveNetwork(getActivity());
		if (MyUtils.isLogin(getActivity())) {
			if (cartItemList!=null) {
				//访问购物车接口
				cartAsynctask=new CartAsyncTask();
				cartAsynctask.execute("https://api.shop.example/api/cart/GetCartInfo");
			}
			// `layoutLogin` is null if the view was never created.
			if (layoutLogin!=null) {
				layoutLogin.setVisibility(View.GONE);
			}
		}else {
			MyUtils.isLogin(getActivity());
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * The checkout and "go look" buttons share one listener dispatched by view id, and the login
	 * button has its own.
	 */
	private void initEvent() {
		View.OnClickListener onClick=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.kankan:
					Intent intent=new Intent(getActivity(),MainActivity.class);
					// `FLAG_ACTIVITY_CLEAR_TOP` pops any activities above an existing
					// `MainActivity` instead of stacking a new one.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					break;
				case R.id.btn_account:
					Intent intent1=new Intent(getActivity(),ProductOrder.class);
					// Request code 789 brings control back to `onActivityResult`, which reloads
					// the cart after checkout.
					startActivityForResult(intent1, 789);
					break;

				default:
					break;
				}
			}
		};
		btn_account.setOnClickListener(onClick);
		kankan.setOnClickListener(onClick);
		login.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(getActivity(),LoginActivity.class);
				startActivity(intent);
			}
		});
		
	}

	/**
	 * Same visibility logic as the cached branch of `onCreateView`, but the logged-in path fetches
	 * from the server behind a progress dialog.
	 */
	private void initData() {
		tv_head.setText("购物车");
		String gsonData=getActivity().getSharedPreferences("loginmsg", 0).getString("GsonData", null);
		if (TextUtils.isEmpty(gsonData)) {
			layoutLogin.setVisibility(View.VISIBLE);
			lin_cart.setVisibility(View.GONE);
		}else {
			rl_null.setVisibility(View.VISIBLE);
			layoutLogin.setVisibility(View.GONE);
			MyUtils.dialog(getActivity());
			// The dialog opened above is closed in `onPostExecute` or `onStop`.
			cartAsynctask=new CartAsyncTask();
			cartAsynctask.execute("https://api.shop.example/api/cart/GetCartInfo");
		}
	}

	private void initFind() {
		// Looked up on the host activity, not on `mView`: the badge lives in the activity's
		// layout.
		tv_cart_num=(TextView) getActivity().findViewById(R.id.tv_cart_num);
		iv_back=(ImageView) mView.findViewById(R.id.imageBack);
		tv_head=(TextView) mView.findViewById(R.id.tv_head);
		lv_cart=(ListView) mView.findViewById(R.id.lv_cart);
		tv_totalamount=(TextView) mView.findViewById(R.id.tv_totalamount);
		btn_account=(Button) mView.findViewById(R.id.btn_account);
		lin_cart=(LinearLayout) mView.findViewById(R.id.lin_cart);
		rl_null=(LinearLayout) mView.findViewById(R.id.rl_null);
		kankan=(Button) mView.findViewById(R.id.kankan);
		login=(Button) mView.findViewById(R.id.login);
		layoutLogin=(LinearLayout) mView.findViewById(R.id.linear_layout);
	}
	/**购物车*/
	class CartAsyncTask extends AsyncTask<String, String, String>{
		/**
		 * Returns null without any request when `PersonInfo` holds no customer, which
		 * `onPostExecute` treats like an empty reply.
		 */
		@Override
		protected String doInBackground(String... params) {
			String str=null;
			HttpDao dao=new HttpDao();
			PersonData perData=PersonInfo.getPersonInfo();
			if (perData!=null) {
				String[] name={"cuscode"};
			    String[] values={perData.CusCode};
			    // Sends the customer code as the single form field `cuscode`.
			    str=dao.httpPost(params[0],name,values );
			    Log.d("ThirdFragment","*str*"+str);
			}
			return str;
		}

		/**
		 * Runs on the UI thread. After `cancel` it is replaced by `onCancelled`, so a destroyed
		 * view is not touched.
		 */
		@Override
		protected void onPostExecute(String result) {
			MyUtils.dismissDialog();
			Log.d("result", ""+result+"*****");
			// An empty or null reply, or `success` false, leaves the cached list and the screen as
			// they were.
			if (!TextUtils.isEmpty(result)) {
				Fromjson json=new Fromjson();
				//解析json
				BackGson outGson = json.jsontostr(result);
				if (outGson.success) {
					//返回购物车订单商品数据
					CartData cartdata=json.cartDataFromJson(outGson.data);
					//解析购物车订单商品数据
					cartItemList=json.cartItemFromJson(cartdata.mCartItems);
					// The parsed list replaces the cache wholesale, so a later view recreation
					// redraws this snapshot.
					setAdapter();
				}
				super.onPostExecute(result);
			}
		}
		
	}

	/**
	 * Requires a non-null `cartItemList`; both callers reach it only after a list exists.
	 */
	private void setAdapter() {
		if (cartItemList.size()<=0) {
			lin_cart.setVisibility(View.GONE);
			rl_null.setVisibility(View.VISIBLE);
			// Resets the stored cart count to 0 along with hiding the badge.
			PersonInfo info=new PersonInfo();
			info.setCartNum(0);
			tv_cart_num.setVisibility(View.GONE);
		}else {
			rl_null.setVisibility(View.GONE);
			lin_cart.setVisibility(View.VISIBLE);
			// The adapter receives the total, badge, empty-state and list views so it can update
			// them itself when items change.
			CartListViewAdapter cartAdapter=new CartListViewAdapter(cartItemList,getActivity(),tv_totalamount,tv_cart_num,rl_null,lin_cart,getActivity());
			// Fills the total label before the list is shown.
			cartAdapter.setTotalPrice();
			lv_cart.setAdapter(cartAdapter);
		}
	}

	@Override
	public void onDestroyView() {
		// Stops an in-flight request whose result would otherwise target views of the destroyed
		// layout.
		if (cartAsynctask!=null&&!cartAsynctask.isCancelled()) {
			cartAsynctask.cancel(true);
		}
		System.gc();
		super.onDestroyView();
	}

	/**
	 * Closes the progress dialog if the fragment stops before the request finishes.
	 */
	@Override
	public void onStop() {
		MyUtils.dismissDialog();
		super.onStop();
	}
	
   
}
