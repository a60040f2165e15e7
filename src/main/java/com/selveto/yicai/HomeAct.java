/*
 * Launcher activity that forwards its incoming intent to the real target activity and then closes
 * itself. onCreate parses control data, switches to mini-app mode when asked, and in debug builds
 * copies the orientation from the app manifest into the intent. It then retargets the same intent
 * to a named class, the stream-app activity, or PandoraEntryAct, starts it, and finishes twenty
 * milliseconds later.
 */
package com.selveto.yicai;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;

import io.dcloud.WebAppActivity;
import io.dcloud.common.util.BaseInfo;
import io.dcloud.common.util.IOUtil;
import io.dcloud.common.util.PdrUtil;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;

import org.json.JSONObject;

public class HomeAct extends Activity {

    /** Called when the activity is first created. */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		//初始化数据
		BaseInfo.parseControl();
		//检查是否统一SDK,且含有默认启动appid
		if(SDK.isUniMPSdk && intent.hasExtra("appid")) {
			BaseInfo.sRuntimeMode = SDK.IntegratedMode.MINIAPP;
			BaseInfo.sDefaultBootApp = intent.getStringExtra("appid");
		}
		//开发模式下，重新设置横竖屏方向配置，便于测试
		if(BaseInfo.SyncDebug){
			applyOrientation(intent);
		}
		boolean isStreamApp = false;
		// If reading this extra throws, the activity finishes without starting anything.
		try {
			isStreamApp = intent.getBooleanExtra("is_stream_app", false);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		//获取有此启动参数，进入targetclass指定activity
		if(intent.hasExtra("__start_from_to_class__")) {
			String targetClass = intent.getStringExtra("__start_from_to_class__");
			// The named class is resolved inside this app's package and the routing extra is
			// dropped before forwarding.
			intent.setClassName(getPackageName(),targetClass);
			intent.removeExtra("__start_from_to_class__");
		}else if(isStreamApp){
			intent.setClass(HomeAct.this, WebAppActivity.class);
			intent.putExtra("is_stream_app", true);
		} else {
			//普通启动流程，进入入口Activity
			intent.putExtra("short_cut_class_name", getClass().getName());
			intent.setClass(HomeAct.this, PandoraEntryAct.class);
		}

		startActivity(intent);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 20);
	}

	/**
	 * Builds the manifest path by replacing "files/Pictures" in the external pictures path, e.g.
	 * .../files/Pictures becomes .../apps/<appid>/www/manifest.json. A missing file, empty content
	 * or any exception leaves the intent unchanged.
	 */
	private void applyOrientation(Intent intent) {
		try{
			String filePath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath();
			filePath = filePath.replace("files/Pictures", "apps/" + BaseInfo.sDefaultBootApp + "/www/manifest.json");
			File manifestFile = new File(filePath);
			if (!manifestFile.exists()) {
				return;
			}
			String manifest = IOUtil.readStringFile(filePath);
			if(TextUtils.isEmpty(manifest)) return ;
			JSONObject json = new JSONObject(manifest);
			intent.putExtra("__intetn_orientation__",PdrUtil.getConfigOrientation(json));
		}catch(Exception e){
		}
	}
}
