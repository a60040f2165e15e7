/*
 * A Dialog subclass that stretches its window to fill the screen each time it is shown, plus a
 * Builder that inflates one layout holding two button groups. create(isMust) shows either the lone
 * positive view or the group with both positive and negative views, then attaches the stored
 * listeners and message. CheckVersion uses it for update prompts.
 */
package com.selveto.yicai;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CustomDialog extends Dialog {

    public CustomDialog(Context context) {
        super(context);
    }

    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * The window attributes are applied after super.show() on every call, so each showing is
     * centered and full-size.
     */
    public void show() {
        super.show();
        setDialogWindowAttr(this);
    }

    // 设置Dialog的属性
    private void setDialogWindowAttr(Dialog dlg) {
        Window window = dlg.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.FILL_PARENT;
        lp.height = WindowManager.LayoutParams.FILL_PARENT;
        dlg.getWindow().setAttributes(lp);
    }

    /**
     * Helper class for creating a custom dialog
     */
    public static class Builder {

        /**
         * Used to inflate the layout and to resolve string resources.
         */
        private Context context;
        private String message;
        /**
         * Stored listeners are attached only inside create(), so they must be set before it is
         * called.
         */
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog message from resource
         */
        public Builder setMessage(int message) {
            // The resource text is cast to String, so this overload expects plain text without
            // styling spans.
            this.message = (String) context.getText(message);
            return this;
        }

        /**
         * Set the positive button listener
         */
        public Builder setPositiveButton(OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * Set the negative button listener
         */
        public Builder setNegativeButton(OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * Create the custom dialog
         */
        public CustomDialog create(boolean isMust) {
            // Each call inflates a fresh layout and a new dialog, so one Builder can produce
            // several independent dialogs.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // instantiate the dialog with the custom Theme
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);
            View layout = inflater.inflate(R.layout.dialog_normal_layout_1, null);
            dialog.addContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT));

            View positiveTextView = layout.findViewById(R.id.positiveTextView);
            View isNotMustView = layout.findViewById(R.id.isNotMust);
            // Exactly one group is visible: the positive view alone when mandatory, the group
            // containing positiveTextView1 and the negative view otherwise.
            positiveTextView.setVisibility(isMust ? View.VISIBLE : View.GONE);
            isNotMustView.setVisibility(isMust ? View.GONE : View.VISIBLE);

            if (positiveButtonClickListener != null) {
                View view = positiveTextView;
                // In optional mode the listener goes on positiveTextView1 and the dialog is
                // dismissed before the listener runs; a mandatory dialog stays open after the
                // click.
                if(!isMust) view = layout.findViewById(R.id.positiveTextView1);
                view.setOnClickListener(v -> {
                    if(!isMust) dialog.dismiss();
                    positiveButtonClickListener.onClick(dialog, BUTTON_POSITIVE);
                });
            }
            // The negative view always gets a handler: the supplied listener, or else a plain
            // dismiss.
            View neg = layout.findViewById(R.id.negativeTextView);
            if (negativeButtonClickListener != null) {
                neg.setOnClickListener(v -> {
                    negativeButtonClickListener.onClick(dialog, BUTTON_NEGATIVE);
                });
            } else {
                neg.setOnClickListener(v -> {
                    dialog.dismiss();
                });
            }
            // With a null message the layout's own text is left in place.
            if (message != null)
                ((TextView) layout.findViewById(R.id.message)).setText(message);
            dialog.setContentView(layout);
            return dialog;
        }

    }
}
