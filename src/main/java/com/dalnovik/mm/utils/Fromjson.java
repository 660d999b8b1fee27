/*
 * Turns server JSON responses into the app's entity objects. jsontostr and jsonstr unwrap the
 * response envelope (code, msg, success, other, plus a data object, or a data array with paging
 * counts). The other methods map a data object or array onto one entity or a list of entities,
 * field by field. The class has no fields, so calls share no state and can come in any order. Some
 * nested arrays are kept raw on the entity and can be handed to another method here, such as
 * CartItems to cartItemFromJson or a comment's piclist to getCommentPicList. Required keys use
 * get*, which throws on a missing or mistyped key, and optional keys use opt*, which falls back to
 * an empty string, 0 or null; most methods catch that exception, print it and return what was
 * built so far, so a failure shows up as a partly filled object or a shorter list rather than an
 * exception.
 */
package com.dalnovik.mm.utils;

import android.text.TextUtils;
import android.util.Log;

import com.dalnovik.mm.entity.Account;
import com.dalnovik.mm.entity.AreaInfo;
import com.dalnovik.mm.entity.BackGson;
import com.dalnovik.mm.entity.BackGsons;
import com.dalnovik.mm.entity.Brand;
import com.dalnovik.mm.entity.CartData;
import com.dalnovik.mm.entity.CartItem;
import com.dalnovik.mm.entity.Comment;
import com.dalnovik.mm.entity.CommentDetailEntity;
import com.dalnovik.mm.entity.CommentPicList;
import com.dalnovik.mm.entity.DefaultImgad;
import com.dalnovik.mm.entity.Have_comment;
import com.dalnovik.mm.entity.MyAddress;
import com.dalnovik.mm.entity.MyProduct;
import com.dalnovik.mm.entity.OrderOpt;
import com.dalnovik.mm.entity.PersonData;
import com.dalnovik.mm.entity.ProDesc;
import com.dalnovik.mm.entity.ProItems;
import com.dalnovik.mm.entity.ProductData;
import com.dalnovik.mm.entity.ProductDetailEntity;
import com.dalnovik.mm.entity.ProductDetailHeadPic;
import com.dalnovik.mm.entity.Shop;
import com.dalnovik.mm.entity.Skulist;
import com.dalnovik.mm.entity.Version;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//json解析类

