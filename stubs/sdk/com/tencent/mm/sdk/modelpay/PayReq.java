/* Stand-in for the WeChat SDK's payment request (type 5). */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {
	public static final int TYPE = 5;
	public String appId;
	public String partnerId;
	public String prepayId;
	public String packageValue;
	public String nonceStr;
	public String timeStamp;
	public String sign;

	@Override
	public int getType() {
		return TYPE;
	}

	@Override
	public boolean checkArgs() {
		// Only prepayId is checked; the SDK checks every field.
		return prepayId != null && prepayId.length() > 0;
	}
}
