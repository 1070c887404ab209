/*
 * Looks up the device's OAID in two steps. It first checks that the package manager can resolve
 * the OAID_PROVIDER authority, then queries that authority's IdentifierId/OAID path and reads the
 * value column of the first row. A non-empty id marks WyApplication as supporting OAID and is
 * passed to onIdsAvailable. A missing provider, or a read that yields nothing, goes to
 * onUnsupported, each with its own error code.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.lorlenix.wygamesdk.app.WyApplication;

/**
 * 读取设备 OAID:从系统的 OAID 内容提供者(authority OAID_PROVIDER)读 value 列。
 * 没有提供者或读不到时报告不支持(WyApplication.isSupportOaid 变为 false),WyGame.init 重试后照常初始化。
 */
public class OaidHelper {
    public static final String OAID_PROVIDER = "com.vivo.vms.IdProvider";
    public static final int ERROR_NO_PROVIDER = 1008612;
    public static final int ERROR_EMPTY = 1008614;

    public interface OaidCallback {
        void onIdsAvailable(String oaid);

        /** 设备不支持 OAID */
        default void onUnsupported(int errorCode) {
            // This default body records the lack of support in WyApplication. An implementation
            // that overrides onUnsupported must call setIsSupportOaid(false, errorCode) itself if
            // that state is still needed.
            WyApplication.setIsSupportOaid(false, errorCode);
        }
    }

    private final OaidCallback callback;

    public OaidHelper(OaidCallback callback) {
        this.callback = callback;
    }

    public void getDeviceIds(Context context) {
        // Checking the authority first means no query is sent to a provider that does not exist,
        // and that case is reported as ERROR_NO_PROVIDER rather than ERROR_EMPTY.
        if (context.getPackageManager().resolveContentProvider(OAID_PROVIDER, 0) == null) {
            callback.onUnsupported(ERROR_NO_PROVIDER);
            return;
        }
        String oaid = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Uri.parse("content://" + OAID_PROVIDER + "/IdentifierId/OAID"),
                    null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                oaid = cursor.getString(cursor.getColumnIndex("value"));
            }
        } catch (Exception e) {
            // Any failure while querying or reading is only logged. oaid stays null, so the flow
            // falls through to the ERROR_EMPTY branch below.
            LogUtils.logError("oaid error: " + e);
        } finally {
            if (cursor != null) cursor.close();
        }
        // A null id and an empty string are both treated as unsupported.
        if (TextUtils.isEmpty(oaid)) {
            callback.onUnsupported(ERROR_EMPTY);
        } else {
            WyApplication.setIsSupportOaid(true);
            callback.onIdsAvailable(oaid);
        }
    }
}
