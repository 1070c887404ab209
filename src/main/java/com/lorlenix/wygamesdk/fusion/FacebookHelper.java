/*
 * Static helpers around the Facebook SDK: they build a fan-page link, show the friend-finder
 * invite dialog, share a link or a photo, and log out. The invite and share methods create the
 * shared mCallbackManager when it is null. They register their dialog callbacks on it under
 * facebookShareRequestCode, so dialog results are delivered through that manager. Each outcome is
 * passed to WyGame's static invite or share listener when one is set, and share outcomes are also
 * shown as a toast.
 */
package com.lorlenix.wygamesdk.fusion;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.utils.ImageLoader;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.ToastUtils;
import com.lorlenix.wygamesdk.utils.ResourceUtils;

public class FacebookHelper {
	
	/**
	 * Every initCallbackManager call replaces it; showInvite and showLinkFacebook create it only
	 * when it is null.
	 */
	public static CallbackManager mCallbackManager;
	/**
	 * The invite and share dialogs both register with this same request code.
	 */
	public static int facebookShareRequestCode = 99;
	/**
	 * Makes the Api.fbInvite fallback run at most once while this class stays loaded.
	 */
	private static boolean isFirstGetFbInfo = true;

	/**
	 * 获取Facebook粉丝页面地址
	 * @param url：facebookUrl
	 */
	public static String getFacebookPageURL(Context context, String url) {
		PackageManager packageManager = context.getPackageManager();
		try {
			// Throws NameNotFoundException when the Facebook app is not installed, which falls
			// through to returning the plain web URL.
			int versionCode = packageManager.getPackageInfo("com.facebook.katana", 0).versionCode;
			if (versionCode >= 3002850) { //newer versions of fb app
				// The web URL is appended as the href parameter without encoding.
				return "fb://facewebmodal/f?href=" + url;
			} else { //older versions of fb app
				return "fb://page/facebookPageId ";
			}
		} catch (PackageManager.NameNotFoundException e) {
			return url; //normal web url
		}
	}
	public static CallbackManager initCallbackManager(Activity context) {
		// Initialises the SDK only if it has not been initialised yet, using the given activity.
		if (!FacebookSdk.isInitialized()) {
			FacebookSdk.sdkInitialize(context);
		}
		// 创建回调管理器
		mCallbackManager = CallbackManager.Factory.create();
		return mCallbackManager;
	}

	public static void showInvite(final Activity context) {
		if (mCallbackManager==null){
			initCallbackManager(context);
		}
		// The callback is registered before show so the dialog's result is routed through
		// mCallbackManager.
		FriendFinderDialog friendFinderDialog   =new FriendFinderDialog(context);
		FacebookCallback facebookCallback =new FacebookCallback<FriendFinderDialog.Result>() {
			@Override
			public void onSuccess(FriendFinderDialog.Result result) {
				LogUtils.log("Player Finder Dialog closed");
				// When no invite listener is set, the outcome is only logged.
				if (WyGame.sIResultFbInvite!=null){
					WyGame.sIResultFbInvite.onSuccess(ResourceUtils.getString(ResourceUtils.getId("fb_share_success", "string")));
				}
			}

			@Override
			public void onCancel() {
				LogUtils.log("Player Finder Dialog onCancel");
				if (WyGame.sIResultFbInvite!=null){
					WyGame.sIResultFbInvite.onFail(ResourceUtils.getString(ResourceUtils.getId("fb_share_cancel", "string")));
				}
			}

			@Override
			public void onError(FacebookException e) {
				LogUtils.log( e.toString());
				if (WyGame.sIResultFbInvite!=null){
					WyGame.sIResultFbInvite.onFail(ResourceUtils.getString(ResourceUtils.getId("fb_share_error", "string")));
				}
			}
		};
		friendFinderDialog.registerCallback(mCallbackManager, facebookCallback,facebookShareRequestCode);
		// If show throws, only the first failure triggers Api.fbInvite; later failures are
		// swallowed with no callback.
		try {
			friendFinderDialog.show();
		}catch (Exception e){
			if (isFirstGetFbInfo){
				Api.getInstance().fbInvite(context);
				isFirstGetFbInfo=false;
			}
		}
	}

	public static void showLinkFacebook(Activity context, String quote, String link, String imagePath) {
		// 创建回调管理器
		if (mCallbackManager==null){

			initCallbackManager(context);
		}
		final ShareDialog shareDialog = new ShareDialog(context);
		FacebookCallback facebookCallback =new FacebookCallback<Sharer.Result>(){
			@Override
			public void onSuccess(Sharer.Result shareResult) {
				if (WyGame.sIResultFbShare!=null){
					WyGame.sIResultFbShare.onSuccess(ResourceUtils.getString(ResourceUtils.getId("fb_share_success", "string")));
				}
				ToastUtils.show(ResourceUtils.getString(ResourceUtils.getId("fb_share_success", "string")));
			}

			@Override
			public void onCancel() {
				if (WyGame.sIResultFbShare!=null){
					WyGame.sIResultFbShare.onFail(ResourceUtils.getString(ResourceUtils.getId("fb_share_cancel", "string")));
				}
				ToastUtils.show(ResourceUtils.getString(ResourceUtils.getId("fb_share_cancel", "string")));
			}

			@Override
			public void onError(FacebookException error) {
				if (WyGame.sIResultFbShare!=null){
					WyGame.sIResultFbShare.onFail(ResourceUtils.getString(ResourceUtils.getId("fb_share_error", "string")));
				}
				ToastUtils.show(ResourceUtils.getString(ResourceUtils.getId("fb_share_error", "string")));
			}
		};
		shareDialog.registerCallback(mCallbackManager,facebookCallback,facebookShareRequestCode);
		// A non-empty link takes priority and imagePath is then ignored. The quote is added only
		// when non-empty, and the else-if test is always true whenever it is reached.
		ShareLinkContent linkContent = null;
		if (!TextUtils.isEmpty(link)) {
			if (!TextUtils.isEmpty(quote)) {
				linkContent =new ShareLinkContent.Builder().setQuote(quote).setContentUrl(Uri.parse(link)).build();
			}else if (TextUtils.isEmpty(quote)) {
				linkContent =new ShareLinkContent.Builder().setContentUrl(Uri.parse(link)).build();
			}
		}else {
			if (!TextUtils.isEmpty(imagePath)) {
				// The bitmap is loaded off the calling thread, and the dialog is shown from that
				// worker thread. If both link and imagePath are empty, nothing is shown and no
				// callback fires.
				new Thread(new Runnable() {
					@Override
					public void run() {
						Bitmap bitmap =ImageLoader.loadBitmap(imagePath);
						SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
						SharePhotoContent content = new SharePhotoContent.Builder().addPhoto(photo).build();
						shareDialog.show(content, ShareDialog.Mode.AUTOMATIC);
					}
				}).start();

			}
		}
		// linkContent stays null on the photo path, so this shows only link shares.
		if (linkContent!=null){
			shareDialog.show(linkContent, ShareDialog.Mode.AUTOMATIC);
		}
	}

	/**
	 * Logs out only when a current access token exists, which ends the existing Facebook session.
	 */
	public static void checkFbLogin() {
		if (AccessToken.getCurrentAccessToken() != null) {
			LoginManager.getInstance().logOut();
		}
	}
}
