/*
 * Runs the phone login screen for two app types chosen by firstInstallType. It can skip the screen
 * entirely: when a cached user or a start path exists, it calls startMPSYNC after a one-second
 * delay. Text watchers on the phone, SMS and password fields write flags into inputStates.
 * checkBtnEnable combines those flags with lastType and the per-type agreed flag to enable the
 * login button. SMS sending, SMS login, password login and WeChat login all go through one
 * httpReq, and the setType value set before each request picks the branch in its call callback. A
 * successful login caches the returned data under the type's "_USER" key, then either notifies the
 * running uni-app mini program or calls startMPSYNC.
 */
package com.selveto.yicai;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.common.WXResponse;
import com.selveto.yicai.module.WxOauth;
import com.selveto.yicai.utils.ACache;
import com.selveto.yicai.utils.Hash;
import com.selveto.yicai.utils.HttpReq;
import com.selveto.yicai.utils.LiveDataBus;
import com.selveto.yicai.utils.TextWatcher;
import com.selveto.yicai.utils.Tip;
import com.selveto.yicai.utils.Wechat;

import io.dcloud.feature.sdk.DCUniMPSDK;

import java.util.regex.Pattern;

/**
 * Login screen for two app types held in firstInstallType (1 or 2), which indexes Apps, colors and
 * colors2 directly and agreed at firstInstallType - 1.
 */
public class LoginAct extends BaseAct {
    /**
     * Eleven digits starting with 1 and a second digit from 3 to 9; for example, 13812345678
     * matches and 12812345678 does not.
     */
    private static final Pattern CHINA_PHONE = Pattern.compile("^1[3-9][0-9]{9}$");
    /**
     * Eight to thirty word characters or hyphens; the password watcher only tests it once the
     * length reaches 8.
     */
    private static final Pattern PWD = Pattern.compile("^[\\w_-]{8,30}$");

    private EditText etPhone, etPassword, etSms;
    private TextView tvPasswordSmsCode, llTvGf, llTvXf;
    private Button btnLogin, btnPwdLogin;
    private ImageView ivClear, ivPasswordSmsCode;
    private RelativeLayout llSms, llPwd;
    private View llVXf, llVGf;
    private CheckBox cbAgreement;

    /**
     * Indexed by firstInstallType for the active SMS code link color, with index 0 as the inactive
     * gray.
     */
    private final int[] colors = {R.color.colorgray, R.color.colorPrimary, R.color.colorLost};
    /**
     * Tab title colors: index 0 for the unselected tab, and 1 or 2 for the selected type.
     */
    private final int[] colors2 = {R.color.colorgray, R.color.color2b, R.color.color2b};

    /**
     * Index 1 is the SMS flag and index 2 the password flag, so inputStates[lastType] picks the check
     * for the current login mode.
     */
    private final int[] inputStates = {0, 0, 0};//手机，短信，密码

    //    1 短信，2 密码
    private int lastType = 1;

    /**
     * Filled from the WeChat token in loginWx, and passed to BindAct when the server reports no
     * bound user.
     */
    private String openId, unionId;

    /**
     * Consent is kept per type at firstInstallType - 1, so switchApp can restore each type's
     * checkbox state when tabs change.
     */
    private boolean[] agreed = {false, false};

    /**
     * Sixty-second resend countdown that ticks once a second; onDestroy cancels it so onTick stops
     * touching views.
     */
    private final TimeCount timeCount = new TimeCount(60000, 1000);
    /**
     * The type set just before each request comes back in call, so one callback serves SMS sending
     * (1), SMS login (2), password login (3) and WeChat login (4).
     */
    private final HttpReq httpReq = new HttpReq() {
        @Override
        public void errCall(int type, WXResponse webResponse) {
            super.errCall(type, webResponse);
        }

        @Override
        public void call(int type, JSONObject data) {
            switch (type) {
                case 1:
                    // The SMS was sent, so the code link stays locked until the countdown ends.
                    startCount();
                    break;
                case 2:
                case 3:
                    login(data);
                    break;
                case 4:
                    boolean bindUser = data.getBooleanValue("bindUser");
                    if (bindUser) {
                        JSONObject accessToken = data.getJSONObject("accessTokenVO");
                        if (accessToken != null) {
                            int userType = accessToken.getIntValue("userType");
                            // The server's userType 1 maps to app type 2, and any other value maps
                            // to type 1, so the login is cached under the account's own type
                            // rather than the selected tab.
                            firstInstallType = userType == 1 ? 2 : 1;
                        }
                        login(accessToken);
                    } else
                        startActivity(new Intent(getBaseContext(), BindAct.class).putExtra("appType", firstInstallType).putExtra("unionId", unionId).putExtra("openId", openId));
                    break;
            }
        }
    };

