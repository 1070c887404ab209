/*
 * Keeps one MQTT subscription for the logged-in player and turns incoming messages into UI
 * actions. subscribe stores uid and token, asks the server through RetrofitUtils for broker
 * details, and on an "ok" reply hands the data object to connect. Every client operation (connect,
 * resubscribe, unsub, closeClient) runs on one single-thread executor, so these steps never
 * overlap and run in the order they were queued; client and topic are touched only on that thread.
 * Paho delivers messages on its own thread, and messageArrived reposts them to the main looper
 * before handleMessage touches any view.
 */
package com.lorlenix.wygamesdk.subscribe;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorlenix.wygamesdk.common.SdkMainController;
import com.lorlenix.wygamesdk.config.SdkConfig;
import com.lorlenix.wygamesdk.subscribe.MqttMessage.MqttMessageStyle;
import com.lorlenix.wygamesdk.utils.JsonUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.LoginParamsBuilder;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.StreamUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.ResponseBody;

/**
 * 推送公告（MQTT）：登录后向服务器的 subscribe 接口要到 broker 地址、topic 和账号，用 Eclipse Paho 连接并订阅。
 * 收到的消息（JSON，见 type）在主线程处理：marquee 跑马灯、popup 遮罩网页弹窗、ball 悬浮球通知。
 * 连接、订阅、退订、断开都在同一个后台线程里按顺序执行。
 */
public class WyMqttService implements MqttCallback {
    private static volatile WyMqttService mInstance;
    /**
     * One thread for all broker calls. This keeps them in order, so a disconnect queued after a
     * connect closes the client that connect created.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Runs handleMessage on the main thread and is also used to call subscribe from there.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private MqttClient client;
    private String topic;
    /**
     * Written from the caller's thread by subscribe and disconnect and read on the worker.
     * volatile makes the clearing done in disconnect visible to a connect that is already queued.
     */
    private volatile String uid;
    private volatile String token;

    public static WyMqttService getInstance() {
        if (mInstance == null) {
            synchronized (WyMqttService.class) {
                if (mInstance == null) {
                    mInstance = new WyMqttService();
                }
            }
        }
        return mInstance;
    }

    private WyMqttService() {
    }

