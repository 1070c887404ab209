/*
 * Holds one lazily built Retrofit client and wraps each SDK server call in a method with the same
 * steps: find the endpoint URL, encode the JSON parameter string with StreamUtils.encode, and send
 * those bytes as a JSON body along with their signature. The call runs on the RxJava IO scheduler,
 * and the ResponseBody reaches the caller's Observer on the Android main thread. Most URLs come
 * from SdkConfig constants, falling back to values saved in SpUtils under fixed keys.
 * ResourceUtils must be ready before the first getInstance call, because the constructor reads a
 * string resource.
 */
package com.lorlenix.wygamesdk.utils;

import android.os.Build;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import com.lorlenix.wygamesdk.bean.result.ResultCheckUserPhoneBody;
import com.lorlenix.wygamesdk.bean.result.ResultContent;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.request.RequestService;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitUtils {
    public static final String BASE_URL_INDEX = "base_url_index";
    /**
     * Retrofit rejects a base URL whose path does not end in a slash, which is why each address
     * here keeps its trailing '/'. This one is used only when the host app's wy_server_url string
     * is empty.
     */
    public static final String BASE_URL = "https://api.sdk-main.example/";// /特别注意要加上斜杠
    /**
     * Copied into an ArrayList so the list can grow or shrink at run time; the list from
     * Arrays.asList alone has a fixed size.
     */
    public static List<String> BaseUrlLists = new ArrayList<>(Arrays.asList(
            "https://api.sdk-alpha.example/",// /特别注意要加上斜杠
            "https://api.sdk-beta.example/",// /特别注意要加上斜杠
            "https://node1.sdk-alpha.example/",// /特别注意要加上斜杠
            "https://node2.sdk-alpha.example/",// /特别注意要加上斜杠
            "https://node3.sdk-alpha.example/",// /特别注意要加上斜杠
            "https://node4.sdk-alpha.example/",// /特别注意要加上斜杠
            "https://node5.sdk-alpha.example/",// /特别注意要加上斜杠
            "https://node1.sdk-beta.example/",// /特别注意要加上斜杠
            "https://node2.sdk-beta.example/",// /特别注意要加上斜杠
            "https://node3.sdk-beta.example/",// /特别注意要加上斜杠
            "https://node4.sdk-beta.example/",// /特别注意要加上斜杠
            "https://node5.sdk-beta.example/",// /特别注意要加上斜杠
            "https://node1.sdk-gamma.example/",// /特别注意要加上斜杠
            "https://node2.sdk-gamma.example/",// /特别注意要加上斜杠
            "https://node3.sdk-gamma.example/",// /特别注意要加上斜杠
            "https://node4.sdk-gamma.example/",// /特别注意要加上斜杠
            "https://node5.sdk-gamma.example/"// /特别注意要加上斜杠
    ));
    public static String url = "";
    //构造方法私有化
    private RetrofitUtils() {
        //此处可以配置https请求
        OkHttpClient okhttpClient = new OkHttpClient.Builder()
                .build();
        // Each newBuilder().build() starts from the previous client's settings, so these three
        // steps add up to one client with read, write and connect timeouts of TIME_OUT each.
        okhttpClient = okhttpClient.newBuilder().readTimeout(TIME_OUT, TimeUnit.MILLISECONDS).build();
        okhttpClient = okhttpClient.newBuilder().writeTimeout(TIME_OUT, TimeUnit.MILLISECONDS).build();
        okhttpClient = okhttpClient.newBuilder().connectTimeout(TIME_OUT, TimeUnit.MILLISECONDS).build();

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            okhttpClient.newBuilder()
                    .sslSocketFactory(new TlsSocketFactory(trustAllCert), trustAllCert)
                    .hostnameVerifier(new HostnameVerifier() {
                        @Override
                        public boolean verify(String hostname, SSLSession session) {
                            return true;
                        }
                    }).build();
        }
        // Lenient parsing lets Gson accept slightly malformed JSON, such as unquoted names or
        // single-quoted strings, instead of failing the call.
        Gson gson = new GsonBuilder().setLenient().create();
        // A host-supplied value must also end in '/' for Retrofit to accept it as a base URL.
        String serverUrl = ResourceUtils.getString(ResourceUtils.getResId("wy_server_url", "string"));//宿主设置的服务器地址,为空时用BASE_URL

        // init passes no URL to the service, so its request depends on this base; the other
        // methods hand the service a URL of their own.
        mRetrofit = new Retrofit.Builder()
                .baseUrl(TextUtils.isEmpty(serverUrl) ? BASE_URL : serverUrl)
                .client(okhttpClient.newBuilder().build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        // Every request method below reaches the network through this generated service.
        mService = mRetrofit.create(RequestService.class);
    }

    /**
     * 8000 ms, that is 8 seconds, applied separately to connecting, reading and writing, so one
     * slow call can take longer than 8 seconds in total.
     */
    private static final int TIME_OUT = 8000;
    final X509TrustManager trustAllCert = new X509TrustManager() {
        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) {
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            return new X509Certificate[]{};
        }
    };

    /**
     * Percent-encodes with form rules, so a space becomes '+' and '{' becomes %7B. An
     * UnsupportedEncodingException, which UTF-8 cannot cause on Java, leads to an empty string.
     */
    private String encoderJson(String json) {
        try {
            return URLEncoder.encode(json, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    //volatile 禁止指令重排序
    private static volatile RetrofitUtils sInstance;
    /**
     * Both are set once in the constructor and never reassigned, so every call shares one Retrofit
     * instance and its OkHttp client.
     */
    private RequestService mService;
    private Retrofit mRetrofit;

    //获得单例对象
    public static RetrofitUtils getInstance() {
        // The unlocked first check keeps later calls lock-free; the second check, inside the lock,
        // stops two threads that both saw null from building two clients.
        if (sInstance == null) {
            synchronized (RetrofitUtils.class) {
                if (sInstance == null) {
                    sInstance = new RetrofitUtils();
                }
            }
        }
        return sInstance;
    }

    //地址为空时使用本地保存的地址
    private String getReqUrl(String spKey, String path) {
        // The given path wins whenever it is non-empty; only an empty or null path falls back to
        // the value saved under spKey. For example, an empty SdkConfig.LOGIN with a saved
        // BaseUrlLogin value returns that saved value, and with nothing saved the result is the
        // empty string that callers treat as a missing URL.
        String reqUrl = path;
        if (TextUtils.isEmpty(reqUrl)) {
            if (!TextUtils.isEmpty(SpUtils.getInstance().getString(spKey))) {
                reqUrl = SpUtils.getInstance().getString(spKey);
            } else {
                reqUrl = "";
            }
        }
        return reqUrl;
    }

    //SDK初始化接口
    public void init(String initParams
            , Observer<okhttp3.ResponseBody> callback) {
        //请求参数进行编码
        byte[] postParams = StreamUtils.encode(initParams);
        // The body carries the encoded bytes, not the raw JSON text, and the signature is computed
        // from that same array; both must come from one encode call to match.
        RequestBody initBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams);
        // No endpoint URL is resolved here and there is no empty-URL branch, unlike the methods
        // below.
        mService.init(StreamUtils.sign(postParams), initBody)
                .subscribeOn(Schedulers.io())//请求在IO线程
                .observeOn(AndroidSchedulers.mainThread())//结果在主线程
                .subscribe(callback);//提交订阅

    }

    public void redirectInit(String initParams
            , Observer<okhttp3.ResponseBody> callback) {
        // The redirect endpoint falls back to the value saved under wyRedirectUrl when the config
        // constant is empty.
        String reqUrl = getReqUrl("wyRedirectUrl", SdkConfig.REDIRECT_INIT);
        //请求参数进行编码
        byte[] postParams = StreamUtils.encode(initParams);
        RequestBody initBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.redirectInit(reqUrl, StreamUtils.sign(postParams), initBody)
                    .subscribeOn(Schedulers.io())//请求在IO线程
                    .observeOn(AndroidSchedulers.mainThread())//结果在主线程
                    .subscribe(callback);//提交订阅
        } else {
            // Without a URL only a toast appears; the observer is never subscribed, so it gets
            // neither onNext nor onError.
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_init_parameter_error", "string")));
        }

    }

    /**
     * 注册接口
     *
     * @param registerParams
     * @param callback
     */
    public void register(String registerParams, Observer<ResponseBody> callback) {
        String reqUrl = getReqUrl("BaseUrlRegister", SdkConfig.REGISTER);
        byte[] postParams = StreamUtils.encode(registerParams);
        RequestBody registerBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams);
        // The encoded body and its signature input are built before this check, so an empty URL
        // still costs one encode call.
        if (!TextUtils.isEmpty(reqUrl)) {
            // Same flow as init, chained on one line: request on the IO scheduler, result on the
            // main thread.
            mService.register(reqUrl, StreamUtils.sign(postParams), registerBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_register_fail_parameter_error", "string")));
        }
    }

    /**
     * 登录
     *
     * @param loginParams
     * @param loginType
     * @param callback
     */
    public void login(String loginParams, String loginType, Observer<ResponseBody> callback) {
        String reqUrl = "";
        //0.游客 1.普通账号 3.手机号码 4.token登录逻辑 6.一键登录

        //0.游客 1.普通账号 3.手机号码 4.token登录逻辑，如果判断失败，继续使用账号登录服务器地址
        switch (Integer.valueOf(loginType)) {
            case 0:
                reqUrl = getReqUrl("BaseUrlGuestLogin", SdkConfig.GUEST_LOGIN);
                break;
            case 1:
                reqUrl = getReqUrl("BaseUrlLogin", SdkConfig.LOGIN);
                break;
            case 3:
                reqUrl = getReqUrl("BaseUrlMobileLogin", SdkConfig.MOBILE_LOGIN);
                break;
            case 4:
                reqUrl = getReqUrl("BaseUrlTokenLogin", SdkConfig.TOKEN_LOGIN);
                // Token login falls back to the account login URL: if TOKEN_LOGIN and
                // BaseUrlTokenLogin both resolve to empty, but LOGIN or BaseUrlLogin gives a
                // value, that value is used.
                if (TextUtils.isEmpty(reqUrl) && !TextUtils.isEmpty(getReqUrl("BaseUrlLogin", SdkConfig.LOGIN))) {
                    reqUrl = getReqUrl("BaseUrlLogin", SdkConfig.LOGIN);
                }
                break;
            case 6:
                reqUrl = getReqUrl("BaseUrlOneClickLogin", SdkConfig.ONE_CLICK_LOGIN);
                break;
        }

        byte[] postParams = StreamUtils.encode(loginParams);
        RequestBody loginBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.login(reqUrl, StreamUtils.sign(postParams), loginBody).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_parameter_error", "string")));
        }
    }

    /**
     * 绑定手机号码
     *
     * @param bindMobileParams
     * @param callback
     */
    public void bindPhone(String bindMobileParams, Observer<ResponseBody> callback) {
        String reqUrl = getReqUrl("BaseUrlBindPhone", SdkConfig.BIND_PHONE);
        byte[] postParams = StreamUtils.encode(bindMobileParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.bindPhone(reqUrl, StreamUtils.sign(postParams), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_bind_phone_parameter_error", "string")));
        }

    }

    /**
     * 修改密码
     *
     * @param changePwdParams
     * @param callback
     */
    public void changePwd(String changePwdParams, Observer<ResponseBody> callback) {
        String reqUrl = getReqUrl("BaseUrlChangePassword", SdkConfig.CHANGE_PWD);
        byte[] postParams = StreamUtils.encode(changePwdParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams);
        if (!TextUtils.isEmpty(reqUrl)) {
            // Password change goes through the same service method as recoverPwd below; only the
            // URL, taken from CHANGE_PWD or BaseUrlChangePassword, tells the two apart.
            mService.recoverPwd(reqUrl, StreamUtils.sign(postParams), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_change_pwd_parameter_error", "string")));
        }

    }

    /**
     * 重置密码
     *
     * @param recoverPwdParams
     * @param callback
     */
    public void recoverPwd(String recoverPwdParams, Observer<ResponseBody> callback) {
        String reqUrl = getReqUrl("BaseUrlResetPassword", SdkConfig.RESET_PASSWORD);
        byte[] postParams = StreamUtils.encode(recoverPwdParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.recoverPwd(reqUrl, StreamUtils.sign(postParams), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_reset_pwd_parameter_error", "string")));
        }

    }

    /**
     * 获取验证码
     *
     * @param smsCodeParams
     * @param callback
     */
    public void getVerificationCode(String smsCodeParams, Observer<ResponseBody> callback) {
        String reqUrl = getReqUrl("BaseUrlSmscode", SdkConfig.SMS_CODE);
        byte[] postParams = StreamUtils.encode(smsCodeParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.getVerificationCode(reqUrl, StreamUtils.sign(postParams), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_get_code_parameter_error", "string")));
        }

    }

    /**
     * 创建订单
     *
     * @param createOrderParams
     * @param callback
     */
    public void createOrder(String createOrderParams, Observer<ResponseBody> callback) {
        String reqUrl = getReqUrl("BaseUrlCreateOrder", SdkConfig.CREATE_ORDER);
        byte[] postParams = StreamUtils.encode(createOrderParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.createOrder(reqUrl, StreamUtils.sign(postParams), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_create_order_parameter_error", "string")));
        }

    }

    /**
     * 订单状态检测
     *
     * @param checkOrderParams
     * @param callback
     */
    public void checkOrderState(String checkOrderParams, Observer<ResponseBody> callback) {
        String reqUrl = getReqUrl("BaseUrlCheckOrder", SdkConfig.CHECK_ORDER);
        byte[] postParams = StreamUtils.encode(checkOrderParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.checkOrderState(reqUrl, StreamUtils.sign(postParams), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_check_order_fail_parameter_error", "string")));
        }
    }

    /**
     * 谷歌支付服务器回调接口 服务器地址 给自己
     *
     * @param checkOrderParams
     * @param callback
     */
    public void fusionCheckOrder(String checkOrderParams, Observer<ResponseBody> callback) {
        String reqUrl = getReqUrl("BaseUrlGooglePayNotify", SdkConfig.GOOGLE_PAY_NOTIFY);
        // This call skips StreamUtils: the JSON text is sent as is, encoded as UTF-8 from the
        // media type's charset, and no signature goes with it.
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), checkOrderParams);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.serverNotifyCheckOrder(reqUrl, body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_check_pay_notify_fail_parameter_error", "string")));
        }
    }

    /**
     * 实名制
     *
     * @param realNameParams
     * @param callback
     */
    public void realName(String realNameParams, Observer<ResponseBody> callback) {
        String reqUrl = getReqUrl("BaseUrlRealName", SdkConfig.REAL_NAME);
        byte[] postParams = StreamUtils.encode(realNameParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.realName(reqUrl, StreamUtils.sign(postParams), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            ToastUtils.show(ResourceUtils.getString(ResourceUtils.getIdentifier("wy_real_name_parameter_error", "string")));
        }
    }

    /**
     * 订阅
     *
     * @param subscribeParams
     * @param callback
     */
    public void subscribe(String subscribeParams, Observer<okhttp3.ResponseBody> callback) {
        String reqUrl = getReqUrl("BaseUrlSubscribe", SdkConfig.SUBSCRIBE);

        byte[] postParams = StreamUtils.encode(subscribeParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.subscribe(reqUrl, StreamUtils.sign(postParams), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            // From here on a missing URL is only logged. The user sees no toast, and the observer
            // still gets no event.
            LogUtils.print("subscribe error");
        }
    }

    /**
     * 绑定Facebook账号
     *
     * @param fbBindParams
     * @param callback
     */
    public void fbBind(String fbBindParams, Observer<okhttp3.ResponseBody> callback) {
        String reqUrl = getReqUrl("BaseUrlFbBind", SdkConfig.FB_BIND);
        byte[] postParams = StreamUtils.encode(fbBindParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams);

        if (!TextUtils.isEmpty(reqUrl)) {
            mService.fbBind(reqUrl, StreamUtils.sign(postParams), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            LogUtils.print("fbBind error");
        }
    }

    /**
     * 打开关闭app
     *
     * @param openCloseParams
     * @param callback
     */
    public void openCloseApp(String openCloseParams, Observer<okhttp3.ResponseBody> callback) {
        String reqUrl = getReqUrl("BaseUrlOpenCloseApp", SdkConfig.OPEN_CLOSE_APP);
        byte[] postParams = StreamUtils.encode(openCloseParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.openCloseApp(reqUrl, StreamUtils.sign(postParams), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            LogUtils.print("openClose error");
        }
    }

    /**
     * 广告
     *
     * @param adViewParams
     * @param callback
     */
    public void adView(String adViewParams, Observer<okhttp3.ResponseBody> callback) {
        String reqUrl = getReqUrl("BaseUrlAdView", SdkConfig.AD_VIEW);
        byte[] postParams = StreamUtils.encode(adViewParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.adView(reqUrl, StreamUtils.sign(postParams), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            LogUtils.print("adView error");
        }
    }

    /**
     * 向指定地址上报数据
     */
    public void sendAplist(String sendApsUrl, String sendApsParams, Observer<okhttp3.ResponseBody> callback) {
        // The target URL comes straight from the caller instead of getReqUrl, so there is no
        // saved-value fallback; an empty or null URL is only logged.
        byte[] postParams = StreamUtils.encode(sendApsParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams);
        if (!TextUtils.isEmpty(sendApsUrl)) {
            mService.sendAplist(sendApsUrl, StreamUtils.sign(postParams), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            LogUtils.print("send apl error");
        }
    }

    /**
     * 上报角色信息
     *
     * @param sendRoleInfoParams
     * @param callback
     */
    public void sendRoleInfo(String sendRoleInfoParams, Observer<okhttp3.ResponseBody> callback) {
        String reqUrl = getReqUrl("BaseUrlSendRoleInfo", SdkConfig.SEND_ROLE_INFO);
        byte[] postParams = StreamUtils.encode(sendRoleInfoParams);
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), postParams);
        if (!TextUtils.isEmpty(reqUrl)) {
            mService.sendRoleInfo(reqUrl, StreamUtils.sign(postParams), body).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(callback);
        } else {
            LogUtils.print("上报角色信息参数异常");
        }
    }

    /**
     * 空实现，不发起请求
     *
     * @param userAppsParams
     * @param callback
     */
    public void getUserAppsInfo(String userAppsParams, Observer<ResultContent<JSONObject>> callback) {
    }

    /**
     * 空实现，不发起请求
     *
     * @param resultCheckUserParams
     * @param callback
     */
    public void checkUserPhone(String resultCheckUserParams, Observer<ResultContent<ResultCheckUserPhoneBody>> callback) {
    }

    /**
     * 空实现，不发起请求
     *
     * @param minusMoneyParams
     * @param callback
     */
    public void deductPlatformCurrency(String minusMoneyParams, Observer<ResultContent<JSONObject>> callback) {
    }
}
