/*
 * Wraps a query cursor on the account table and turns its current row into an AccountInfo; text
 * columns read as SQL NULL become empty strings.
 */
package com.lorlenix.wygamesdk.account;

import android.database.Cursor;
import android.database.CursorWrapper;

import com.lorlenix.wygamesdk.bean.AccountInfo;

/**
 * account 表的游标,把当前行读成 AccountInfo。
 */
public class AccountCursor extends CursorWrapper {
    public AccountCursor(Cursor cursor) {
        super(cursor);
    }

    /** 当前行的账号(uid, account, pwd, token, login_type, phone, timestamp) */
    public AccountInfo getAccountInfo() {
        // getColumnIndexOrThrow makes a query missing any of these columns throw instead of
        // reading the wrong one.
        return new AccountInfo(text("uid"), text("account"), text("pwd"), text("token"),
                text("login_type"), text("phone"), getLong(getColumnIndexOrThrow("timestamp")));
    }

    private String text(String column) {
        String value = getString(getColumnIndexOrThrow(column));
        return value == null ? "" : value;
    }
}
