/*
 * Logs the user in either by phone and password or through WeChat, and both paths end in
 * LoginObserver. The WeChat path spans activities: loginByWechat sends an auth request and this
 * screen goes to the background. Another activity then sets the two static fields, and onResume
 * consumes them once when this screen is shown again. Each request shows a loading dialog, which
 * the observer closes.
 */
package com.lorlaren.decoration.pages.mine.login;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.haopinjia.base.common.utils.ProgressDialogUtil;
import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.UserInfo;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseActivity;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import rx.Observer;

/**
 * 登录：手机号+密码，或微信登录。微信授权结果由 WXEntryActivity 写入 wechatAuthCode / wechatAuthReturned，
 * 回到本页面时在 onResume 中读取，并用授权码向服务器换取登录
 */
public class LoginActivity extends AppBaseActivity implements View.OnClickListener {

    /**
     * 微信授权码，授权失败或取消时为空
     */
    public static String wechatAuthCode = "";
    /**
     * 微信授权页是否已返回
     */
    public static boolean wechatAuthReturned = false;

    private EditText phoneEdit;
    private EditText passwordEdit;
    private IWXAPI wxApi;

    public static void start(Activity activity) {
        activity.startActivity(new Intent(activity, LoginActivity.class));
    }

    @Override
    public String getPageId() {
        return "page_login";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initBackHeadView("登录");
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        passwordEdit = (EditText) findViewById(R.id.et_password);
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_wechat_login).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag and the code are cleared before the request is sent, so a later onResume cannot
        // send the same code a second time.
        if (wechatAuthReturned) {
            wechatAuthReturned = false;
            String code = wechatAuthCode;
            wechatAuthCode = "";
            // An empty code, from a failed or cancelled authorisation, ends the flow silently,
            // with no dialog and no toast.
            if (!TextUtils.isEmpty(code)) {
                ProgressDialogUtil.showLoadingDialog(this, R.string.loading);
                DecorationBiz.getInstance(getApplicationContext()).wechatLogin(code, new LoginObserver());
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_login:
                loginByPhone();
                break;
            case R.id.tv_wechat_login:
                loginByWechat();
                break;
        }
    }

    private void loginByPhone() {
        String phone = phoneEdit.getText().toString().trim();
        // The phone number is trimmed but the password is not, so spaces count as part of the
        // password. A phone field holding only spaces counts as empty.
        String password = passwordEdit.getText().toString();
        if (TextUtils.isEmpty(phone)) {
            ToastView.showAutoDismiss(this, "请输入手机号");
            return;
        }
        if (TextUtils.isEmpty(password)) {
            ToastView.showAutoDismiss(this, "请输入密码");
            return;
        }
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);
        DecorationBiz.getInstance(getApplicationContext()).login(phone, password, new LoginObserver());
    }

    private void loginByWechat() {
        // wxApi is created and registered once, on the first tap. RunTimeConstant.init must have
        // run already, or WECHAT_APP_ID is still null.
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(this, RunTimeConstant.WECHAT_APP_ID, false);
            wxApi.registerApp(RunTimeConstant.WECHAT_APP_ID);
        }
        if (!wxApi.isWXAppInstalled()) {
            ToastView.showAutoDismiss(this, "请先安装微信客户端");
            return;
        }
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "decoration_login";
        // The result does not come back here. It arrives through the static fields and is read in
        // onResume.
        wxApi.sendReq(req);
    }

    /**
     * 登录结果：成功（用户已由 DecorationBiz 保存）则关闭页面，否则提示服务器的描述
     */
    private class LoginObserver implements Observer<BaseResponse<UserInfo>> {
        @Override
        public void onCompleted() {
            // An Rx Observer ends with either onCompleted or onError, so both of them close the
            // dialog.
            ProgressDialogUtil.dismissLoadingDialog();
        }

        @Override
        public void onError(Throwable e) {
            ProgressDialogUtil.dismissLoadingDialog();
            ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
        }

        @Override
        public void onNext(BaseResponse<UserInfo> response) {
            if ("1000".equals(response.getCode())) {
                ToastView.showAutoDismiss(getApplicationContext(), "登录成功");
                // Only the code "1000" closes the screen. The loading dialog is dismissed in
                // onCompleted, not here.
                finish();
            } else {
                ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
            }
        }
    }
}
