/*
 * Runs a Google sign-in for the SDK and hands the result to the server login. onCreate checks the
 * static clientID, then init builds sign-in options that ask for email, account ID and an ID token
 * for that client, wraps them in an auto-managed GoogleApiClient and calls signIn. signIn launches
 * the sign-in screen under GOOGLE_DEFAULT_GAMES_SIGN_IN and shows a progress dialog.
 * onActivityResult passes the account ID and ID token to FusionUtil.fusionLogin on success, or
 * reports failure through SdkMainController.loginCallback, and finishes the activity either way.
 * The static gso is also read by showGoogleLogout, which signs out from any activity.
 */
package com.lorlenix.wygamesdk.fusion;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

/**
 * <pre>
 * desc   : 混合模式登录
 *
 * </pre>
 */
public class GoogleLoginActivity extends FragmentActivity {

    public static GoogleSignInOptions gso;
    public static GoogleSignInClient googleSignInClient;
    /**
     * Read once, when the class is initialised, so a client ID set on FusionUtil later is not seen
     * by this field.
     */
    public static String clientID = FusionUtil.getInstance().googleClientId;
    public GoogleApiClient mGoogleApiClient;
    /**
     * Static, so startWaiting can dismiss a dialog still showing before it replaces the reference
     * with a new one.
     */
    public static ProgressDialog mAutoLoginWaitingDlg;
    public static int GOOGLE_SIGNIN = 1001;
    public static int GOOGLE_DEFAULT_GAMES_SIGN_IN = 1002;
    public static int ACTIVITY_RESULT_PAUCHASE = 10001;
    public int RequestCode = 10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getId("wy_activity_login", "layout"));
        // With no client ID, no sign-in starts: the login fails and the activity finishes.
        if (!TextUtils.isEmpty(clientID)) {
            init();
        } else {
            if (SdkMainController.loginCallback != null) {
                SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
            }
            finish();
        }
    }

    private void init() {
        // The ID token is requested for clientID, so the token passed to fusionLogin in
        // onActivityResult is issued for that same client.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail() // 请求用户的电子邮件地址
                .requestId()
                .requestIdToken(clientID)
                .build();
        // enableAutoManage ties connect and disconnect to this activity's lifecycle; a connection
        // failure is only logged, and signIn still runs right after build.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                //使用该命令连接后，不需要手动断开！
                .enableAutoManage(this, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Log.e("DDDD", "Login failed");
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        signIn();
    }

    // 选择登录方式
    public void signIn() {
        // The dialog is shown only after the sign-in screen is launched; onActivityResult
        // dismisses it whatever the outcome.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, GOOGLE_DEFAULT_GAMES_SIGN_IN);
        startWaiting();
    }

    // 注销
    public static void showGoogleLogout(Activity activity) {
        // Uses the static gso built in init(), or the default options when no sign-in setup has
        // run in this process.
        googleSignInClient = GoogleSignIn.getClient(activity, gso != null ? gso : GoogleSignInOptions.DEFAULT_SIGN_IN);
        // The completion listener is empty, so the caller gets no signal whether sign-out
        // finished.
        googleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
            @Override
            public void onComplete(Task<Void> task) {

            }
        });
    }

    //显示等待
    private void startWaiting() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // stopWaiting posts through runOnUiThread, which runs at once when already on the
                // UI thread, so the old dialog is dismissed before the field is overwritten.
                stopWaiting();
                mAutoLoginWaitingDlg = new ProgressDialog(GoogleLoginActivity.this);
                mAutoLoginWaitingDlg.setTitle("Logging...");
                mAutoLoginWaitingDlg.show();
            }
        });
    }

    //跳转隐藏
    private void stopWaiting() {
        runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mAutoLoginWaitingDlg != null && mAutoLoginWaitingDlg.isShowing()) {
                    mAutoLoginWaitingDlg.dismiss();
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the code used by signIn is handled here; any other request code falls straight
        // through to stopWaiting.
        if (requestCode == GOOGLE_DEFAULT_GAMES_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result.isSuccess()) {
                GoogleSignInAccount acct = result.getSignInAccount();
                if (acct != null) {
                    // Result code 2 tells the caller that sign-in succeeded; fusionLogin is called
                    // after finish() is requested, with the account ID and the ID token.
                    setResult(2);
                    finish();
                    FusionUtil.getInstance().fusionLogin(null, "google", "", acct.getId(), acct.getIdToken());
                } else {
                    LogUtils.e("result: google登录失败");
                    if (SdkMainController.loginCallback != null) {
                        SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                    }
                    finish();
                }
            } else {
                LogUtils.e("result: google登录失败");
                if (SdkMainController.loginCallback != null) {
                    SdkMainController.loginCallback.onFail(ResourceUtils.getString(ResourceUtils.getId("login_fail", "string")));
                }
                finish();
            }
        }
        // Runs for every request code, closing the dialog opened in signIn.
        stopWaiting();
    }

}
