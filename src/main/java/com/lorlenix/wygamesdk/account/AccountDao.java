package com.lorlenix.wygamesdk.account;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lorlenix.wygamesdk.utils.ResourceUtils;

import java.util.Date;

public class AccountDao {
    public static Cursor queryAccounts() {
        SQLiteOpenHelper dbHelper = new AccountDbHelper(ResourceUtils.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        return db.query(
                "account",   // The table to query
                null,             // The array of columns to return (pass null to get all)
                null,              // The columns for the WHERE clause
                null,          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                "timestamp DESC"               // The sort order
        );

    }

    /**
     * 更新数据库的密码
     *
     * @param userId 用戶ID
     * @param pwd 密碼
     */
    public static void updatePassword(String userId,String pwd){
        ContentValues values = new ContentValues();
        values.put("uid", userId);
        values.put("pwd", pwd);
        values.put("timestamp", new Date().getTime());

        SQLiteOpenHelper dbHelper = new AccountDbHelper(ResourceUtils.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.query(
                "account",   // The table to query
                null,             // The array of columns to return (pass null to get all)
                "uid = ?" ,              // The columns for the WHERE clause
                new String[]{userId},          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );


        if (cursor.getCount() > 0) {
            //update
            db.update("account", values, "uid = ?", new String[]{userId});
        }
        cursor.close();
        dbHelper.close();
    }

    /**
     * 在數據庫存儲或是更新賬號密碼
     *
     * @param userId 用戶ID
     * @param accountName 賬號名字
     * @param pwd 密碼
     * @param token Token
     * @param loginType 登錄類型
     * @param mobile 手機號
     */
    public static void saveAccount(String userId, String accountName, String pwd,String token, String loginType,
                                   String mobile) {
        ContentValues values = new ContentValues();
        values.put("uid", userId);
        values.put("account", accountName);
        values.put("pwd", pwd);
        values.put("token", token);
        values.put("timestamp", new Date().getTime());

        values.put("login_type", loginType);
        values.put("phone", mobile);

        SQLiteOpenHelper dbHelper = new AccountDbHelper(ResourceUtils.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.query(
                "account",   // The table to query
                null,             // The array of columns to return (pass null to get all)
                "uid = ?" ,              // The columns for the WHERE clause
                new String[]{userId},          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );


        if (cursor.getCount() > 0) {
            //update
            db.update("account", values, "uid = ?", new String[]{userId});
        } else {
            //insert
            db.insert("account", null, values);
        }
        cursor.close();
        dbHelper.close();

    }

    public static void deleteAccount(String selection,String[] selectionArgs) {
        SQLiteOpenHelper dbHelper = new AccountDbHelper(ResourceUtils.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        db.delete("account", selection, selectionArgs);
        dbHelper.close();
    }

    public static void updateToken(String userId,String token){
        ContentValues values = new ContentValues();
        values.put("uid", userId);
        values.put("token", token);
        values.put("timestamp", new Date().getTime());

        SQLiteOpenHelper dbHelper = new AccountDbHelper(ResourceUtils.getContext());
        SQLiteDatabase db = dbHelper.getWritableDatabase();

        Cursor cursor = db.query(
                "account",   // The table to query
                null,             // The array of columns to return (pass null to get all)
                "uid = ?" ,              // The columns for the WHERE clause
                new String[]{userId},          // The values for the WHERE clause
                null,                   // don't group the rows
                null,                   // don't filter by row groups
                null               // The sort order
        );


        if (cursor.getCount() > 0) {
            //update
            db.update("account", values, "uid = ?", new String[]{userId});
        }
        cursor.close();
        dbHelper.close();
    }
}
