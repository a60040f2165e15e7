/*
 * Dialog that shows a centered LoadingView in its loading state on a transparent window and cannot
 * be dismissed by touching outside it.
 */
package com.selveto.yicai.compose;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.selveto.yicai.utils.LoadingView;

public class LoadingDialog extends Dialog {
    public LoadingDialog(@NonNull Context context) {
        super(context);
        // A ColorDrawable of 0 is fully transparent, so only the loading view shows.
        getWindow().setBackgroundDrawable(new ColorDrawable(0));
        LoadingView loadingView=new LoadingView(context);
        loadingView.showLoading();
        // WRAP_CONTENT with CENTER gravity keeps the view at its own size in the middle.
        FrameLayout.LayoutParams params=new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity=Gravity.CENTER;
        addContentView(loadingView, params);
        setCanceledOnTouchOutside(false);
    }
}
