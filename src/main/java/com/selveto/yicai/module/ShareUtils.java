/*
 * Static helpers that turn JS option objects into share requests for DingTalk and WeChat and
 * report whether each request was handed off. The DingTalk helpers create an API client on every
 * call and build a media message around a web page or a local image file; when sending fails they
 * show a toast. The WeChat helper checks that the image file exists, picks the chat or timeline
 * scene from "type", and tags the request with a timestamped transaction id.
 * checkShareToDingDingValid compares the package name, app id and signing MD5 against fixed values
 * and shows a toast for the first mismatch.
 */
package com.selveto.yicai.module;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory;
import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.android.dingtalk.share.ddsharemodule.message.DDImageMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDMediaMessage;
import com.android.dingtalk.share.ddsharemodule.message.DDWebpageMessage;
import com.android.dingtalk.share.ddsharemodule.message.SendMessageToDD;
import com.android.dingtalk.share.ddsharemodule.plugin.SignatureCheck;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;

public class ShareUtils {

	public static final String APP_ID = "YOUR_DINGTALK_APP_ID";

	public static final String WX_APP_ID = "YOUR_WX_APP_ID";
	private static final String ONLINE_PACKAGE_NAME = "com.selveto.yicai";
	private static final String ONLINE_APP_ID = "YOUR_DINGTALK_APP_ID";
	private static final String ONLINE_SIGNATURE = "54173dc1d046f4742a983206cbc8f1f1";

	private static final String CURRENT_USING_APP_ID = ONLINE_APP_ID;

	/**
	 * Returns true only when the package name, app id and MD5 signature all match; the checks run
	 * in that order, and the first failure returns false.
	 */
	private static boolean checkShareToDingDingValid(Context context) {
		if (!TextUtils.equals(ONLINE_PACKAGE_NAME, context.getPackageName())) {
			Toast.makeText(context, "包名与线上申请的不匹配", Toast.LENGTH_SHORT).show();
			return false;
		}
		if (!TextUtils.equals(CURRENT_USING_APP_ID, ONLINE_APP_ID)) {
			Toast.makeText(context, "APP_ID 与生成的不匹配", Toast.LENGTH_SHORT).show();
			return false;
		}
		// The signature is compared as a string, so its case and format must match
		// ONLINE_SIGNATURE exactly.
		String sig = SignatureCheck.getMD5Signature(context, context.getPackageName());
		boolean checkRet = TextUtils.equals(ONLINE_SIGNATURE, sig);
		if (!checkRet) {
			Toast.makeText(context, "签名与线上生成的不符", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Returns false for a null config; missing keys become null message fields rather than errors.
	 */
	public static final boolean sendWebPageMessage(Context context,JSONObject config) {
		if (config==null) return false;
		String url = config.getString("url");
		String title = config.getString("title");
		String content = config.getString("content");
		String picUrl = config.getString("picUrl");
		IDDShareApi iddShareApi = DDShareApiFactory.createDDShareApi(context, APP_ID, true);

		DDWebpageMessage webMessage = new DDWebpageMessage();
		webMessage.mUrl = url;

		DDMediaMessage mediaMessage = new DDMediaMessage();
		mediaMessage.mMediaObject = webMessage;
		mediaMessage.mTitle = title;
		mediaMessage.mContent = content;
		mediaMessage.mThumbUrl = picUrl;

		SendMessageToDD.Req req = new SendMessageToDD.Req();
		req.mMediaMessage = mediaMessage;
		// This flag is returned to the JS caller as its success value.
		boolean invokeSuccess = iddShareApi.sendReq(req);
		if (!invokeSuccess) {
			Toast.makeText(context, "调起钉钉失败", Toast.LENGTH_SHORT).show();
		}
		return invokeSuccess;
	}

	private static String buildTransaction(final String type) {
		// Example: type "img" at 12345 millis gives "img12345"; a null type gives just "12345".
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * "path" must name an existing file; otherwise a long toast shows the path and false is
	 * returned.
	 */
	public static final boolean sendLocalImage(Context context,JSONObject config) {
		if (config==null) return false;
		String path = config.getString("path");
		IDDShareApi iddShareApi = DDShareApiFactory.createDDShareApi(context, APP_ID, true);
		File file = new File(path);
		if (!file.exists()) {
			String str = "no pic path = " + path;
			Toast.makeText(context, str, Toast.LENGTH_LONG).show();
			return false;
		}
		DDImageMessage imageMessage = new DDImageMessage();
		imageMessage.mImagePath = path;

		DDMediaMessage mediaMessage = new DDMediaMessage();
		mediaMessage.mMediaObject = imageMessage;

		SendMessageToDD.Req req = new SendMessageToDD.Req();
		req.mMediaMessage = mediaMessage;

		boolean invokeSuccess = iddShareApi.sendReq(req);
		if (!invokeSuccess) {
			Toast.makeText(context, "调起钉钉失败", Toast.LENGTH_SHORT).show();
		}
		return invokeSuccess;
	}

	public static final boolean sendWXLocalImage(Context context,JSONObject config) {
		IWXAPI wxApi = WXAPIFactory.createWXAPI(context, WX_APP_ID, false);
		if (config==null) return false;
		String path = config.getString("path");
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		// A missing "type" reads as 0, which selects the chat scene below.
		int type = config.getIntValue("type");
		WXImageObject imageObject = new WXImageObject();
		imageObject.setImagePath(path);

		WXMediaMessage mediaMessage = new WXMediaMessage();
		mediaMessage.mediaObject = imageObject;

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = buildTransaction("img");
		req.message = mediaMessage;
		// 0 sends to a chat session; any other value posts to the timeline.
		req.scene = (type == 0) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;

		wxApi.sendReq(req);
		// Returns true whenever the file exists, whatever sendReq reports.
		return true;
	}




}
