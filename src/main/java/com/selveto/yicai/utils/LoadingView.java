/*
 * Compound view that inflates a layout holding a progress bar, a status icon and a text label, and
 * switches between a loading state and a success or failure icon; the label text is set on its own
 * and the state methods leave it unchanged.
 */
package com.selveto.yicai.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.selveto.yicai.R;

/**
 * 加载状态视图
 */
public class LoadingView extends LinearLayout {
    private Context context;
    private ProgressBar progressBar;
    private TextView tv;
    private ImageView iv;

    public LoadingView(Context context) {
        this(context, null);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        init();
    }

    private void init() {
        // attachToRoot is true, so the returned view is this layout itself and the lookups below
        // find the inflated children.
        View rootView = LayoutInflater.from(context).inflate(R.layout.loading_view, this, true);

        progressBar = rootView.findViewById(R.id.progressBar);
        tv = findViewById(R.id.tv);
        iv = findViewById(R.id.iv);
    }

    /**
     * 展示加载中
     */
    public void showLoading() {
        // Hides the icon without clearing its image; showSuccess and showFail each set their
        // drawable before making it visible.
        iv.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);
    }

    /**
     * 展示加载成功
     */
    public void showSuccess() {
        iv.setImageResource(R.drawable.load_success);
        iv.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    /**
     * 展示加载失败
     */
    public void showFail() {
        iv.setImageResource(R.drawable.load_fail);
        iv.setVisibility(VISIBLE);
        progressBar.setVisibility(GONE);
    }

    public void setText(String text) {
        tv.setText(text);
    }

    public void setText(int resId) {
        tv.setText(resId);
    }
}
