/*
 * Binds a phone number to the account given by the openId and unionId in the launching intent,
 * using an SMS code. Typing updates inputStates: a valid phone sets slot 0 and a 6-character code
 * sets slot 1, and only both together enable the two bind buttons. Every request first sets a type
 * on the shared httpReq, and its callbacks read that type to tell the SMS reply (1) from the two
 * bind replies (2, 3). A successful bind caches the returned token, then either notifies the
 * running mini-program and closes, or calls startMPSYNC.
 */
package com.selveto.yicai;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.common.WXResponse;
import com.selveto.yicai.utils.ACache;
import com.selveto.yicai.utils.HttpReq;
import com.selveto.yicai.utils.TextWatcher;
import com.selveto.yicai.utils.ToastUtils;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.regex.Pattern;

public class BindAct extends BaseAct {
    /**
     * Exactly 11 digits, a leading 1, then 3-9: 13812345678 matches, 12812345678 does not.
     */
    private final static Pattern CHINA_PHONE = Pattern.compile("^1[3-9][0-9]{9}$");//大陆手机号码11位数，匹配格式：前两位固定格式+后9位任意数
    /**
     * Index 0 is the inactive color; indexes 1 and 2 are picked by firstInstallType for the active
     * SMS link.
     */
    private final int[] AppColors = {R.color.colorgray, R.color.colorPrimary, R.color.colorLost};

    private EditText etPhone;
    private EditText etSms;
    private ImageView ivClear;
    private TextView tvPasswordSmsCode;
    private TextView tvAgreement;
    private Button btnLogin;
    private Button btnLogin1;
    /**
     * Slot 0 is 1 when the phone matches CHINA_PHONE, slot 1 is 1 when the code has 6 characters.
     */
    private final int[] inputStates = {0, 0, 0};

    private String openId;
    private String unionId;

    /**
     * Sixty seconds, ticking each second, while the SMS link stays unclickable.
     */
    private final TimeCount timeCount = new TimeCount(60000, 1000);
    private final HttpReq httpReq = new HttpReq() {
        @Override
        public void errCall(int type, WXResponse response) {
            // Type 1 is the SMS request, so only bind failures are checked for the three server
            // codes below; each shows its own dialog and returns before the default handling.
            if (type != 1) {
                String message = new String(response.originalData);
                if (!TextUtils.isEmpty(message)) {
                    JSONObject js = JSON.parseObject(message);
                    if(js!=null){
                        String code = js.getString("code");
                        if("1021015".equals(code)){
                            showDialog("该手机号已绑定其他微信，请更换要绑定的微信或手机号。", "确定", null);
                            return;
                        } else if("1021008".equals(code)){
                            showDialog("该手机号已认证供应商，和您当前选择不符。", "确定", null);
                            return;
                        }else if("1021009".equals(code)){
                            showDialog("该手机号已认证采购商，和您当前选择不符。", "确定", null);
                            return;
                        }
                    }
                }
            }
            // Any other failure, or a body that is empty or not a JSON object, falls through to
            // the base handler.
            super.errCall(type, response);
        }

        @Override
        public void call(int type, JSONObject obj) {
            if (type == 1) {
                startCount();
            } else if (type == 2 || type == 3) {
                // The left button (type 2) maps to firstInstallType 1 and the right button (type
                // 3) to 2, so the token is cached and the colors follow the chosen side.
                firstInstallType = 2 == type ? 1 : 2;
                login(obj.getJSONObject("accessTokenVO"));
            }
        }

        private void login(JSONObject obj) {
            //保存信息到本地
            String key = Apps[firstInstallType] + "_USER";
            // The cache key is built from Apps[firstInstallType], so each side keeps its own login
            // record.
            ACache.get(getBaseContext()).put(key, JSONObject.toJSONString(obj));

            //所以判断是从哪个首页切过来的
            if (Apps[firstInstallType].equals(DCUniMPSDK.getInstance().getRuningAppid())) {
                try {
                    DCUniMPSDK.getInstance().sendUniMPEvent("loginChange", "");
                    finish();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                startMPSYNC();
        }
    };

    ToastUtils toastUtils = new ToastUtils() {
        @Override
        public void callBack() {
        }
    };

    void showDialog(String msg, String btn, String color) {
        // Posted to the UI thread so the request callbacks can call it.
        runOnUiThread(() -> toastUtils.showDialog(this, msg, btn, color));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_bind);
        httpReq.setActivity(this);
        initView();
        Intent intent = getIntent();
        int appType = intent.getIntExtra("appType", -1);
        openId = intent.getStringExtra("openId");
        unionId = intent.getStringExtra("unionId");
        // An explicit appType extra takes priority; without one, the firstInstall extra is used,
        // defaulting to 1.
        if (appType != -1)
            firstInstallType = appType;
        else
            firstInstallType = intent.getIntExtra("firstInstall", 1);
        listener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer updates the views of a destroyed screen.
        timeCount.cancel();
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_clear:
                etPhone.getText().clear();
                // Resets the phone state and link color at once, matching what the text watcher
                // sets for an empty field.
                inputStates[0] = 0;
                tvPasswordSmsCode.setTextColor(getColor(AppColors[0]));
                break;
            case R.id.tv_password_sms_code:
                // Sends nothing until the phone is valid, and the link is unclickable during the
                // countdown.
                if (inputStates[0] == 1) {
                    httpReq.setType(1);
                    httpReq.sendSms(etPhone.getText().toString(), 5);
                }
                break;
            case R.id.btn_login:
                httpReq.setType(2);
                // Both bind buttons send the same fields and differ only in request type and final
                // argument.
                httpReq.wxBind(etPhone.getText().toString(), etSms.getText().toString(), unionId, openId,"2");
                break;
            case R.id.btn_login_1:
                httpReq.setType(3);
                httpReq.wxBind(etPhone.getText().toString(), etSms.getText().toString(), unionId, openId,"1");
                break;
        }
    }

