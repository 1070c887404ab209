/*
 * Validates the two passwords taken from the view, encrypts them, and sends them through the
 * model. The response body is parsed as JSON. On status ok the screen closes to the sidebar, the
 * floating ball is removed, the switch-account listener hears a logout, the stored password is
 * updated, and an account switch runs one second later. Every other outcome only shows a toast.
 */
package com.lorlenix.wygamesdk.login.wyaccount.changepwd;

import android.os.Handler;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import com.lorlenix.wygamesdk.ball.FloatingMagnetView;
import com.lorlenix.wygamesdk.bean.result.ResultChangePwd.ResultChangePwdBody;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.account.AccountDao;
import com.lorlenix.wygamesdk.utils.EncryptUtil;
import com.lorlenix.wygamesdk.utils.JsonUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.StreamUtils;

import okhttp3.ResponseBody;

public class ChangePwdPresenterImpl implements ChangePwdContract.ChangePwdPresenter {
    private ChangePwdContract.ChangePwdModel model;
    private ChangePwdContract.ChangePwdView view;

    public ChangePwdPresenterImpl(ChangePwdContract.ChangePwdView view,
                                  ChangePwdContract.ChangePwdModel model) {
        this.model = model;
        this.view = view;
        // The presenter registers itself with the view in the constructor, so the view's finish
        // click can reach submit as soon as this object exists.
        this.view.setPresenter(this);
    }

    @Override
    public void start() {

    }

    @Override
    public void submit() {
        String oldPwd = view.getOldPwd();
        String newPwd = view.getNewPwd();
        // Both lengths are checked against the pwd_min_length integer resource. With a minimum of
        // 6, a new password "abc12" of length 5 shows the pwd_length toast and returns without
        // sending any request.
        if (newPwd.length() < ResourceUtils.getInteger(ResourceUtils.getResId("pwd_min_length", "integer")) ||
                oldPwd.length() < ResourceUtils.getInteger(ResourceUtils.getResId("pwd_min_length", "integer"))) {
            view.showToast(ResourceUtils.getString(ResourceUtils.getResId("pwd_length", "string")));
            return;
        }

        // Both values are encrypted before they leave the presenter. The encrypted new password is
        // also the value stored locally on success.
        String oldPwdEncrypted = EncryptUtil.encrypt(oldPwd);
        String newPwdEncrypted = EncryptUtil.encrypt(newPwd);
        model.changePwd(oldPwdEncrypted, newPwdEncrypted, new Observer<ResponseBody>() {
            @Override
            public void onError(Throwable e) {
                // Errors reported to the observer share the same failure toast as an unreadable or
                // failed response.
                view.showToast(ResourceUtils.getString(ResourceUtils.getResId("recover_pwd_fail", "string")));
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ResponseBody responseBody) {
                handleResponse(responseBody);
            }

            private void handleResponse(ResponseBody responseBody) {
                try {
                    // The body is read to a string and parsed into ResultChangePwdBody. A null
                    // result falls through to the failure toast below. A null status throws inside
                    // the try and ends in the catch.
                    ResultChangePwdBody bean = JsonUtils.fromJson(StreamUtils.readString(responseBody), ResultChangePwdBody.class);

                    if (bean != null) {

                        // The sidebar is shown before the float ball is removed and before the
                        // logout listener is told. All of these run before the delayed switch.
                        if (bean.getStatus().equals("ok")) {
                            view.showSidebar();
                            FloatingMagnetView.removeFloatBallSidebar();
                            SdkMainController.removeFloatBall();
                            if (WyGame.sSwitchAccountListener != null) {
                                WyGame.sSwitchAccountListener.onLogout();
                            }
                            // The encrypted new password is saved under the current uid so
                            // the stored login matches the server.
                            AccountDao.updatePassword(SdkConfig.uid, newPwdEncrypted);


                            // new Handler() binds to the calling thread's Looper, so this callback
                            // must run on a thread that has one. The account switch runs 1000 ms
                            // later.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    WyGame.switchAccount();
                                }
                            }, 1000);

                        } else {
                            LogUtils.e(bean.getErrmsg());
                            // The server's error message is logged and shown as it is.
                            view.showToast(bean.getErrmsg());
                        }
                    } else {
                        view.showToast(ResourceUtils.getString(ResourceUtils.getResId("recover_pwd_fail", "string")));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e("Exception:" + e);
                    view.showToast(ResourceUtils.getString(ResourceUtils.getResId("recover_pwd_fail", "string")));
                }
            }
        });
    }
}
