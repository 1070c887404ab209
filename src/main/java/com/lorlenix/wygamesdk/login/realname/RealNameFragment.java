/*
 * Shows a form for a name and an ID number and submits them through RetrofitUtils.realName. A
 * reply with status "ok" closes the login dialog; anything else shows a toast and keeps the form
 * open. The coerce flag from the arguments only hides the close view, because the back key is
 * consumed in every mode by the listener set in onResume.
 */
package com.lorlenix.wygamesdk.login.realname;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.lorlenix.wygamesdk.base.BaseFragment;
import com.lorlenix.wygamesdk.bean.result.ResultPublicBody;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.utils.JsonUtils;
import com.lorlenix.wygamesdk.utils.LoginParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.StreamUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ViewUtils;

import okhttp3.ResponseBody;

/**
 * 实名认证页：姓名和身份证号提交给 RetrofitUtils.realName，成功后关闭登录弹窗。
 * 认证当前登录的账号（SdkConfig.uid）；参数 wy_is_coerce 为 true 时必须完成（没有关闭按钮，返回键无效）。
 */
public class RealNameFragment extends BaseFragment implements View.OnClickListener {

    private EditText nameEt;
    private EditText idNumberEt;
    /**
     * Set once in onCreateView and stays false when there are no arguments.
     */
    private boolean coerce;

    private static String str(String name) {
        return ResourceUtils.getString(ResourceUtils.getResId(name, "string"));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (getArguments() != null) {
            // The bundle key is the value of string resource wy_is_coerce, not the resource name
            // itself.
            coerce = getArguments().getBoolean(str("wy_is_coerce"));
        }
        View view = inflater.inflate(ResourceUtils.getResId("wy_fragment_real_name", "layout"), container, false);
        view.setOnTouchListener(this);
        nameEt = view.findViewById(ResourceUtils.getResId("wy_real_name_et", "id"));
        idNumberEt = view.findViewById(ResourceUtils.getResId("wy_id_number_et", "id"));
        Button submitBtn = view.findViewById(ResourceUtils.getResId("wy_real_name_submit_btn", "id"));
        backView = view.findViewById(ResourceUtils.getResId("wy_real_name_close_tv", "id"));
        // In coerce mode the close view is hidden, which leaves submit as the only way off this
        // page.
        backView.setVisibility(coerce ? View.GONE : View.VISIBLE);
        submitBtn.setOnClickListener(this);
        backView.setOnClickListener(this);
        ViewUtils.applyLayoutStyle(view);
        ViewUtils.applyButtonStyle(submitBtn);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 吞掉返回键，不能跳过实名页
        getView().setFocusableInTouchMode(true);
        // Focus in touch mode is needed so the root view receives key events and the listener
        // below is called.
        getView().requestFocus();
        getView().setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Returning true consumes both the down and up events of back. Other keys return
                // false and pass on.
                return keyCode == KeyEvent.KEYCODE_BACK;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Any click other than submit, here the close view, closes the whole login dialog instead
        // of going back a page.
        if (v.getId() != ResourceUtils.getResId("wy_real_name_submit_btn", "id")) {
            SdkMainController.dismissLoginDialog();
            return;
        }
        String name = nameEt.getText().toString().trim();
        String idNumber = idNumberEt.getText().toString().trim();
        // Both inputs are trimmed first, so whitespace-only fields count as empty and no request
        // is sent.
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(idNumber)) {
            ToastUtils.show(str("wy_real_name_empty"));
            return;
        }
        RetrofitUtils.getInstance().realName(LoginParamsBuilder.getInstance().buildRealNameParams(name, idNumber),
                new Observer<ResponseBody>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(ResponseBody responseBody) {
                        try {
                            ResultPublicBody result = JsonUtils.fromJson(StreamUtils.readString(responseBody), ResultPublicBody.class);
                            // A null parse result shows the generic failure text; a status other
                            // than ok shows the server's errmsg.
                            if (result != null && "ok".equals(result.getStatus())) {
                                ToastUtils.show(str("wy_real_name_success"));
                                SdkMainController.dismissLoginDialog();
                            } else {
                                ToastUtils.show(result != null ? result.getErrmsg() : str("wy_real_name_fail"));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            ToastUtils.show(str("wy_real_name_fail"));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Network errors show the same failure text and leave the form open for
                        // another try.
                        ToastUtils.show(str("wy_real_name_fail"));
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }
}
