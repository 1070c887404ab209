/*
 * Drives the first-login screen. Each show method forwards to the matching display method on the
 * view, and getAccountList copies saved accounts from AccountDao into a list. The constructor
 * prepares Facebook login: a cancel or an error is reported as the localized login_fail message to
 * SdkMainController.loginCallback when one is set, and a success goes to handleLoginResult.
 */
package com.lorlenix.wygamesdk.login.first;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.lorlenix.wygamesdk.account.AccountCursor;
import com.lorlenix.wygamesdk.account.AccountDao;
import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首次登录页逻辑
 * */
public class FirstLoginPresenter implements FirstLoginContract.FirstLoginPresenterContract {

    private FirstLoginContract.FirstLoginViewContract view;
    private FirstLoginContract.FirstLoginModelContract model;
    /**
     * Created once per presenter in the constructor. The contract exposes it through
     * getCallbackManager as Object, so callers must cast it back to CallbackManager.
     */
    public CallbackManager callbackManager;

    public FirstLoginPresenter(FirstLoginContract.FirstLoginViewContract view,FirstLoginContract.FirstLoginModelContract model){
        this.view = view;
        this.view.setPresenter(this);
        this.model = model;

        callbackManager = CallbackManager.Factory.create();
        // The handlers are registered on the LoginManager singleton, so results dispatched through
        // this callbackManager reach them.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            @Override
            public void onCancel() {
                LogUtils.log("firstlogin login cancel");
                // The null check keeps a cancel from throwing when no login callback has been
                // installed.
                if (SdkMainController.loginCallback != null) {
                    SdkMainController.loginCallback.onFail(
                            ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                }
            }

            @Override
            public void onError(FacebookException e) {
                LogUtils.log("firstlogin login error");
                //出错
                if (SdkMainController.loginCallback != null) {
                    SdkMainController.loginCallback.onFail(
                            ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                }
            }
        });
    }

    // 处理登录
    private void handleLoginResult(LoginResult loginResult) {
        LogUtils.log("firstlogin login success");
    }

    @Override
    public void start() {

    }

    @Override
    public void showVisitorLogin() {
        view.displayVisitorLogin();
    }

    @Override
    public void showPhoneLogin() {
        view.displayPhoneLogin();
    }

    @Override
    public void showAccountLogin() {
        // Passing true asks the view for the login form rather than the registration form.
        view.displayAccountLogin(true);
    }

    @Override
    public List<AccountInfo> getAccountList() {
        List<AccountInfo> accountList = new ArrayList<>();
        AccountCursor accountCursorWrapper = new AccountCursor(AccountDao.queryAccounts());
        // Rows are copied in cursor order, one AccountInfo per row, until the cursor reports it is
        // past the last row.
        try {
            accountCursorWrapper.moveToFirst();
            while (!accountCursorWrapper.isAfterLast()) {
                accountList.add(accountCursorWrapper.getAccountInfo());
                accountCursorWrapper.moveToNext();
            }
        } finally {
            // Closing in finally releases the cursor even if reading a row throws.
            accountCursorWrapper.close();
        }
        return accountList;
    }

    @Override
    public Object getCallbackManager() {
        return callbackManager;
    }
}
