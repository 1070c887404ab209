/*
 * Drives the bind-phone screen: it reads the country code, phone and SMS code from the view,
 * checks them, asks the model to send a code or bind the phone, and turns each JSON reply into
 * toasts and view calls. The constructor registers itself with the view through setPresenter, so
 * the view can call requestVerificationCode and submitBind afterwards. Each request gets its own
 * anonymous Observer whose onNext hands the body to handleResponse, and an "ok" code reply starts
 * the view's countdown. Bind outcomes are also pushed to the static WyGame.sIResultMobileBind
 * callback when one is set.
 */
package com.lorlenix.wygamesdk.login.phone.bind;

import android.text.TextUtils;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observer;

import com.lorlenix.wygamesdk.bean.result.ResultBindPhone.ResultBindPhoneBody;
import com.lorlenix.wygamesdk.bean.result.ResultSmsCode.ResultSmsCodeBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.utils.JsonUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.StreamUtils;

import okhttp3.ResponseBody;

/**
 * @Des 绑定手机
 */
public class BindPhonePresenterImpl implements BindPhoneContract.BindPhonePresenter {
    private BindPhoneContract.BindPhoneModel model;
    private BindPhoneContract.BindPhoneView view;

    public BindPhonePresenterImpl(BindPhoneContract.BindPhoneView view, BindPhoneContract.BindPhoneModel model) {
        this.view = view;
        this.model = model;
        // Hands this presenter to the view, so creating the object is all that is needed to wire
        // the two together.
        view.setPresenter(this);
    }

    @Override
    public void requestVerificationCode() {
        String countryCode = view.getCountryCode();
        String fullPhone = view.getFullPhone();
        // Format checking runs only when both values are non-empty; if either is empty the request
        // is still sent without checking.
        if (!TextUtils.isEmpty(countryCode) && !TextUtils.isEmpty(fullPhone)) {
            if (!ResourceUtils.isPhoneNumberValid(fullPhone, countryCode)) {
                view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("please_enter_the_correct_phone_number", "string")));
                return;
            }
        }
        model.sendVerificationCode(countryCode, fullPhone, new Observer<ResponseBody>() {
            // Not part of Observer; onNext calls it. Any exception while reading or parsing the
            // body, including a null status failing on equals, falls to the catch and shows the
            // generic send error toast.
            public void handleResponse(ResponseBody responseBody) {
                try {
                    ResultSmsCodeBody resultSmsCodeBean = JsonUtils.fromJson(StreamUtils.readString(responseBody), ResultSmsCodeBody.class);
                    if (resultSmsCodeBean != null) {
                        String status = resultSmsCodeBean.getStatus();
                        if (status.equals("ok")) {
                            // The countdown starts only on an "ok" status, so a rejected request
                            // leaves the send button usable.
                            view.startCountDown();
                            view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("verification_code_sent", "string")));
                        } else {
                            LogUtils.logError(resultSmsCodeBean.getErrmsg());
                            view.showToast(resultSmsCodeBean.getErrmsg());
                        }
                    } else {
                        view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("verification_code_send_error", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("verification_code_send_error", "string")));
                }
            }

            @Override
            public void onComplete() {
            }

            // Transport errors on this request show the generic send error toast.
            @Override
            public void onError(Throwable e) {
                view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("verification_code_send_error", "string")));
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                handleResponse(responseBody);
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    @Override
    public void submitBind(String countryCode, String uid) {
        String fullPhone = view.getFullPhone();
        // Validation uses the view's current country code, while the request below sends the
        // countryCode argument.
        if (!ResourceUtils.isPhoneNumberValid(fullPhone, view.getCountryCode())) {
            view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("please_enter_the_correct_phone_number", "string")));
            return;
        }
        // Checked after the phone, so an invalid phone is reported before a missing code; only
        // emptiness is tested here.
        String smsCode = view.getSmsCode();
        if (TextUtils.isEmpty(smsCode)) {
            view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("please_enter_verification_code", "string")));
            return;
        }

        model.bindPhone(countryCode, fullPhone, smsCode, uid, new Observer<ResponseBody>() {
            public void handleResponse(ResponseBody responseBody) {
                try {
                    // The body is read as a string and mapped onto ResultBindPhoneBody; a null
                    // result takes the bind_phone_faild branch.
                    ResultBindPhoneBody bindPhoneBean = JsonUtils.fromJson(StreamUtils.readString(responseBody), ResultBindPhoneBody.class);
                    if (bindPhoneBean != null) {
                        String status = bindPhoneBean.getStatus();
                        // On "ok" the toast, the view's onBindSuccess and the game callback all
                        // run, in that order.
                        if (status.equals("ok")) {
                            view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("bind_phone_succcess", "string")));
                            view.onBindSuccess();
                            if(WyGame.sIResultMobileBind != null){
                                WyGame.sIResultMobileBind.onSuccess(ResourceUtils.getString(ResourceUtils.getResourceId("bind_phone_succcess", "string")));
                            }
                        } else {
                            LogUtils.logError(bindPhoneBean.getErrmsg());
                            view.showToast(bindPhoneBean.getErrmsg());
                            if(WyGame.sIResultMobileBind != null){
                                WyGame.sIResultMobileBind.onFail(bindPhoneBean.getErrmsg());
                            }
                        }
                    } else {
                        view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("bind_phone_faild", "string")));
                        if(WyGame.sIResultMobileBind != null){
                            WyGame.sIResultMobileBind.onFail(ResourceUtils.getString(ResourceUtils.getResourceId("bind_phone_faild", "string")));
                        }
                    }
                } catch (Exception e) {
                    // Parse failures show the verification_code_error toast but report the
                    // bind_phone_faild text to the game callback.
                    e.printStackTrace();
                    view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("verification_code_error", "string")));
                    if(WyGame.sIResultMobileBind != null){
                        WyGame.sIResultMobileBind.onFail(ResourceUtils.getString(ResourceUtils.getResourceId("bind_phone_faild", "string")));
                    }
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(Throwable e) {
                // Transport errors show a toast only; the game callback is called just from the
                // parsed-response paths above.
                view.showToast(ResourceUtils.getString(ResourceUtils.getResourceId("bind_phone_faild", "string")));
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                handleResponse(responseBody);
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * Empty: this presenter loads nothing on start.
     */
    @Override
    public void start() {

    }
}
