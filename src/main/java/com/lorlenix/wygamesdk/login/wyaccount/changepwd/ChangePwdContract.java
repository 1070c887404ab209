/*
 * Declares the roles of the password-change screen. The view supplies both passwords and shows
 * results, the presenter's submit drives the change, and the model sends the passwords with an
 * Observer for the raw response body.
 */
package com.lorlenix.wygamesdk.login.wyaccount.changepwd;

import io.reactivex.Observer;

import com.lorlenix.wygamesdk.base.BasePresenter;
import com.lorlenix.wygamesdk.base.BaseView;

import okhttp3.ResponseBody;

public interface ChangePwdContract {
    interface ChangePwdView extends BaseView<ChangePwdPresenter> {
        void showToast(String message);

        String getOldPwd();
        String getNewPwd();
        void showSidebar();
        void popBack();
    }

    interface ChangePwdPresenter extends BasePresenter {
        void submit();
    }

    interface ChangePwdModel {
        void changePwd(String oldPwd, String newPwd, Observer<ResponseBody> callback);
    }
}
