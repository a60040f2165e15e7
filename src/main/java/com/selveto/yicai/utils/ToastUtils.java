/*
 * Shows a confirm dialog built from a custom layout, with an optional cancel button, and lets a
 * subclass react to confirmation by overriding callBack. The isShow flag stops a second showDialog
 * on the same instance while a dialog is up; the button handlers and the dismiss listener all
 * clear it.
 */
package com.selveto.yicai.utils;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selveto.yicai.R;

public class ToastUtils {
    private boolean isShow;//判断dialog是否显示

    // 常用类型提示弹窗(有取消确定)
    // 参数1：提示框显示的文本
    // 参数2：确认按钮显示的文本
    // 参数3：取消按钮显示的文本，传""和null显示一个按钮
    // callBack()::positiveTextView的实现
    public void showDialog(Context context, String content, String str1, String str2) {
        if (isShow) {
            return;
        }
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_normal_layout, null);
        TextView positiveTextView = contentView.findViewById(R.id.positiveTextView);
        TextView tvMsg = contentView.findViewById(R.id.tv_msg);
        TextView negativeTextView = contentView.findViewById(R.id.negativeTextView);

        positiveTextView.setText(str1);
        tvMsg.setText(content);

        AlertDialog alertDialog = new AlertDialog.Builder(context, R.style.Dialog).create();

        if (TextUtils.isEmpty(str2)) {
            negativeTextView.setVisibility(View.GONE);
        } else {
            negativeTextView.setText(str2);
        }

        negativeTextView.setOnClickListener(v -> {
            alertDialog.dismiss();
            isShow = false;
        });

        positiveTextView.setOnClickListener(v -> {
            alertDialog.dismiss();
            isShow = false;
            // Runs after the dialog is dismissed and the flag cleared, so it may open another
            // dialog.
            callBack();
        });

        alertDialog.setOnDismissListener(dialog -> isShow = false);
        isShow = true;
        alertDialog.show();
        // Set after show() because AlertDialog installs its own content when first shown, which
        // would replace a view set earlier.
        alertDialog.getWindow().setContentView(contentView);
    }

    public void callBack() {

    }
}
