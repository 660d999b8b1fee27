/*
 * Shares a web page to WeChat: shareToFriend prompts for network settings when offline, registers
 * the app id and checks that WeChat is installed and supports the API. It then builds a page
 * message with an optional 150x150 thumbnail and sends it. It returns a message text when WeChat
 * is missing and an empty string once the request is handed to the SDK.
 */
package com.dalnovik.mm.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class ShareToWX {
	/**
	 * 微信分享
	 */
	int errcode_cancel=0;
	int errcode_success=1;
	int errcode_deny=2;
	int errcode_unknown=3;
	public ShareToWX(Context context){
		this.mContext = context;
	}
	Context mContext;
	IWXAPI api ;
	String appId = "YOUR_WX_APP_ID";
	String str ;
	int THUMB_SIZE = 150;
	public String shareToFriend(Bitmap bmp ,int res ,String description ,String title,String weburl){
		// This only shows a dialog when offline; sharing continues either way.
		MyUtils.ishaveNetwork(mContext);
		api = WXAPIFactory.createWXAPI(mContext, appId, false);
		api.registerApp(appId);
		String s;
		if(!MyUtils.isWXAppInstalledAndSupported(mContext, api)){
			Log.d("ShareToWX", "微信未安装");
			s="微信未安装";
		}else{
			Log.d("Share", "shareToFriend");
			WXWebpageObject webpage = new WXWebpageObject(); 
			webpage.webpageUrl = weburl; 
			WXMediaMessage msg = new WXMediaMessage();
			msg.mediaObject = webpage;
			msg.description=description;	
			Bitmap bmpbase;
			if(bmp!=null){
				// Shrinks to a 150x150 thumbnail and recycles the caller's bitmap, so the caller
				// must not reuse it. bmpToByteArray recycles the scaled copy, which is the
				// caller's bitmap itself when that already has the size.
				bmpbase = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
				if (bmpbase != bmp) {
					bmp.recycle();
				}
				msg.thumbData = MyUtils.bmpToByteArray(bmpbase, true); 
			}
			msg.title=title;
			SendMessageToWX.Req req = new SendMessageToWX.Req();            
			// The transaction id only needs to differ per request, and the current milliseconds
			// provide that.
			req.transaction = "img"+String.valueOf(System.currentTimeMillis()); 
			req.message = msg ;
			// res 2 targets the timeline scene; any other value keeps the request's default scene.
			if(res==2){
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
		
			api.sendReq(req);
			s="";
		}
		return s;
		
	}
}
