/*
 * Provides the splash view the uni SDK shows while a mini-program starts; BaseAct.startApp passes
 * this class as SplashView.class. getSplashView builds a FrameLayout with a drawable background
 * and a centered loading label. The view is kept in a field so onCloseSplash can remove that same
 * view from the container the SDK passes in.
 */
package com.selveto.yicai;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selveto.yicai.utils.LoadingView;

import io.dcloud.feature.sdk.Interface.IDCUniMPAppSplashView;

public class SplashView implements IDCUniMPAppSplashView {
    /**
     * Set on each getSplashView call, so it holds the most recently built view.
     */
    FrameLayout splashView;
    @Override
    public View getSplashView(Context context, String s) {
        splashView = new FrameLayout(context);
        splashView.setBackground(context.getDrawable(R.drawable.splash));
        LoadingView loadingView=new LoadingView(context);
        loadingView.setText("加载中");
        loadingView.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.CENTER;
        splashView.addView(loadingView,params);
        return splashView;
    }

    @Override
    public void onCloseSplash(ViewGroup viewGroup) {
        // With a null container nothing is removed.
        if(viewGroup!=null){
            viewGroup.removeView(splashView);
        }
    }
}
