/*
 * Holds app-wide constants and static helpers. The constants cover menu labels and icons, page
 * titles, image size suffixes and keys. The helpers build GET URLs for the shop API by plain
 * string concatenation, fix up image paths, and save or read a cache timestamp in the
 * "defaultCache" SharedPreferences file. The order and favourites URL builders read the signed-in
 * customer from PersonInfo.getPersonInfo() to fill cuscode and descuscode. The cache time is the
 * only value the helpers persist.
 */
package com.dalnovik.mm.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.WindowManager;

import com.dalnovik.mm.R;
import com.dalnovik.mm.entity.PersonData;

public class Constant {

	/**
	 * Parallel to ME_LIST: the icon at index i belongs to the label at index i, so both arrays
	 * must keep seven entries in the same order.
	 */
	public final static int[] IMG_ME_LIST = { R.drawable.order_1,
			R.drawable.balance_2, R.drawable.collect_4, R.drawable.comment_5,
			R.drawable.address_6, R.drawable.ic_reward_7, R.drawable.set_9 };

	public static final String[] ME_LIST = new String[] { "我的订单", "我的钱包", "我的收藏",
			"我的评论", "地址管理", "推荐有奖", "设置" };

	public static final String[] ME_SET = new String[] { "版本更新", "清空缓存", "用户反馈",
			"客服电话", "设置推送提醒" };

	public static final String API_KEY = "YOUR_API_KEY";

	public static final String WEIXINAPPID = "YOUR_WEIXIN_APP_ID";

	public static final String APIAPPKEY = "YOUR_APP_KEY";
	public static final String APIAPPSECRET = "YOUR_APP_SECRET";

	public static final String PHONENUMBER = "4000000000";
	public static final String QQAPPID = "YOUR_QQ_APP_ID";
	public static final String LOGINTITLE = "登录";
	public static final String PROVINCE = "省级";
	public static final String CARTTITLE = "购物车";
	public static final String MYACCOUNT = "我的礼券";
	public static final String ADDADDRESS = "添加收货地址";
	public static final String EDITADDRESS = "编辑收货地址";
	public static final String MYORDER = "确认订单";
	public static final String ORDERDETIAL = "订单详情";
	public static final String SEARCH = "搜索页面";
	public static final String USERSET = "设置";
	public static final String THEORDER = "我的订单";
	public static final String ADDCOMMENT = "添加评论";
	public static final String MYCOLLECT = "我的收藏";
	public static final String PUSH = "action";
	public static final String MYCOMMENT = "我的评论";
	public static final String FORGETPWD = "忘记密码";
	public static final String MYBALANCE = "余额管理";

	/**
	 * Suffixes passed as the format argument of BindImgurl to request a sized image variant.
	 */
	public final static String bindimg_240 = "_240x240.jpg";
	public final static String bindimg_80 = "_80x80.jpg";
	public final static String bindimg_400 = "_400x400.jpg";

	/*********************** 商品pagelist接口 start ****************************/
	public static String pagelist(String classid, String shopid,
			String brandcode, String q, int pageindex, int pagesize) {
		return "https://api.shop.example/api/Item/GetItemsPageList?classid="
				+ classid + "&shopid=" + shopid + "&brandcode=" + brandcode
				+ "&q=" + q + "&pageindex=" + pageindex + "&pagesize="
				+ pagesize;
	}

	/*********************** 商品pagelist接口 end ****************************/

	public static String itemsPage(String classid, String shopid,
			String brandcode, int pageindex, int pagesize) {
		// Same endpoint as pagelist, but no q parameter is sent.
		return "https://api.shop.example/api/Item/GetItemsPageList?classid="
				+ classid + "&shopid=" + shopid + "&brandcode=" + brandcode
				+ "&pageindex=" + pageindex + "&pagesize=" + pagesize;
				
	}

	/*************** 热门/最新搜索列表接口start *******************************/
	public static String pageListSearch(int isflag, String q, int pagesize,
			int pageindex) {
		return "https://api.shop.example/api/KeyWord/GetKeyList?isflag="
				+ isflag + "&q=" + q + "&pagesize=" + pagesize + "&pageindex="
				+ pageindex;
	}

	/*************** 热门/最新搜索列表接口end *******************************/