    private void listener() {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                int size = editable.toString().length();
                ivClear.setVisibility(size > 0 ? View.VISIBLE : View.GONE);
                // Only an 11-character entry is matched against the pattern; any other length
                // clears slot 0 at once.
                if (size == 11) {
                    boolean matches = CHINA_PHONE.matcher(editable.toString()).matches();
                    if (matches)
                        etSms.requestFocus();
                    inputStates[0] = matches ? 1 : 0;
                    // With a valid number, the link takes the active color of the current side.
                    tvPasswordSmsCode.setTextColor(getColor(matches ? AppColors[firstInstallType] : AppColors[0]));
                } else {
                    inputStates[0] = 0;
                    tvPasswordSmsCode.setTextColor(getColor(AppColors[0]));
                }
                checkBtnEnable();

            }
        });
        etSms.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                int size = editable.toString().length();
                // Only the length is checked, so any 6 characters count as a complete code.
                inputStates[1] = size == 6 ? 1 : 0;
                checkBtnEnable();
            }
        });
        // The clear icon shows only while the phone field has focus and holds text.
        etPhone.setOnFocusChangeListener(((view, hasFocus) ->
                ivClear.setVisibility(hasFocus && etPhone.getText().toString().length() > 0 ? View.VISIBLE : View.GONE)));
    }

    private void checkBtnEnable() {
        // Both buttons share one condition, so they are always enabled or disabled together.
        btnLogin.setEnabled(inputStates[0] == 1 && inputStates[1] == 1);
        btnLogin1.setEnabled(inputStates[0] == 1 && inputStates[1] == 1);
    }

    private void initView() {
        etPhone = findViewById(R.id.et_phone);
        ivClear = findViewById(R.id.iv_clear);
        etSms = findViewById(R.id.et_sms_code);
        tvPasswordSmsCode = findViewById(R.id.tv_password_sms_code);

        btnLogin = findViewById(R.id.btn_login);
        btnLogin1 = findViewById(R.id.btn_login_1);
        tvAgreement = findViewById(R.id.tv_agreement);
        initAgreement();
    }

    private void initAgreement() {
        SpannableStringBuilder span1 = new SpannableStringBuilder();
        ForegroundColorSpan fcs = new ForegroundColorSpan(Color.parseColor("#363A3E"));
        span1.append("《用户协议》和");
        span1.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getBaseContext(), H5Act.class).putExtra("URL", "https://m.shop.example/agreement/agreement-register.html"));
            }
        }, 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span1.setSpan(fcs, 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvAgreement.append(span1);

        SpannableStringBuilder span2 = new SpannableStringBuilder();
        ForegroundColorSpan fcs2 = new ForegroundColorSpan(Color.parseColor("#363A3E"));
        span2.append("《隐私政策》");
        span2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getBaseContext(), H5Act.class).putExtra("URL", "https://m.shop.example/agreement/agreement-privacy.html"));
            }
        }, 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span2.setSpan(fcs2, 1, 5, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod, taps on the ClickableSpans would not reach their onClick.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
        tvAgreement.append(span2);
    }

    private void startCount() {
        // The link is grayed and made unclickable before the timer starts, so it cannot fire a
        // second SMS request during the countdown.
        tvPasswordSmsCode.setTextColor(getColor(AppColors[0]));
        tvPasswordSmsCode.setClickable(false);
        timeCount.start();//开始计时
    }

    class TimeCount extends CountDownTimer {
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds left, rounded down: 59400 ms shows "59s".
            tvPasswordSmsCode.setText((millisUntilFinished / 1000) + "s");
        }
        @Override
        public void onFinish() {
            // Restores the link text, clickability and active color so a new code can be
            // requested.
            tvPasswordSmsCode.setText("获取验证码");
            tvPasswordSmsCode.setClickable(true);
            tvPasswordSmsCode.setTextColor(getColor(AppColors[firstInstallType]));
        }
    }
}