public class Fromjson {
	/**
	 * Parses an envelope whose data is an object. The BackGson is created only after the text
	 * parses, so malformed text returns null. A missing or non-boolean success throws after code
	 * and msg are set, so the result then has other and data unset. When present, success is read;
	 * code, msg and other become empty strings when absent, and data becomes null.
	 */
	public BackGson jsontostr(String result) {
		JSONObject dataJson = null;
		BackGson gson = null;
		try {
			dataJson = new JSONObject(result);

			gson = new BackGson();
			gson.code = dataJson.optString("code");
			gson.msg = dataJson.optString("msg");
			gson.success = dataJson.getBoolean("success");
			gson.other = dataJson.optString("other");
			gson.data = dataJson.optJSONObject("data");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gson;
	}

	/**
	 * Same envelope as jsontostr, but data is an array and paging counts are added. data, code and
	 * msg are assigned before success, so a missing success returns an object with only those
	 * three set and the counts and other unset. Counts that are merely absent read as 0.
	 */
	public BackGsons jsonstr(String result) {
		JSONObject dataJson = null;
		BackGsons gson = null;
		try {
			dataJson = new JSONObject(result);
			if (dataJson != null) {
				gson = new BackGsons();
				gson.data = dataJson.optJSONArray("data");
				gson.code = dataJson.optString("code");
				gson.msg = dataJson.optString("msg");
				gson.success = dataJson.getBoolean("success");
				gson.pagecount = dataJson.optInt("pagecount");
				gson.pagesize = dataJson.optInt("pagesize");
				gson.recordcount = dataJson.optInt("recordcount");
				gson.other = dataJson.optString("other");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return gson;
	}

	public PersonData datastr(String result) {
		JSONObject dataJson = null;
		PersonData person = null;
		// TextUtils.isEmpty covers both null and empty text, so either returns null without
		// parsing. Malformed JSON also returns null, because person is created only after the
		// parse succeeds.
		if (!TextUtils.isEmpty(result)) {
			try {
				dataJson = new JSONObject(result);
				person = new PersonData();
				// Every key is optional here; each missing one becomes an empty string.
				person.CusCode = dataJson.optString("CusCode");
				person.CusName = dataJson.optString("CusName");
				person.Email = dataJson.optString("Email");
				person.CusGradeId = dataJson.optString("CusGradeId");
				person.Mobile = dataJson.optString("Mobile");
				person.DesCusCode = dataJson.optString("DesCusCode");
				person.LoginTime = dataJson.optString("LoginTime");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return person;
	}

	/**
	 * Reads a category object together with its product items. The catch takes any Exception, so a
	 * missing required key, a non-object element in ItemsList or a null data all return the
	 * ProductData built up to that point rather than throwing. Keys after the failing one, down to
	 * PageCount, stay unset.
	 */
	public ProductData profromjson(JSONObject data) {
		ProductData prodata = null;
		try {
			prodata = new ProductData();
			// Only Name, ItemsList and ChildItemsClassList may be absent; every other key is read
			// with get* and stops the parse when missing.
			prodata.mClassId = data.getInt("ClassId");
			prodata.mName = data.optString("Name");
			prodata.mTitle = data.getString("Title");
			prodata.mKeyWord = data.getString("KeyWord");
			prodata.mDescription = data.getString("Description");
			prodata.mPid = data.getInt("Pid");
			prodata.mSortId = data.getInt("SortId");
			prodata.mCatLevel = data.getInt("CatLevel");
			prodata.mIcon = data.getString("Icon");
			prodata.mCreateTime = data.getString("CreateTime");
			prodata.mNewName = data.getString("NewName");
			prodata.mItemsList = data.optJSONArray("ItemsList");
			// ItemsList is kept raw in mItemsList and also converted element by element with
			// proitemfromjson. That method never returns null for an object, so each element
			// yields one ProItems even if some of its own fields failed.
			if (prodata.mItemsList != null && prodata.mItemsList.length() > 0) {
				List<ProItems> list = new ArrayList<ProItems>();
				for (int i = 0; i < prodata.mItemsList.length(); i++) {
					ProItems item = proitemfromjson(prodata.mItemsList
							.getJSONObject(i));
					list.add(item);
				}
				// mProItemsList is assigned only here, so an absent or empty ItemsList leaves it
				// at its initial value.
				if (list != null && list.size() > 0) {
					prodata.mProItemsList = list;
				}
			}
			prodata.mChildItemsClassList = data
					.optJSONArray("ChildItemsClassList");
			prodata.mPageCount = data.getInt("PageCount");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return prodata;
	}

	/**
	 * Converts a shop array; null or empty input returns an empty list. Each element gets its own
	 * try, and add is its last step, so an element with a missing or mistyped key is dropped while
	 * the others are kept. For example, three shops where the second lacks ShopId give a list of
	 * two.
	 */
	public List<Shop> getshop(JSONArray jsonarr) {
		List<Shop> shoplist = new ArrayList<Shop>();
		if (jsonarr != null && jsonarr.length() > 0) {
			for (int i = 0; i < jsonarr.length(); i++) {
				Shop shop = new Shop();
				try {
					JSONObject jsonobj = jsonarr.getJSONObject(i);
					shop.mCountry = jsonobj.getString("Country");
					shop.mEnShopName = jsonobj.getString("EnShopName");
					shop.mIsStop = jsonobj.getInt("IsStop");
					// ItemsList is required here, unlike in profromjson where it is optional, and
					// it is stored raw without converting its items.
					shop.mItemsList = jsonobj.getJSONArray("ItemsList");
					shop.mOrdId = jsonobj.getInt("OrdId");
					shop.mShopId = jsonobj.getInt("ShopId");
					shop.mShopName = jsonobj.getString("ShopName");
					shoplist.add(shop);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			return shoplist;
		}
		return shoplist;
	}

	/**
	 * Catches any Exception, so a null data or a missing key returns a Brand filled up to the
	 * failing key. Salus is the only key that may be absent.
	 */
	public Brand brandjson(JSONObject data) {
		Brand brand = null;
		try {
			brand = new Brand();
			brand.mBrandCode = data.getInt("BrandCode");
			brand.mBrandType = data.getInt("BrandType");
			brand.mIsStop = data.getInt("IsStop");
			brand.mBrandName = data.getString("BrandName");
			brand.mCountry = data.getString("Country");
			brand.mLogo = data.getString("Logo");
			brand.mSalus = data.optString("Salus");
			brand.mEnBrandName = data.getString("EnBrandName");

		} catch (Exception e) {
			e.printStackTrace();
		}
		return brand;

	}

	/**
	 * Maps one product item. Every key is required except SellPoint, BrandName, Logo and SaledQty,
	 * which default to empty strings. Only JSONException is caught, so a null data throws
	 * NullPointerException out to the caller, while a missing key returns the item filled up to
	 * that key.
	 */
	public ProItems proitemfromjson(JSONObject data) {
		ProItems items = null;
		try {
			items = new ProItems();
			items.mItemId = data.getInt("ItemId");
			items.mSpuId = data.getInt("SpuId");
			items.mClassId = data.getInt("ClassId");
			items.mCid = data.getInt("Cid");
			items.mTitle = data.getString("Title");
			items.mPicUrl = data.getString("PicUrl");
			items.mQty = data.getInt("Qty");
			items.mListTime = data.getString("ListTime");
			items.mModified = data.getString("Modified");
			items.mIsSale = data.getInt("IsSale");
			items.mCreated = data.getString("Created");
			items.mWeight = data.getInt("Weight");
			items.mSize = data.getInt("Size");
			items.mSellPoint = data.optString("SellPoint");
			items.mOuterId = data.getString("OuterId");
			items.mBarCode = data.getString("BarCode");
			items.mSubTitle = data.getString("SubTitle");
			items.mSort = data.getInt("Sort");
			// Prices are read as double and narrowed to float, keeping only about seven
			// significant digits. The integer keys use getInt, which truncates a decimal value
			// such as 2.5 to 2.
			items.mMarketPrice = (float) data.getDouble("MarketPrice");
			items.mPrice = (float) data.getDouble("Price");
			items.mDisPrice = (float) data.getDouble("DisPrice");

			items.mSalePrice = (float) data.getDouble("SalePrice");
			items.mIsGift = data.getInt("IsGift");
			items.mBrandCode = data.getInt("BrandCode");
			items.mProductionDate = data.getString("ProductionDate");
			items.mItemrealqty = data.getInt("Itemrealqty");
			items.mItemRemark = data.getString("ItemRemark");
			items.mAgentPrice = (float) data.getDouble("AgentPrice");
			items.mClassName = data.getString("ClassName");
			items.mBrandName = data.optString("BrandName");
			items.mLogo = data.optString("Logo");
			items.mSaledQty = data.optString("SaledQty");

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return items;
	}

	/**
	 * Builds the image ad list; null or empty input returns an empty list. Id is optional and
	 * becomes 0 when missing. AdId, Status, Sort, Url, Title and Img are required, and an element
	 * missing any of them is left out.
	 */
	public List<DefaultImgad> headdatas(JSONArray data) {
		List<DefaultImgad> list = new ArrayList<DefaultImgad>();
		if (data != null && data.length() > 0) {
			for (int i = 0; i < data.length(); i++) {
				DefaultImgad head = new DefaultImgad();
				JSONObject jsonObj;
				try {
					jsonObj = data.getJSONObject(i);
					head.mId = jsonObj.optInt("Id");
					head.mAdId = jsonObj.getInt("AdId");
					head.mStatus = jsonObj.getInt("Status");
					head.mSort = jsonObj.getInt("Sort");
					head.mUrl = jsonObj.getString("Url");
					head.mTitle = jsonObj.getString("Title");
					head.mImg = jsonObj.getString("Img");
					list.add(head);
				} catch (JSONException e) {
					e.printStackTrace();

				}
			}
		} else {
			return list;
		}
		return list;

	}

	/**
	 * Fills a product detail from one object, keeping the nested parts raw rather than converting
	 * them. getString accepts any non-null value and keeps its text form, so a nested array or
	 * object under a key such as sku arrives as JSON text. The entity is created first and
	 * returned even after a failure, so keys after the first missing one stay unset.
	 */
	public ProductDetailEntity detailFromJson(JSONObject data) {
		ProductDetailEntity detail = new ProductDetailEntity();
		// Logs the whole input at error level on every call. With a null data the log reads null,
		// and the next line throws NullPointerException, which the JSONException catch does not
		// take.
		Log.e("Fromjson", "ProductDetailEntity:  "+ data);
		
		try {
			// item and desc use opt* and become null when absent; every other key here is
			// required.
			detail.mItem = data.optJSONObject("item");
			detail.mSku = data.getString("sku");
			detail.mSkuList = data.getString("skuList");
			detail.mVskuList = data.getString("VskuList");
			detail.mDesc = data.optJSONObject("desc");
			detail.mPicList = data.getJSONArray("piclist");
			detail.mSkulist = data.getJSONArray("skulist");
			detail.mColorsizelist = data.getString("colorsizelist");
			detail.mSkupro = data.getJSONArray("skupro");
			detail.mItemColor = data.getString("ItemColor");
			detail.mColorlist = data.getString("Colorlist");
			detail.mSpeclist = data.getString("Speclist");
			detail.mCategoryList = data.getString("CategoryList");
			detail.mBrandList = data.getString("BrandList");

		} catch (JSONException e1) {
			e1.printStackTrace();
		}

		return detail;
	}

	/**
	 * Reads only the first element of the array and ignores the rest. An empty array makes
	 * getJSONObject(0) throw, which is caught, so the result is an unfilled Skulist; a null arr
	 * throws NullPointerException to the caller. Price stays a double here, unlike the float
	 * prices in proitemfromjson.
	 */
	public Skulist getSku(JSONArray arr) {
		Skulist sku = new Skulist();
		try {
			JSONObject jsonobj = arr.getJSONObject(0);
			sku.mPic = jsonobj.getString("Pic");
			sku.mUrl = jsonobj.getString("Url");
			sku.mTitle = jsonobj.getString("Title");
			sku.mOrderQty = jsonobj.getString("OrderQty");
			sku.mTotalQty = jsonobj.getString("TotalQty");
			sku.mSkuName = jsonobj.getString("SkuName");
			sku.mSkuId = jsonobj.getInt("SkuId");
			sku.mItemId = jsonobj.getInt("ItemId");
			sku.mSpuId = jsonobj.getInt("SpuId");
			sku.mPrice = jsonobj.getDouble("Price");
			sku.mCreated = jsonobj.getString("Created");
			sku.mModified = jsonobj.getString("Modified");
			sku.mIsSale = jsonobj.getInt("IsSale");
			sku.mOuterId = jsonobj.getString("OuterId");
			sku.mBarCode = jsonobj.getString("BarCode");
			sku.mSort = jsonobj.getInt("Sort");
			sku.mIsStop = jsonobj.getInt("IsStop");
			sku.mColorCode = jsonobj.getInt("ColorCode");
			sku.mColorName = jsonobj.getString("ColorName");
			sku.mSpecCode = jsonobj.getInt("SpecCode");
			sku.mSpecName = jsonobj.getString("SpecName");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return sku;
	}

	/**
	 * Requires a non-null array, because data.length() is called without a check. An element that
	 * is not an object, or that lacks any of the ten keys, is skipped; the rest keep their order.
	 */
	public List<ProductDetailHeadPic> detailPicdata(JSONArray data) {
		List<ProductDetailHeadPic> list = new ArrayList<ProductDetailHeadPic>();
		for (int i = 0; i < data.length(); i++) {
			try {
				JSONObject jsonobj = data.getJSONObject(i);
				ProductDetailHeadPic pic = new ProductDetailHeadPic();
				pic.mId = jsonobj.getInt("Id");
				pic.mItemId = jsonobj.getInt("ItemId");
				pic.mSort = jsonobj.getInt("Sort");
				pic.mUrl = jsonobj.getString("Url");
				pic.mPid = jsonobj.getInt("Pid");
				pic.mSkuId = jsonobj.getInt("SkuId");
				pic.mCreateTime = jsonobj.getString("CreateTime");
				pic.mModifyTime = jsonobj.getString("ModifyTime");
				pic.mIsMain = jsonobj.getInt("IsMain");
				pic.mColorCode = jsonobj.getInt("ColorCode");
				list.add(pic);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Same shape as detailPicdata: the input must be non-null and bad elements are skipped. The
	 * type key is the lowercase showtype, and only Vid_Name may be absent.
	 */
	public List<ProDesc> prodescFromJson(JSONArray data) {
		List<ProDesc> list = new ArrayList<ProDesc>();
		for (int i = 0; i < data.length(); i++) {
			try {
				ProDesc desc = new ProDesc();
				JSONObject obj = data.getJSONObject(i);
				desc.mShowtype = obj.getInt("showtype");
				desc.mVid_Name = obj.optString("Vid_Name");
				desc.mAttrName = obj.getString("AttrName");
				desc.mSort = obj.getInt("Sort");
				list.add(desc);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;

	}

	/**
	 * A null data returns a CartData with no fields set rather than null. CartType is optional and
	 * reads 0 when missing. CartItems is kept as the raw array, which cartItemFromJson can turn
	 * into CartItem objects. A missing key stops the rest; for example, a missing CusCode leaves
	 * CartCount and every amount and date unset.
	 */
	public CartData cartDataFromJson(JSONObject data){
		CartData cart = new CartData();
		if (data != null) {
			JSONObject jsonobj = data;
			try {
				cart.mCartType = jsonobj.optInt("CartType");
				cart.mCartItems = jsonobj.getJSONArray("CartItems");
				cart.mDisPromtoes = jsonobj.getString("DisPromtoes");
				cart.mGiftPromtoes = jsonobj.getString("GiftPromtoes");
				cart.mModOrderCode = jsonobj.getString("ModOrderCode");
				cart.mCusCode = jsonobj.getInt("CusCode");
				cart.mCartCount = jsonobj.getInt("CartCount");
				cart.mTotalAmount = jsonobj.getDouble("TotalAmount");
				cart.mFeeAmount = jsonobj.getDouble("FeeAmount");
				cart.mProductDisAmount = jsonobj.getDouble("ProductDisAmount");
				cart.mGiftDisAmount = jsonobj.getDouble("GiftDisAmount");
				cart.mDisAmount = jsonobj.getDouble("DisAmount");
				cart.mRealAmount = jsonobj.getDouble("RealAmount");
				cart.mOrderAmount = jsonobj.getDouble("OrderAmount");
				cart.mSumAmount = jsonobj.getDouble("SumAmount");
				cart.mCouponDisAmount = jsonobj.getDouble("CouponDisAmount");
				cart.mGradeDisAmount = jsonobj.getDouble("GradeDisAmount");
				cart.mPromotionDisAmount = jsonobj.getDouble(
						"PromotionDisAmount");
				cart.mModifyTime = jsonobj.getString("ModifyTime");
				cart.mCreateTime = jsonobj.getString("CreateTime");
				cart.mBuyDate = jsonobj.getString("BuyDate");
				cart.mEndDate = jsonobj.getString("EndDate");
				cart.mOrderTime = jsonobj.getString("OrderTime");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return cart;
		
	}

	/**
	 * Converts cart lines; null or empty input returns an empty ArrayList. Every key is required,
	 * so a line lacking any one of them, such as SkuSpec, is dropped from the list rather than
	 * added half filled.
	 */
	public ArrayList<CartItem> cartItemFromJson(JSONArray jsonarr){
		ArrayList<CartItem> list = new ArrayList<CartItem>();
		if (jsonarr != null && jsonarr.length() > 0) {
			for (int i = 0; i < jsonarr.length(); i++) {
				try {
					JSONObject jsonobj = jsonarr.getJSONObject(i);
					CartItem item = new CartItem();
					item.mItemId = jsonobj.getInt("ItemId");
					item.mSkuId = jsonobj.getInt("SkuId");
					item.mQty = jsonobj.getInt("Qty");
					item.mProItemId = jsonobj.getString("ProItemId");
					item.mModType = jsonobj.getInt("ModType");
					item.mTitle = jsonobj.getString("Title");
					item.mSellProps = jsonobj.getString("SellProps");
					item.mPicUrl = jsonobj.getString("PicUrl");
					item.mPrice = jsonobj.getDouble("Price");
					item.mMarketPrice = jsonobj.getDouble("MarketPrice");
					item.mDisPrice = jsonobj.getDouble("DisPrice");
					item.mSalePrice = jsonobj.getDouble("SalePrice");
					item.mAmount = jsonobj.getDouble("Amount");
					item.mIsGift = jsonobj.getInt("IsGift");
					item.mIsLq = jsonobj.getInt("IsLq");
					item.mIsMustReturn = jsonobj.getInt("IsMustReturn");
					item.mIsCanReturn = jsonobj.getInt("IsCanReturn");
					item.mRemark = jsonobj.getString("Remark");
					item.mColorName = jsonobj.getString("ColorName");
					item.mSpecName = jsonobj.getString("SpecName");
					item.mSkuSpec = jsonobj.getString("SkuSpec");
					list.add(item);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}else{
			return list;
		}
		return list;
		
	}

	/**
	 * Converts records of Id, ItemId, CusCode and CreateTime. Null or empty input yields an empty
	 * list, and a record missing any key is dropped.
	 */
	public List<MyProduct> getMyProduct(JSONArray jsonarr){
		List<MyProduct> list = new ArrayList<MyProduct>();
		if (jsonarr != null&&jsonarr.length()>0) {
			for (int i = 0; i < jsonarr.length(); i++) {
				try {
					MyProduct myproduct = new MyProduct();
					JSONObject jsonobj = jsonarr.getJSONObject(i);
					myproduct.mId = jsonobj.getInt("Id");
					myproduct.mItemId = jsonobj.getInt("ItemId");
					myproduct.mCusCode = jsonobj.getInt("CusCode");
					myproduct.mCreateTime = jsonobj.getString("CreateTime");
					list.add(myproduct);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			return list;
		}
		
		return list;
		
	}

	/**
	 * The array must not be null, because its length is read without a check; an empty array gives
	 * an empty list. An entry missing any of the five keys is skipped.
	 */
	public List<AreaInfo> getAreaInfo(JSONArray jsonarr){
		List<AreaInfo> list = new ArrayList<AreaInfo>();
		for (int i = 0; i < jsonarr.length(); i++) {
			try {
				AreaInfo areainfo = new AreaInfo();
				JSONObject jsonobj = jsonarr.getJSONObject(i);
				areainfo.mId = jsonobj.getInt("Id");
				areainfo.mAreaLevel = jsonobj.getInt("AreaLevel");
				areainfo.mName = jsonobj.getString("Name");
				areainfo.mPid = jsonobj.getInt("Pid");
				areainfo.mSort = jsonobj.getInt("Sort");
				list.add(areainfo);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return list;
		
		
	}

	/**
	 * Converts an address array; null or empty input returns an empty list, and an entry missing a
	 * key is dropped. IdCard is required here, whereas getMyAddress does not read it.
	 */
	public List<MyAddress> getAddresslist(JSONArray jsonarr){
		List<MyAddress> list = new ArrayList<MyAddress> ();
		if (jsonarr != null && jsonarr.length() > 0) {
			for (int i = 0; i < jsonarr.length(); i++) {
				MyAddress address = new MyAddress();
				try {
					JSONObject jsonobj = jsonarr.getJSONObject(i);
					address.mId = jsonobj.getInt("Id");
					address.mCusCode = jsonobj.getInt("CusCode");
					address.mAccepterName = jsonobj.getString("AccepterName");
					address.mCountryCode = jsonobj.getString("CountryCode");
					address.mProvinceCode = jsonobj.getString("ProvinceCode");
					address.mCityCode = jsonobj.getString("CityCode");
					address.mDistrictCode = jsonobj.getString("DistrictCode");
					address.mAreaInfo = jsonobj.getString("AreaInfo");
					address.mAddress = jsonobj.getString("Address");
					// PostCode must be numeric. A string value such as "0123" is read as 123, and
					// one containing letters throws, which drops the whole entry.
					address.mPostCode = jsonobj.getInt("PostCode");
					address.mMobile = jsonobj.getString("Mobile");
					address.mIsDefault = jsonobj.getInt("IsDefault");
					address.mPhone = jsonobj.getString("Phone");
					address.mIdCard = jsonobj.getString("IdCard");
					address.mCreateTime = jsonobj.getString("CreateTime");
					address.mIsSelect = jsonobj.getString("IsSelect");
					list.add(address);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}else{
			return list;
		}
		return list;
	}

	/**
	 * Reads one address with the same keys as getAddresslist except IdCard. Any Exception is
	 * caught, so a null data or a missing key returns the MyAddress filled up to that key instead
	 * of throwing.
	 */
	public MyAddress getMyAddress(JSONObject data){
		MyAddress address = new MyAddress();
		 JSONObject jsonobj = data;
		try {
			address.mId = jsonobj.getInt("Id");
			address.mCusCode = jsonobj.getInt("CusCode");
			address.mAccepterName = jsonobj.getString("AccepterName");
			address.mCountryCode = jsonobj.getString("CountryCode");
			address.mProvinceCode = jsonobj.getString("ProvinceCode");
			address.mCityCode = jsonobj.getString("CityCode");
			address.mDistrictCode = jsonobj.getString("DistrictCode");
			address.mAreaInfo = jsonobj.getString("AreaInfo");
			address.mAddress = jsonobj.getString("Address");
			address.mPostCode = jsonobj.getInt("PostCode");
			address.mMobile = jsonobj.getString("Mobile");
			address.mIsDefault = jsonobj.getInt("IsDefault");
			address.mPhone = jsonobj.getString("Phone");
			address.mCreateTime = jsonobj.getString("CreateTime");
			address.mIsSelect = jsonobj.getString("IsSelect");
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return address;
		
	}
	
	/**
	 * Converts account entries; null or empty input returns an empty list, and an entry missing
	 * any of the 24 keys is dropped. The balances and LqAmt are doubles, but MinOrderAmt is read
	 * with getInt, so a value of 99.5 is stored as 99.
	 */
	public ArrayList<Account> getAccount(JSONArray jsonarr){
		ArrayList<Account> list = new ArrayList<Account>();
		if (jsonarr != null && jsonarr.length() > 0) {
			for (int i = 0; i < jsonarr.length(); i++) {
				Account account = new Account();
				try {
					JSONObject jsonobj = jsonarr.getJSONObject(i);
					account.mAcctCode = jsonobj.getInt("AcctCode");
					account.mCusCode = jsonobj.getInt("CusCode");
					account.mAcctBal = jsonobj.getDouble("AcctBal");
					account.mStatus = jsonobj.getInt("Status");
					account.mAcctType = jsonobj.getInt("AcctType");
					account.mStartTime = jsonobj.getString("StartTime");
					account.mEndTime = jsonobj.getString("EndTime");
					account.mUserBal = jsonobj.getDouble("UserBal");
					account.mId = jsonobj.getInt("Id");
					account.mPayTypeCode = jsonobj.getString("PayTypeCode");
					account.mPayTypeName = jsonobj.getString("PayTypeName");
					account.mPayConCode = jsonobj.getInt("PayConCode");
					account.mCreateTime = jsonobj.getString("CreateTime");
					account.mIsStop = jsonobj.getInt("IsStop");
					account.mSort = jsonobj.getInt("Sort");
					account.mRefundSort = jsonobj.getInt("RefundSort");
					account.mCanRtnAcct = jsonobj.getInt("CanRtnAcct");
					account.mIsRtnOlaPay = jsonobj.getInt("IsRtnOlaPay");
					account.mIsLq = jsonobj.getInt("IsLq");
					account.mLqType = jsonobj.getInt("LqType");
					account.mMinOrderAmt = jsonobj.getInt("MinOrderAmt");
					account.mLqAmt = jsonobj.getDouble("LqAmt");
					account.mIsWhole = jsonobj.getInt("IsWhole");
					account.mPayProductType = jsonobj.getInt("PayProductType");
					list.add(account);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
		}else{
			return list;
		}
		return list;
		
	}
	
	/**
	 * The array must be non-null, because its length is read without a check. An element lacking
	 * any of the six keys, or holding a non-numeric OrderCode, is skipped.
	 */
	public List<OrderOpt> getOrderOpt(JSONArray jsonarr){
		List<OrderOpt> list = new ArrayList<OrderOpt> ();
		for (int i = 0; i < jsonarr.length(); i++) {
			OrderOpt opt = new OrderOpt();
			try {
				JSONObject jsonobj = jsonarr.getJSONObject(i);
				opt.mId = jsonobj.getInt("Id");
				opt.mCusCode =jsonobj.getInt("CusCode");
				opt.mOrderCode = jsonobj.getInt("OrderCode");
				opt.mProc_Desc = jsonobj.getString("Proc_Desc");
				opt.mCreateTime = jsonobj.getString("CreateTime");
				opt.mIsWebShow = jsonobj.getInt("IsWebShow");
				list.add(opt);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	
		return list;
	}	
	
	/**
	 * Converts product comments; null or empty input returns an empty list. taglist is required,
	 * so a comment without it is dropped. piclist is optional and stays null when missing; that
	 * raw array can be passed to getCommentPicList.
	 */
	public List<Comment> getCommentListDatas(JSONArray jsonarr){
		List<Comment> list = new ArrayList<Comment>();
		if (jsonarr != null && jsonarr.length() > 0) {
			for (int i = 0; i < jsonarr.length(); i++) {
				Comment com = new Comment();
				try {
					JSONObject jsonobj = jsonarr.getJSONObject(i);
					com.mId = jsonobj.getInt("Id");
					com.mTitle = jsonobj.getString("Title");
					com.mInfo = jsonobj.getString("Info");
					com.mIp = jsonobj.getString("Ip");
					com.mProvince = jsonobj.getString("Province");
					com.mUserName = jsonobj.getString("UserName");
					com.mItemId = jsonobj.getInt("ItemId");
					com.mSpuId = jsonobj.getInt("SpuId");
					com.mCusCode = jsonobj.getString("CusCode");
					com.mIsCheck = jsonobj.getString("IsCheck");
					com.mCreateTime = jsonobj.getString("CreateTime");
					com.mStar = jsonobj.getInt("Star");
					com.mTags = jsonobj.getString("Tags");
					com.mReplyTime = jsonobj.getString("ReplyTime");
					com.mReplyContent = jsonobj.getString("ReplyContent");
					com.mTaglist = jsonobj.getJSONArray("taglist");
					com.mPiclist =  jsonobj.optJSONArray("piclist");
					// Debug output only for the comment whose Id is 660; it does not change the
					// result.
					if (com.mId == 660 && com.mPiclist != null) {
						Log.d("From","***"+com.mPiclist.length());
					}
					list.add(com);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			return list;
		}
	
		return list;
		
	}

	/**
	 * A null jsonarr (a comment without piclist) or an empty array yields an empty list.
	 */
	public List<CommentPicList> getCommentPicList(JSONArray jsonarr){
		List<CommentPicList> list = new ArrayList<CommentPicList>();
		if (jsonarr != null && jsonarr.length()>0) {
			for (int i = 0; i < jsonarr.length(); i++) {
				CommentPicList pic = new CommentPicList();
				try {
					JSONObject jsonobj  = jsonarr.getJSONObject(i);
					pic.mId = jsonobj.getInt("Id");
					pic.mPicUrl = jsonobj.getString("PicUrl");
					pic.mReviewId = jsonobj.getInt("ReviewId");
					// Elements missing Id, PicUrl or ReviewId are skipped, so the list can be
					// shorter than the array.
					list.add(pic);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			return list;
		}
		
		return list;
		
	}

	/**
	 * Converts order lines; null or empty input returns an empty list, and the catch takes any
	 * Exception, so a bad element is simply skipped. Price and RealPrice are narrowed to float,
	 * and ToalAmt uses getInt, so a total of 59.8 is stored as 59.
	 */
	public List<Have_comment> getMyComment(JSONArray jsonarr){
		List<Have_comment> list = new ArrayList<Have_comment>();
		if (jsonarr != null && jsonarr.length() > 0) {
			for (int i = 0; i < jsonarr.length(); i++) {
				Have_comment com = new Have_comment();
				try {
					JSONObject jsonobj = jsonarr.getJSONObject(i);
					com.mTitle = jsonobj.getString("Title");
					com.mSpuId = jsonobj.getInt("SpuId");
					com.mClassId = jsonobj.getInt("ClassId");
					com.mPicUrl = jsonobj.getString("PicUrl");
					com.mOrderSubId = jsonobj.getInt("OrderSubId");
					com.mOrderCode = jsonobj.getInt("OrderCode");
					com.mCusCode = jsonobj.getString("CusCode");
					com.mSkuId = jsonobj.getInt("SkuId");
					com.mItemId = jsonobj.getInt("ItemId");
					com.mQty = jsonobj.getInt("Qty");
					com.mPrice = (float)jsonobj.getDouble("Price");
					com.mRealPrice = (float)jsonobj.getDouble("RealPrice");
					com.mToalAmt = jsonobj.getInt("ToalAmt");
					com.mPlanSendDate = jsonobj.getString("PlanSendDate");
					com.mIsCanReview = jsonobj.getInt("IsCanReview");
					com.mCreateTime = jsonobj.getString("CreateTime");
					list.add(com);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else{
			return list;
		}
		
		return list;
		
	}
	
	/**
	 * A null object returns an empty Version rather than null. Info is optional. A missing Id,
	 * PlatForm, UpType, Version or AppUrl stops the parse and leaves that key and the ones after
	 * it unset.
	 */
	public Version getVersionData(JSONObject jsonobj){
		Version ver = new Version();
		if (jsonobj != null) {
			try {
			ver.mId = jsonobj.getInt("Id");
			ver.mInfo = jsonobj.optString("Info");
			ver.mPlatForm = jsonobj.getString("PlatForm");
			ver.mUpType = jsonobj.getInt("UpType");
			ver.mVersion = jsonobj.getString("Version");
			ver.mAppUrl = jsonobj.getString("AppUrl");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return ver;
		
	}

	/**
	 * Returns null, not a partly filled entity, when a required key is missing or mistyped, so
	 * callers must check the result. A null obj throws NullPointerException, which the
	 * JSONException catch does not take.
	 */
	public CommentDetailEntity getCommentDetail(JSONObject obj){
		CommentDetailEntity detail = new CommentDetailEntity();
		try {
			detail.mCreateTime = obj.getString("CreateTime");
			detail.mCuscode = obj.getString("CusCode");
			detail.mId = obj.getInt("Id");
			detail.mInfo = obj.getString("Info");
			detail.mIp = obj.getString("Ip");
			detail.mIsCheck = obj.getInt("IsCheck");
			detail.mItemId = obj.getInt("ItemId");
			detail.mProvince = obj.getString("Province");
			detail.mReplyContent = obj.getString("ReplyContent");
			detail.mReplyTime = obj.getString("ReplyTime");
			detail.mSpuId = obj.getInt("SpuId");
			detail.mStar = obj.getInt("Star");
			// Piclist and Taglist are optional together. A missing Piclist throws before Taglist
			// is read, so Taglist is then left unset even when present. The keys here are
			// capitalised, unlike piclist and taglist in getCommentListDatas.
			try {
				detail.mPiclist = obj.getJSONArray("Piclist");
				detail.mTaglist = obj.getJSONArray("Taglist");
			} catch (Exception e) {
			}
			detail.mTags = obj.getString("Tags");
			detail.mTitle = obj.getString("Title");
			detail.mUserName = obj.getString("UserName");
		} catch (JSONException e) {
			e.printStackTrace();
			// Discards the partly filled entity, so that a failure reaches the caller as null.
			detail = null;
		}
		return detail;
		
	}
}