	public static String getMyCollect(Context mContext, int page, int pagesize) {
		// CusCode is read straight from the returned PersonData, so this expects person info to be
		// present.
		PersonData persondata = PersonInfo.getPersonInfo();
		return "https://api.shop.example/api/fav/GetFavList?cuscode="
				+ persondata.CusCode + "&page=" + page + "&pagesize="
				+ pagesize;
	}

	public static String getMyOrder(Context mContext, int page, int pagesize,
			int status) {
		PersonData persondata = PersonInfo.getPersonInfo();
		return "https://api.shop.example/api/order/orderlist?cuscode="
				+ persondata.CusCode + "&descuscode=" + persondata.DesCusCode
				+ "&page=" + page + "&pagesize=" + pagesize + "&status="
				+ status;
	}

	public static String getMyOrderDetail(Context mContext, String ordercode) {
		PersonData persondata = PersonInfo.getPersonInfo();
		// This builder returns null when no person info is stored, so callers must check the
		// result before requesting it.
		if (persondata == null) {
			return null;
		}
		return "https://api.shop.example/api/order/detail?cuscode="
				+ persondata.CusCode + "&descuscode=" + persondata.DesCusCode
				+ "&ordercode=" + ordercode;
	}

	public static String getComment(String itemid, String spuid, int page,
			int pagesize, String cuscode) {
		return "https://api.shop.example/api/review/getList?itemid=" + itemid
				+ "&spuid=" + spuid + "&page=" + page + "&pagesize=" + pagesize
				+ "&cuscode=" + cuscode;
	}

	public static String getMy_not_comment(int page, int pagesize,
			String cuscode, String ordercode) {
		return "https://api.shop.example/api/review/GetCanReviewList?page="
				+ page + "&pagesize=" + pagesize + "&cuscode=" + cuscode
				+ "&ordercode=" + ordercode;
	}

	public static String my_had_comment(String cuscode, int page, int pagesize) {
		return "https://api.shop.example/api/review/GetUserReviewList?cuscode="
				+ cuscode + "&page=" + page + "&pagesize=" + pagesize;
	}

	public static String payrequest(String cuscode, String ordercode,
			String payTypeCode) {
		return "https://api.shop.example/api/OrderPayment/PayRequest?CusCode="
				+ cuscode + "&OrderCode=" + ordercode + "&payTypeCode="
				+ payTypeCode;
	}

	public static String getBalanceLogUrl(String cuscode, int pageindex,
			int pagesize) {
		return "https://api.shop.example/api/Balance/GetBalanceLog?cuscode="
				+ cuscode + "&pageindex=" + pageindex + "&pagesize=" + pagesize;
	}

	public static String BindImgurl(String imgurl, String format) {

		if (!TextUtils.isEmpty(format)) {
			imgurl = imgurl + format;
		}
		String reg = "Http:(.+)";
		Object result = MyUtils.getRegMatch(imgurl, reg);
		if (TextUtils.isEmpty(String.valueOf(result))) {
			imgurl = "http://p.shop.example/" + imgurl;
		}
		return imgurl;

	}

	public static String getPicName(String imgname) {
		// Keeps everything after the last slash, so "a/b/c.jpg" gives "c.jpg". With no slash,
		// lastIndexOf gives -1, substring(0) applies, and the whole name comes back.
		int ix = imgname.lastIndexOf("/");
		return imgname.substring(ix + 1);
	}

	@SuppressWarnings("deprecation")
	public static int getWidth(Context mContext) {
		WindowManager wm = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);

		// Returns the default display's width in pixels through the deprecated Display.getWidth,
		// hence the annotation.
		return wm.getDefaultDisplay().getWidth();
	}

	public static void setCacheTime(String cacheTime) {
		SharedPreferences shared = MyApplication.getAppContext()
				.getSharedPreferences("defaultCache", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = shared.edit();
		// Empty input is stored as null, and putString with null removes the key, so getCacheTime
		// then returns null.
		editor.putString("cacheTime",
				TextUtils.isEmpty(cacheTime) ? null : cacheTime);
		// commit writes synchronously and blocks the caller until the file is saved.
		editor.commit();
	}

	public static String getCacheTime() {
		SharedPreferences shared = MyApplication.getAppContext()
				.getSharedPreferences("defaultCache", Context.MODE_PRIVATE);
		return shared.getString("cacheTime", null);
	}

}
