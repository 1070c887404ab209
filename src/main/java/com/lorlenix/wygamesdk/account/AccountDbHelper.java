/*
 * Creates the local SQLite database whose account table holds one row per uid.
 */
package com.lorlenix.wygamesdk.account;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地账号库:表 account 存每个登录过的账号(AccountDao 读写)。
 */
public class AccountDbHelper extends SQLiteOpenHelper {
    private static final String DB_NAME = "wy_account.db";
    private static final int DB_VERSION = 1;

    public AccountDbHelper(Context context) {
        super(context, DB_NAME, null, DB_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // uid is UNIQUE, so inserting a uid that is already stored violates the constraint.
        db.execSQL("CREATE TABLE account (_id INTEGER PRIMARY KEY AUTOINCREMENT, uid TEXT UNIQUE, account TEXT, "
                + "pwd TEXT, token TEXT, timestamp INTEGER, login_type TEXT, phone TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, so every stored account is lost on upgrade.
        db.execSQL("DROP TABLE IF EXISTS account");
        onCreate(db);
    }
}
