/*
 * Starts sharing and social screens from the given activity: SMS, the system share sheet, and
 * Facebook link or image share, invite and page. The SMS, share sheet and page methods build an
 * Intent and hand it to the private start, which turns a missing handler app into an error toast
 * instead of a crash. The Facebook share and invite go through FacebookHelper and Api, and no
 * state is kept besides the lazily built instance.
 */
package com.lorlenix.wygamesdk.fusion;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.utils.ResourceUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;

/**
 * 分享：系统短信、系统分享面板、Facebook 分享/邀请/粉丝页
 */
public class ShareUtils {
    private static volatile ShareUtils instance;

    public static ShareUtils getInstance() {
        if (instance == null) {
            synchronized (ShareUtils.class) {
                if (instance == null) {
                    instance = new ShareUtils();
                }
            }
        }
        return instance;
    }

    /** 打开系统短信，收件人 phone，正文 content */
    public void sendSms(Activity activity, String phone, String content) {
        // A null phone gives the bare "smsto:" URI, which opens the SMS screen with no recipient
        // filled in.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (phone == null ? "" : phone)));
        intent.putExtra("sms_body", content);
        start(activity, intent);
    }

    /** 系统分享面板（ACTION_SEND 文本），title 作为主题和选择器标题 */
    public void systemShare(Activity activity, String title, String content) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, title);
        send.putExtra(Intent.EXTRA_TEXT, content);
        // Wrapping the intent in a chooser shows the app picker every time rather than a
        // remembered default app.
        start(activity, Intent.createChooser(send, title));
    }

    /**
     * Facebook 分享：有 link 时分享链接（quote 为引言），否则分享 imagePath 的图片；
     * 两者都没有时告诉游戏分享失败。结果经 WyGame.sIResultFbShare 回给游戏。
     */
    public void facebookShare(Activity activity, String link, String quote, String imagePath) {
        // The share stops here only when both link and image are empty. If no share callback is
        // registered, the failure is silent.
        if (TextUtils.isEmpty(link) && TextUtils.isEmpty(imagePath)) {
            if (WyGame.sIResultFbShare != null) {
                WyGame.sIResultFbShare.onFail(ResourceUtils.getString(ResourceUtils.getResId("fb_share_error", "string")));
            }
            return;
        }
        FacebookHelper.showLinkFacebook(activity, quote, link, imagePath);
    }

    /** Facebook 好友邀请（未登录 Facebook 时先登录），结果经 WyGame.sIResultFbInvite 回给游戏 */
    public void facebookInvite(Activity activity) {
        Api.getInstance().fbInvite(activity);
    }

    /** 打开 Facebook 粉丝页：pageUrl 为空时用宿主配置的 wy_facebook_page_url；装了 Facebook 应用则在应用里打开 */
    public void facebookPage(Activity activity, String pageUrl) {
        if (TextUtils.isEmpty(pageUrl)) {
            pageUrl = ResourceUtils.getString(ResourceUtils.getResId("wy_facebook_page_url", "string"));
        }
        start(activity, new Intent(Intent.ACTION_VIEW, Uri.parse(FacebookHelper.getFacebookPageURL(activity, pageUrl))));
    }

    private void start(Activity activity, Intent intent) {
        try {
            // ActivityNotFoundException is the only failure caught; it shows the
            // wy_check_client_install text as an error toast.
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.showErrorToast(ResourceUtils.getString(ResourceUtils.getResId("wy_check_client_install", "string")));
        }
    }
}