    private void login(JSONObject data) {
        // The cached "<appid>_USER" entry is what onCreate, canChoose and the close button test to
        // decide whether a type is logged in.
        String key = Apps[firstInstallType] + "_USER";
        ACache.get(getBaseContext()).put(key, JSONObject.toJSONString(data));

        // If this type's mini program is already running, it only gets a loginChange event and the
        // screen closes; otherwise startMPSYNC is called.
        if (Apps[firstInstallType].equals(DCUniMPSDK.getInstance().getRuningAppid())) {
            try {
                DCUniMPSDK.getInstance().sendUniMPEvent("loginChange", "");
                // finish sits inside the try, so the screen stays open if sending the event
                // throws.
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            startMPSYNC();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_bottom_in, R.anim.slide_bottom_out);
        Intent intent = getIntent();
        // An explicit appType extra wins; otherwise the firstInstall extra is used, defaulting to
        // type 1.
        int appType = intent.getIntExtra("appType", -1);
        if (appType != -1) firstInstallType = appType;
        else firstInstallType = intent.getIntExtra("firstInstall", 1);

        String key = Apps[firstInstallType] + "_USER";
        String user = ACache.get(this).getAsString(key);
        // Falls back to the other type's cached user, so a login of either type is enough to skip
        // this screen.
        if (TextUtils.isEmpty(user)) {
            key = Apps[firstInstallType == 1 ? 2 : 1] + "_USER";
            user = ACache.get(this).getAsString(key);
        }

        String main = intent.getStringExtra("path");
        if (!TextUtils.isEmpty(main)) defaultMain = main;
        // && binds tighter than ||, so the screen is skipped when a cached user exists or when
        // defaultMain is non-empty, including a value set before this activity.
        if (user != null && !"".equals(user) || !TextUtils.isEmpty(defaultMain)) {
            setTheme(R.style.SplashActivityTheme);
            directOpenFlag = 1;//标志跳转
            // On this path the layout, views and listeners are never set up; only the splash theme
            // shows until the delayed startMPSYNC.
            HANDLER.postDelayed(this::startMPSYNC, 1000);//延时
            return;
        }
        setContentView(R.layout.act_login);
        // initView must run before listener and switchApp, because both use the views it binds.
        httpReq.setActivity(this);
        initView();
        listener();
        switchApp();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        timeCount.cancel();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // With no mini program running, type 2 opens if it has a cached user, and type 1
                // opens otherwise.
                String Appid = DCUniMPSDK.getInstance().getRuningAppid();
                if (TextUtils.isEmpty(Appid)) {
                    firstInstallType = 1;
                    Appid = Apps[2] + "_USER";
                    if (!TextUtils.isEmpty(ACache.get(this).getAsString(Appid))) {
                        firstInstallType = 2;
                    }
                    startMPSYNC();
                } else {
                    // When type 2's mini program is running but type 2 has no cached user, control
                    // returns to type 1; every other case simply finishes.
                    if (Apps[2].equals(Appid)) {
                        Appid = Apps[2] + "_USER";
                        if (TextUtils.isEmpty(ACache.get(this).getAsString(Appid))) {
                            firstInstallType = 1;//由2返回1
                            startMPSYNC();
                            return;
                        }
                    }
                    finish();
                }
                break;
            case R.id.iv_clear:
                etPhone.getText().clear();
                // Also drops the phone-valid flag and grays the SMS code link at once.
                inputStates[0] = 0;
                tvPasswordSmsCode.setTextColor(getColor(colors[0]));
                break;
            case R.id.ll_xf:
                // A tab can only be chosen while its type has no cached user, which blocks a
                // second login of the same type.
                if (canChoose(1)) {
                    firstInstallType = 1;
                    switchApp();
                } else
                    Tip.toast(this, "你已登录同类型账号，请勿重复登录");
                break;
            case R.id.ll_gf:
                if (canChoose(2)) {
                    firstInstallType = 2;
                    switchApp();
                } else
                    Tip.toast(this, "你已登录同类型账号，请勿重复登录");
                break;
            case R.id.tv_password_sms_code:
                // Sends only while the phone flag is set; success comes back as type 1 in call,
                // which starts the countdown.
                if (inputStates[0] == 1) {
                    httpReq.setType(1);
                    httpReq.sendSms(etPhone.getText().toString(), 2);
                }
                break;
            case R.id.ll_password_sms_code:
                // The field counts as hidden unless its input type is exactly TYPE_CLASS_TEXT, so
                // each click toggles plain and password text and swaps the eye icon.
                boolean isShow = etPassword.getInputType() != InputType.TYPE_CLASS_TEXT;
                ivPasswordSmsCode.setBackgroundResource(isShow ? R.drawable.eye_show : R.drawable.eye_cloase);
                etPassword.setInputType(isShow ? InputType.TYPE_CLASS_TEXT : (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD));
                break;
            case R.id.btn_login:
                if (lastType == 1) {
                    httpReq.setType(2);
                    httpReq.smsLogin(etPhone.getText().toString(), etSms.getText().toString());
                } else {
                    httpReq.setType(3);
                    // The password goes through Hash.encrypt before pwdLogin, while the phone is
                    // sent as typed.
                    String pwd = Hash.encrypt(etPassword.getText().toString());
                    httpReq.pwdLogin(etPhone.getText().toString(), pwd);
                }
                break;
            case R.id.btn_pwd_login:
                // Toggles between SMS (1) and password (2) mode; switchLogin then shows the
                // matching input row.
                lastType = lastType == 2 ? 1 : 2;
                switchLogin();
                break;
            case R.id.iv_login_wx:
                // WeChat login ignores the login button state and checks, in order, that the
                // WeChat app is installed and that the current type has consent.
                if (!Wechat.isWeixinAvilible(this)) {
                    Tip.toast(this, "您未安装微信，请使用其他登录方式");
                } else if (!agreed[firstInstallType - 1]) {
                    Tip.toast(this, "您未同意协议，请查看协议并勾选");
                } else loginWx();
                break;
        }
    }

