/*
 * Collects a name and phone number, optionally prefilled through start, and submits them as a free
 * design application. submit trims both fields and rejects either one being empty with a prompt.
 * It then sends the request behind a loading dialog. A "1000" reply shows a confirmation and
 * closes the screen; any other reply shows the server's description and keeps the form.
 */
package com.lorlaren.decoration.pages.freeapply;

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
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseActivity;

import rx.Observer;

/**
 * 免费设计申请: 填写姓名和手机号提交
 */
public class NewFreeDesignApplyActivity extends AppBaseActivity {
    private EditText nameEdit;
    private EditText phoneEdit;

    /**
     * @param name  预填的姓名, 可为空
     * @param phone 预填的手机号, 可为空
     */
    public static void start(Activity activity, String name, String phone) {
        Intent intent = new Intent(activity, NewFreeDesignApplyActivity.class);
        intent.putExtra("name", name);
        intent.putExtra("phone", phone);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_free_design_apply);
        initBackHeadView("免费设计");
        nameEdit = (EditText) findViewById(R.id.et_apply_name);
        phoneEdit = (EditText) findViewById(R.id.et_apply_phone);
        // A missing extra gives null, which leaves the field empty.
        nameEdit.setText(getIntent().getStringExtra("name"));
        phoneEdit.setText(getIntent().getStringExtra("phone"));
        findViewById(R.id.btn_apply_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    private void submit() {
        // Because of trimming, input of only spaces counts as empty.
        String name = nameEdit.getText().toString().trim();
        String phone = phoneEdit.getText().toString().trim();
        // The name is checked first, so with both fields empty only the name prompt appears.
        if (TextUtils.isEmpty(name)) {
            ToastView.showAutoDismiss(this, "请输入您的姓名");
            return;
        }
        if (TextUtils.isEmpty(phone)) {
            ToastView.showAutoDismiss(this, "请输入您的手机号");
            return;
        }
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);
        DecorationBiz.getInstance(getApplicationContext()).applyFreeDesign(name, phone, new Observer<BaseResponse<Object>>() {
            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                // Dismissed here as well, because onCompleted is not called after onError.
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse<Object> response) {
                if ("1000".equals(response.getCode())) {
                    ToastView.showAutoDismiss(getApplicationContext(), "申请成功，我们会尽快与您联系");
                    // The screen closes only on success, so after a failure the typed values
                    // remain for another try.
                    finish();
                } else {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            }
        });
    }

    @Override
    public String getPageId() {
        return "page_free_design_apply";
    }
}
