/*
 * Shows short text messages as toasts: toast uses the standard toast view, centered vertically for
 * the short duration, while toastV1 inflates a custom layout and shows it for the long duration.
 */
package com.selveto.yicai.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.selveto.yicai.R;

/**
 * Toast
 */
public class Tip {
    public static void toast(Context context, String msg) {
        Toast toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }

    public static void toastV1(Context context, String msg) {
        // Inflated without a parent because the view is handed to the Toast rather than added to a
        // hierarchy.
        View contentView = LayoutInflater.from(context).inflate(R.layout.view_toast_custom, null);
        TextView tvToast = contentView.findViewById(R.id.tvToast);

        tvToast.setText(msg);

        Toast toast = new Toast(context);
        // 垂直居中,y轴向下偏移20
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 20);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(contentView);

        toast.show();
    }
}
