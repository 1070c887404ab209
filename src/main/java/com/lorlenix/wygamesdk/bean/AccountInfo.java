/*
 * Holds one account's seven fields. uid, token and phone can change after construction; the others
 * cannot. The Parcel constructor and writeToParcel rely on one fixed field order, uid first and
 * timestamp last, because Parcel fields are read by position and not by name.
 */
package com.lorlenix.wygamesdk.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One stored account (a row of the account table): uid, account name, encrypted password, token,
 * login type, bound phone and the time it was saved. Parcelable so screens can pass it in
 * arguments.
 */
public class AccountInfo implements Parcelable {
    private String uid;
    private String account;
    private String pwd;
    private String token;
    private String loginType;
    private String phone;
    private long timestamp;

    public AccountInfo(String uid, String account, String pwd, String token, String loginType, String phone, long timestamp) {
        this.uid = uid;
        this.account = account;
        this.pwd = pwd;
        this.token = token;
        this.loginType = loginType;
        this.phone = phone;
        this.timestamp = timestamp;
    }

    protected AccountInfo(Parcel in) {
        // Java evaluates arguments left to right, so the reads come back in the order they were
        // written. A new field must go into this constructor and writeToParcel at the same
        // position.
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readString(), in.readLong());
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances when they are unmarshalled.
     */
    public static final Creator<AccountInfo> CREATOR = new Creator<AccountInfo>() {
        @Override
        public AccountInfo createFromParcel(Parcel in) {
            return new AccountInfo(in);
        }

        @Override
        public AccountInfo[] newArray(int size) {
            return new AccountInfo[size];
        }
    };

    @Override
    public int describeContents() {
        // 0 because the object carries no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(account);
        dest.writeString(pwd);
        dest.writeString(token);
        dest.writeString(loginType);
        dest.writeString(phone);
        // timestamp is written as a long and read with readLong; changing its type on only one
        // side would misread it.
        dest.writeLong(timestamp);
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAccount() {
        return account;
    }

    public String getPwd() {
        return pwd;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
