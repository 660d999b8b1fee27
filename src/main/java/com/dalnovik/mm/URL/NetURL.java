/*
 * Collects every server address the app calls as compile-time string constants. All API endpoints
 * are built by appending a path to the one host constant. Callers post to or get from these
 * strings directly, sometimes adding their own query parameters. Because each value is a constant
 * expression, the compiler inlines it into every class that uses it. Changing the host therefore
 * needs those classes rebuilt too, not just this one.
 */
package com.dalnovik.mm.URL;

public class NetURL {
     
	/**
	 * Base for image paths. It is kept apart from the API host, so images and API calls can live
	 * on different servers.
	 */
	public static final String imgdomin="http://p.shop.example/";
	/**
	 * Single host that every url_ constant below is concatenated onto. Changing it moves all API
	 * calls at once, apart from url_recommend, which has its own host.
	 */
	public static final String url="https://api.shop.example/api";//主机
	/**
	 * Unlike the others, this one already carries a fixed query string (class 0, hot items, first
	 * page of 4). Callers must not add a second "?" to it.
	 */
	public static final String url_pros =url+"/itemclass/GetItemClass?classid=0&ishot=1&page=1&pagesize=4";//首页商品
	public static final String url_login =url+"/Customer/LoginBySms";//获取登录信息
	public static final String url_detail =url+"/item/getitem";//商品详情
	public static final String url_getreviewdetail =url+"/review/GetDetail";//获取评论详情
	public static final String url_sms =url+"/CCPSMS/SendCaptchaSMS";//短信验证
	public static final String url_classify =url+"/itemclass/GetItemClassList";//商品分类
	public static final String url_cancelorder =url+"/order/cancelorder";//取消订单
	public static final String url_addcollect =url+"/fav/favitem";//添加收藏
	public static final String url_getcollect =url+"/fav/GetFavList";//获取收藏列表


	public static final String url_delcollect =url+"/fav/DelFavItem";//删除收藏
	public static final String url_getcomment =url+"/review/getList";//获取商品评论
	public static final String url_delitem =url+"/cart/RemoveCartItem";//删除购物车商品
	public static final String url_updatecartqty =url+"/cart/UpdateCartQty";//更新购物车数量
	public static final String url_getcartinfo =url+"/cart/GetCartInfo";//购物车
	public static final String url_addtocart =url+"/cart/AddToCart";//加入购物车
	public static final String url_area =url+"/areainfo/getmodel";//地区信息
	public static final String url_brand=url+"/brand/GetBrandList";//品牌
	public static final String url_getaddress=url+"/Cusaddress/getaddress";//收货地址
	public static final String url_orderlist=url+"/order/orderlist";//订单列表
	public static final String url_orderdetail=url+"/order/detail";//订单详情
	public static final String url_addresslist=url+"/CusAddress/LIST";//收货地址列表
	public static final String url_defaultarea=url+"/CusAddress/OrderAddressDefault";//默认地址
	public static final String url_help=url+"/help/list";//帮助中心
	public static final String url_deladdress=url+"/CusAddress/DelAdress";//删除地址
	public static final String url_clearcart=url+"/Cart/ClearCart";//清空购物车
	public static final String url_getversion=url+"/Version/GetLastVersion";//获取更新版本
	public static final String url_saveaddress=url+"/CusAddress/SaveAddress";//添加编辑地址
	public static final String url_feedback=url+"/FeedBack/PostFeedBack";//反馈
	public static final String url_submitreview=url+"/Review/SubmitReview";//提交评论
	public static final String url_homeheader=url+"/imgad/GetList";//获取首页头图
	/**
	 * The QQ variant below is called with openid and nickname appended as query parameters.
	 */
	public static final String url_get_wx_token=url+"/Auth/GetWXToken";//微信登录
	public static final String url_get_qq_token=url+"/Auth/GetQQToken";//QQ登录
	public static final String url_ItemsPageList=url+"/Item/GetItemsPageList";//获取商品分页列表
	public static final String url_GetFullCartInfo=url+"/cart/GetFullCartInfo";//获取完整购物车信息
	public static final String url_shopping_address=url+"/shopping/SetActionAddress";//设置收货地址
	public static final String url_saveDefaultAddress=url+"/CusAddress/SetDefaultAddress";//设置默认地址
	public static final String url_mobileValid=url+"/Customer/MobileValid";//手机号验证
	public static final String url_getCustomer=url+"/Customer/GetCustomer";//当前会员信息
	public static final String url_shopping_submit=url+"/Shopping/Submit";//提交订单
	public static final String url_getuserreview=url+"/review/GetUserReviewList";//已评论列表
	public static final String url_canreview=url+"/review/GetCanReviewList";//我要评论列表
	public static final String url_useraccount=url+"/Account/GetList";//我的账户列表
	public static final String url_useraccountNum=url+"/Account/Count";//我的账户列表条目数
	public static final String url_usermoney=url+"/Balance/GetBalance";//余额
	public static final String url_getBalanceLog=url+"/Balance/GetBalanceLog";//余额记录
	public static final String url_getConversion=url+"/Coupon/Active";//激活优惠券
	public static final String url_getMyBank=url+"/MyBank/GetBankList";//我的银行列表
	public static final String url_getMyBankEdit=url+"/MyBank/EditMyBank";//编辑我的银行
	public static final String url_getMyBankGet=url+"/MyBank/Get";//获取我的银行
	public static final String url_acctApplication=url+"/Balance/AcctApplication";//账户申请
	public static final String url_appErrLog=url+"/AppErrLog/InsertLog";//错误记录上传
	public static final String url_cacheVersion=url+"/CacheVersion/Get";//缓存版本
	/**
	 * A full address on a separate host, ending in an open parameter. The caller appends the
	 * customer code directly after the "=".
	 */
	public static final String url_recommend="https://m.shop.example/app/recommend?cuscode=";//邀请地址
	public static final String url_getRecommendShare=url+"/ShareInfo/GetRecommendShare";//推荐分享数据
	/**
	 * Same path as url_GetKeyList below; both names resolve to the identical address.
	 */
	public static final String url_KeyWord=url+"/KeyWord/GetKeyList";//获取关键字列表
	public static final String url_BYShopFlag=url+"/ItemClass/GetItemClassBYShopFlag";//按店铺标志获取分类
	public static final String url_AddKeyWord=url+"/KeyWord/AddKeyWord";//添加关键字
	public static final String url_GetKeyList=url+"/KeyWord/GetKeyList";//关键字查询
	public static final String url_CatFlag=url+"/ItemClass/GetItemClassBYCatFlag";//分类查询
	public static final String url_exchangePoints=url+"/ExChangePoints/GetList";//积分兑换
	public static final String url_getareainfo=url+"/AreaInfo/GetAreaInfo";//获取地区列表
	/**
	 * The two return constants that follow are paired with this request, one per payment channel.
	 */
	public static final String url_payrequest=url+"/OrderPayment/PayRequest";//请求支付
	public static final String url_weixinReturn=url+"/OrderPayment/WeiXinReturn";//微信支付回调
	public static final String url_AliPayReturn=url+"/OrderPayment/AliPayReturn";//阿里支付回调
       

}
