/*
 * Declares the Retrofit POST endpoints the SDK calls; each returns an RxJava Observable of the raw
 * OkHttp ResponseBody, so the caller's observer reads and parses the reply. Only init has a fixed
 * path. Every other method takes its full address as a @Url argument, which Retrofit uses instead
 * of the base URL. All but serverNotifyCheckOrder also send a sign header with the body.
 */
package com.lorlenix.wygamesdk.request;

import io.reactivex.Observable;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * 服务器接口。init 走 baseUrl 下的 sdk/init,其余接口的完整地址来自初始化返回的配置。
 * 请求头 sign 为 StreamUtils.sign 对请求体的签名。
 */
public interface RequestService {
    /**
     * The relative path is resolved against the base URL given when the Retrofit instance was
     * built, so this call needs no address from the caller.
     */
    @POST("sdk/init")
    Observable<ResponseBody> init(@Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> redirectInit(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> register(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> login(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> bindPhone(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> recoverPwd(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> getVerificationCode(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> createOrder(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> checkOrderState(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    /** 谷歌支付通知:请求体不编码也不签名 */
    @POST
    Observable<ResponseBody> serverNotifyCheckOrder(@Url String url, @Body RequestBody body);

    @POST
    Observable<ResponseBody> realName(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> subscribe(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> fbBind(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> openCloseApp(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> adView(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> sendAplist(@Url String url, @Header("sign") String sign, @Body RequestBody body);

    @POST
    Observable<ResponseBody> sendRoleInfo(@Url String url, @Header("sign") String sign, @Body RequestBody body);
}