    /**
     * 请求订阅信息，成功后连接 broker 并订阅（已有连接先断开）。
     */
    public static void subscribe(String uid, String token) {
        final WyMqttService service = getInstance();
        // Stored before the request so that resubscribe can repeat it later, and so that connect
        // can see a disconnect made during the request (uid becomes null).
        service.uid = uid;
        service.token = token;
        RetrofitUtils.getInstance().subscribe(LoginParamsBuilder.getInstance().buildSubscribeParams(uid, token), new Observer<ResponseBody>() {
            @Override
            public void onNext(ResponseBody body) {
                try {
                    JSONObject reply = new JSONObject(StreamUtils.readString(body));
                    // Any status other than "ok", including a missing one, stops here and leaves
                    // an existing connection as it is.
                    if (!"ok".equals(reply.optString("status"))) {
                        LogUtils.logError("subscribe fail: " + reply.optString("errmsg"));
                        return;
                    }
                    // getJSONObject throws when "data" is missing; the catch below only logs it.
                    service.connect(reply.getJSONObject("data"));
                } catch (Exception e) {
                    LogUtils.logError("subscribe reply error: " + e.getMessage());
                }
            }

            @Override
            public void onError(Throwable e) {
                // The request is not retried here; a later resubscribe without a live connection
                // asks the server again.
                LogUtils.logError("subscribe error: " + e.getMessage());
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onSubscribe(Disposable d) {
            }
        });
    }

    /**
     * host, port and topic are required, because getString and getInt throw when they are missing
     * and the catch only logs. client_id, username and password are optional.
     */
    private void connect(final JSONObject data) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // Closing first keeps at most one client. It also happens when the new connect
                    // then fails, which leaves no client at all.
                    closeClient();
                    if (uid == null) return; // 请求期间已断开（登出）
                    String uri = "tcp://" + data.getString("host") + ":" + data.getInt("port");
                    // Without a client_id, Paho generates a random id. MemoryPersistence keeps
                    // unfinished message state in memory only.
                    MqttClient newClient = new MqttClient(uri, data.optString("client_id", MqttClient.generateClientId()), new MemoryPersistence());
                    MqttConnectOptions options = new MqttConnectOptions();
                    // With a clean session the broker keeps no subscriptions between connections,
                    // so every new connection has to subscribe again.
                    options.setCleanSession(true);
                    // Paho reads both values in seconds: 10 s to connect, and a keep-alive ping
                    // every 60 s.
                    options.setConnectionTimeout(10);
                    options.setKeepAliveInterval(60);
                    if (!TextUtils.isEmpty(data.optString("username"))) options.setUserName(data.optString("username"));
                    if (!TextUtils.isEmpty(data.optString("password"))) options.setPassword(data.optString("password").toCharArray());
                    // The callback is set before connect, so no message or connectionLost event
                    // arriving during setup is missed.
                    newClient.setCallback(WyMqttService.this);
                    newClient.connect(options);
                    // client is assigned only after connect succeeds. A failed connect therefore
                    // leaves client null, and resubscribe then falls back to a new server request.
                    client = newClient;
                    topic = data.getString("topic");
                    // QoS 1 is at-least-once delivery, so the same notice can arrive more than
                    // once.
                    client.subscribe(topic, 1);
                    LogUtils.log("mqtt subscribed " + topic + " at " + uri);
                } catch (Exception e) {
                    LogUtils.logError("mqtt connect error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 回到前台时重新订阅；连接已断开时重新向服务器请求订阅信息。
     */
    public void resubscribe() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // With a live connection, only the topic subscription is renewed.
                    if (client != null && client.isConnected()) {
                        client.subscribe(topic, 1);
                    } else if (SdkConfig.mqttEnabled && !TextUtils.isEmpty(uid)) {
                        // subscribe runs on the main thread, not on the worker; its connect step
                        // is queued back onto the worker later.
                        mainHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                subscribe(uid, token);
                            }
                        });
                    }
                } catch (Exception e) {
                    LogUtils.logError("mqtt resubscribe error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 退到后台时退订（连接保留）。
     */
    public void unsub() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The connection stays open and only the topic is dropped, so resubscribe can
                    // restore it without asking the server again.
                    if (client != null && client.isConnected()) client.unsubscribe(topic);
                } catch (Exception e) {
                    LogUtils.logError("mqtt unsubscribe error: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 登出、退出游戏时断开，并忘记账号，回到前台也不再订阅。
     */
    public void disconnect() {
        // Cleared at once, before the close is queued, so a connect already waiting on the worker
        // finds uid null and returns after closing.
        uid = null;
        token = null;
        worker.execute(new Runnable() {
            @Override
            public void run() {
                closeClient();
            }
        });
    }

    /**
     * Runs only on the worker. client and topic are reset even when disconnect or close throws, so
     * a failed client is never used again.
     */
    private void closeClient() {
        if (client == null) return;
        try {
            if (client.isConnected()) client.disconnect();
            client.close();
        } catch (Exception e) {
            LogUtils.logError("mqtt disconnect error: " + e.getMessage());
        }
        client = null;
        topic = null;
    }

    @Override
    public void connectionLost(Throwable cause) {
        // No reconnect happens here. client stays set but disconnected, so the next resubscribe
        // takes the server-request route.
        LogUtils.logError("mqtt connection lost: " + (cause == null ? "" : cause.getMessage()));
    }

    @Override
    public void messageArrived(String topic, org.eclipse.paho.client.mqttv3.MqttMessage message) {
        final String text = new String(message.getPayload(), StandardCharsets.UTF_8);
        LogUtils.log("mqtt message: " + text);
        // Posted to the main thread because handleMessage adds views and opens popups, which
        // Android allows only on the UI thread.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handleMessage(text);
            }
        });
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    /**
     * 消息为 JSON，type 为 marquee、popup 或 ball。
     */
    static void handleMessage(String text) {
        // Any failure, such as malformed JSON or a style Gson cannot map, is caught and logged, so
        // a bad message never throws into the main loop.
        try {
            JSONObject msg = new JSONObject(text);
            // style is parsed once into MqttMessageStyle for its typed fields; the popup branch
            // reads width and height from the raw JSON instead.
            MqttMessageStyle style = msg.has("style") ? JsonUtils.fromJson(msg.getJSONObject("style").toString(), MqttMessageStyle.class) : null;
            switch (msg.optString("type")) {
                case "marquee":
                    // With these empty defaults, MarqueeFrameView falls back to 14sp, normal
                    // weight and its own default background.
                    String fontWeight = "", fontSize = "", background = "";
                    if (style != null && style.getText() != null) {
                        fontWeight = style.getText().getFontWeight();
                        fontSize = style.getText().getFontSize();
                    }
                    if (style != null && style.getBackground() != null) background = style.getBackground().getColor();
                    SdkMainController.addMarquee(SdkMainController.currentActivity, msg.optString("page_type"), msg.optString("content"),
                            fontWeight, fontSize, background, msg.optString("loop"), msg.optString("do_loop"), msg.optString("direction"),
                            msg.optString("jump"), msg.optString("href"), msg.optString("custom_text"));
                    break;
                case "popup":
                    // Builds a popup-command URL with the string resource as its base and the
                    // message fields as query parameters, which matches the prefix that a marquee
                    // href is checked against.
                    Uri.Builder popup = Uri.parse(ResourceUtils.getString(ResourceUtils.getResId("wy_click_popup_web_view", "string"))).buildUpon()
                            .appendQueryParameter("url", msg.optString("url"))
                            .appendQueryParameter("action", msg.optString("action"));
                    for (String key : new String[]{"shade_close", "close_button", "is_alpha", "close_docker"}) {
                        // optString returns "" for a missing key, so each of these parameters is
                        // always present, possibly empty.
                        popup.appendQueryParameter(key, msg.optString(key));
                    }
                    // width, height and landscape are appended only when the message has a style
                    // object.
                    if (style != null) {
                        popup.appendQueryParameter("width", msg.getJSONObject("style").optString("width"))
                                .appendQueryParameter("height", msg.getJSONObject("style").optString("height"))
                                .appendQueryParameter("landscape", style.getLandscape() == null ? "" : style.getLandscape());
                    }
                    SdkMainController.openPopupUrl(popup.build().toString());
                    break;
                case "ball":
                    SdkMainController.notifyFloatBall(msg.optString("url"), msg.optString("text"));
                    break;
                default:
                    // A missing or unknown type is only logged.
                    LogUtils.logError("mqtt message of unknown type: " + text);
            }
        } catch (Exception e) {
            LogUtils.logError("mqtt message error: " + e.getMessage());
        }
    }
}
