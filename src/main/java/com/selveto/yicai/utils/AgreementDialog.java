/*
 * Builds the consent dialog. The layout's text gets two tappable links appended, to the user
 * agreement and the privacy policy. The agree and disagree views close the dialog before calling
 * the listener set on the Builder. A link tap opens H5Act with that link's address as its "URL"
 * extra. Listeners have to be set before create(), which reads the fields once.
 */
package com.selveto.yicai.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.selveto.yicai.H5Act;
import com.selveto.yicai.R;

/**
 * 用户协议与隐私政策弹窗
 */
public class AgreementDialog extends Dialog {

    public AgreementDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private final Context context;
        private OnClickListener positiveButtonClickListener;
        private OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPositiveButton(OnClickListener listener) {
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(OnClickListener listener) {
            this.negativeButtonClickListener = listener;
            return this;
        }

        public AgreementDialog create() {
            final AgreementDialog dialog = new AgreementDialog(context, R.style.Dialog);
            // Inflated with no parent; the dialog takes the layout as its content view further
            // down.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_agreement, null);
            TextView content = layout.findViewById(R.id.tv_content);
            content.append(link("《用户协议》", ServerURL.USER_AGREEMENT));
            content.append("和");
            content.append(link("《隐私政策》", ServerURL.PRIVACY_AGREEMENT));
            // Without LinkMovementMethod the ClickableSpans in the text would not receive taps.
            content.setMovementMethod(LinkMovementMethod.getInstance());
            // Agree passes BUTTON_POSITIVE and disagree passes BUTTON_NEGATIVE as the which
            // argument.
            button(layout.findViewById(R.id.tv_agree), dialog, positiveButtonClickListener, BUTTON_POSITIVE);
            button(layout.findViewById(R.id.tv_disagree), dialog, negativeButtonClickListener, BUTTON_NEGATIVE);
            dialog.setContentView(layout);
            return dialog;
        }

        private void button(View view, Dialog dialog, OnClickListener listener, int which) {
            view.setOnClickListener(v -> {
                // Dismissing comes first, so a null listener leaves the click as a plain close.
                dialog.dismiss();
                if (listener != null) listener.onClick(dialog, which);
            });
        }

        private SpannableString link(String text, String url) {
            SpannableString span = new SpannableString(text);
            // The span covers the whole label, so tapping any character of it opens the page.
            span.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    context.startActivity(new Intent(context, H5Act.class).putExtra("URL", url));
                }
            }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return span;
        }
    }
}