    /**
     * True when no user is cached for the type, meaning that type is not logged in yet.
     */
    private boolean canChoose(int type) {
        String key = Apps[type] + "_USER";
        return TextUtils.isEmpty(ACache.get(this).getAsString(key));
    }

    private void listener() {
        etPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable o) {
                super.afterTextChanged(o);
                int len = o.toString().length();
                ivClear.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
                // Validation happens only at exactly 11 characters, and any other length clears
                // the phone flag. A valid number moves focus to the SMS or password field,
                // depending on lastType.
                if (len == 11) {
                    boolean matches = CHINA_PHONE.matcher(o.toString()).matches();
                    if (matches) {
                        if (lastType == 1)
                            etSms.requestFocus();
                        else etPassword.requestFocus();
                    }
                    inputStates[0] = matches ? 1 : 0;
                    // Example: with type 2 and a valid number the link takes colors[2], while an
                    // invalid number takes colors[0].
                    tvPasswordSmsCode.setTextColor(getColor(matches ? colors[firstInstallType] : colors[0]));
                } else {
                    inputStates[0] = 0;
                    tvPasswordSmsCode.setTextColor(getColor(colors[0]));
                }
                checkBtnEnable();
            }
        });
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable o) {
                super.afterTextChanged(o);
                int len = o.toString().length();
                ivPasswordSmsCode.setVisibility(len > 0 ? View.VISIBLE : View.GONE);
                // A length above 7 means at least 8 characters, the PWD minimum; anything over 30
                // fails the pattern.
                if (len > 7) {
                    boolean matches = PWD.matcher(o.toString()).matches();
                    inputStates[2] = matches ? 1 : 0;
                } else {
                    inputStates[2] = 0;
                }
                checkBtnEnable();
            }
        });
        etSms.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable o) {
                super.afterTextChanged(o);
                int len = o.toString().length();
                // Any six characters count as a complete code; their content is not checked.
                inputStates[1] = len == 6 ? 1 : 0;
                checkBtnEnable();
            }
        });
        etPhone.setOnFocusChangeListener((v, hasFocus) -> {
            // The clear and eye icons show only while their field is focused and non-empty.
            boolean has = hasFocus && etPhone.getText().toString().length() > 0;
            ivClear.setVisibility(has ? View.VISIBLE : View.GONE);
        });
        etPassword.setOnFocusChangeListener((v, hasFocus) -> {
            boolean has = hasFocus && etPassword.getText().toString().length() > 0;
            ivPasswordSmsCode.setVisibility(has ? View.VISIBLE : View.GONE);
        });
        cbAgreement.setOnCheckedChangeListener((v, isSelect) -> {
            // Consent is recorded only for the currently selected type.
            agreed[firstInstallType - 1] = isSelect;
            checkBtnEnable();
        });
    }

    /**
     * The same test the phone watcher applies, used by switchApp to recolor the SMS code link.
     */
    private boolean isPhone() {
        String s = etPhone.getText().toString();
        if (s.length() == 11) {
            return CHINA_PHONE.matcher(s).matches();
        }
        return false;
    }

    private void checkBtnEnable() {
        // Example: password mode (lastType 2) with a valid phone, inputStates[2] == 1 and consent for
        // the current type enables the button.
        btnLogin.setEnabled(inputStates[0] == 1 && inputStates[lastType] == 1 && agreed[firstInstallType - 1]);
    }

    private void switchApp() {
        // Restyles the tabs, underline views, SMS code link and login button for the current type,
        // then rechecks the button and restores that type's consent box.
        llTvXf.setTextColor(getColor(firstInstallType == 1 ? colors2[1] : colors2[0]));
        llTvGf.setTextColor(getColor(firstInstallType == 2 ? colors2[2] : colors2[0]));
        llTvXf.setTextSize(firstInstallType == 1 ? 20 : 16);
        llTvGf.setTextSize(firstInstallType == 2 ? 20 : 16);
        llVXf.setVisibility(firstInstallType == 1 ? View.VISIBLE : View.GONE);
        llVGf.setVisibility(firstInstallType == 2 ? View.VISIBLE : View.GONE);
        // The link stays gray while the countdown keeps it unclickable.
        tvPasswordSmsCode.setTextColor(getColor(isPhone() && tvPasswordSmsCode.isClickable() ? colors[firstInstallType] : colors[0]));
        btnLogin.setBackground(getDrawable(firstInstallType == 1 ? R.drawable.btn_xf_confirm_bg : R.drawable.btn_gf_confirm_bg));
        checkBtnEnable();
        // The source mirrors the type (type 1 sends 2, type 2 sends 1), the same mapping call uses
        // for userType.
        httpReq.setSource(firstInstallType == 1 ? 2 : 1);
        // setChecked fires the checkbox listener only when the state changes, and that listener
        // writes the same agreed entry back.
        cbAgreement.setChecked(agreed[firstInstallType - 1]);
    }

    private void switchLogin() {
        // The toggle button names the other mode: SMS mode offers password login, and password
        // mode offers code login.
        btnPwdLogin.setText(lastType == 1 ? "密码登录" : "验证码登录");
        llSms.setVisibility(lastType == 1 ? View.VISIBLE : View.GONE);
        llPwd.setVisibility(lastType == 2 ? View.VISIBLE : View.GONE);
        // The SMS code link is hidden in password mode.
        tvPasswordSmsCode.setVisibility(lastType == 1 ? View.VISIBLE : View.GONE);
    }

    private void initView() {
        llTvXf = findViewById(R.id.ll_tv_xf);
        llVXf = findViewById(R.id.ll_v_xf);
        cbAgreement = findViewById(R.id.cb_agreement);
        llTvGf = findViewById(R.id.ll_tv_gf);
        llVGf = findViewById(R.id.ll_v_gf);
        etPhone = findViewById(R.id.et_phone);
        ivClear = findViewById(R.id.iv_clear);
        etPassword = findViewById(R.id.et_password);
        etSms = findViewById(R.id.et_sms_code);
        tvPasswordSmsCode = findViewById(R.id.tv_password_sms_code);
        btnLogin = findViewById(R.id.btn_login);
        btnPwdLogin = findViewById(R.id.btn_pwd_login);
        ivPasswordSmsCode = findViewById(R.id.iv_password_sms_code);
        llSms = findViewById(R.id.rl_sms);
        llPwd = findViewById(R.id.rl_pwd);
        // The agreement links are appended after the checkbox's existing text.
        initAgreement();
    }

    private void initAgreement() {
        cbAgreement.append("《");
        SpannableString spannableString = getSpan("用户协议", "#848898", "https://m.app.example/agreement/agreement-register.html");
        cbAgreement.append(spannableString);
        cbAgreement.append("》和《");
        SpannableString spannableString1 = getSpan("隐私政策", "#848898", "https://m.app.example/agreement/agreement-privacy.html");
        cbAgreement.append(spannableString1);
        cbAgreement.append("》");
        // LinkMovementMethod makes the URLSpans clickable inside the checkbox text.
        cbAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Wraps the whole text in a URLSpan that opens url when tapped, drawn in the given hex color
     * without underline.
     */
    private SpannableString getSpan(final String text, final String color, final String url) {
        SpannableString span = new SpannableString(text);
        span.setSpan(new URLSpan(url) {
            @Override
            public void updateDrawState(TextPaint tp) {
                super.updateDrawState(tp);
                tp.setColor(Color.parseColor(color));
                tp.setUnderlineText(false);
            }
        }, 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return span;
    }

    private void startCount() {
        // Grays and locks the link before the countdown starts; TimeCount.onFinish unlocks it and
        // restores the type color.
        tvPasswordSmsCode.setTextColor(getColor(colors[0]));
        tvPasswordSmsCode.setClickable(false);
        timeCount.start();
    }

    private void loginWx() {
        // Registered before WxOauth starts. It removes itself on the first token, so repeated
        // posts do not log in twice, then sends openid, unionid and access_token as request type
        // 4.
        LiveDataBus.get().with("WXToken", String.class)
                .observe(this, o -> {
                    LiveDataBus.get().with("WXToken", String.class).removeObservers(this);
                    JSONObject data = JSONObject.parseObject(o);
                    // A null parse result sends no request.
                    if (data != null) {
                        openId = data.getString("openid");
                        unionId = data.getString("unionid");
                        String token = data.getString("access_token");
                        httpReq.setType(4);
                        httpReq.wxLogin(openId, unionId, token);
                    }
                });
        new WxOauth().exec(this);
    }

    class TimeCount extends CountDownTimer {
        /**
         * @param millisInFuture    The number of millis in the future from the call
         *                          to {@link #start()} until the countdown is done and {@link #onFinish()}
         *                          is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public TimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds left; for example, 59999 ms displays as 59s because of integer
            // division.
            tvPasswordSmsCode.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            tvPasswordSmsCode.setText("获取验证码");
            tvPasswordSmsCode.setClickable(true);
            // Uses the type current when the countdown ends, so a tab switch during it is
            // reflected.
            tvPasswordSmsCode.setTextColor(getColor(colors[firstInstallType]));
        }
    }
}
