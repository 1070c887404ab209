package com.lorlenix.wygamesdk.bean.cp;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One purchase as the game asks for it: the player's uid, the game's own bill number, the product
 * id (the Google Play SKU) and name, the amount, the role it is for and a free extension passed
 * back to the game's server. Parcelable so the pay screens can pass it in arguments.
 */
public class PaymentInfo implements Parcelable {
    private final String uid;
    private final String cpBillNo;
    private final String subjectId;
    private final String subject;
    private final String orderAmount;
    private final String serverId;
    private final String roleId;
    private final String roleName;
    private final String extension;

    public PaymentInfo(String uid, String cpBillNo, String subjectId, String subject, String orderAmount,
                       String serverId, String roleId, String roleName, String extension) {
        this.uid = uid;
        this.cpBillNo = cpBillNo;
        this.subjectId = subjectId;
        this.subject = subject;
        this.orderAmount = orderAmount;
        this.serverId = serverId;
        this.roleId = roleId;
        this.roleName = roleName;
        this.extension = extension;
    }

    protected PaymentInfo(Parcel in) {
        this(in.readString(), in.readString(), in.readString(), in.readString(), in.readString(),
                in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Creator<PaymentInfo> CREATOR = new Creator<PaymentInfo>() {
        @Override
        public PaymentInfo createFromParcel(Parcel in) {
            return new PaymentInfo(in);
        }

        @Override
        public PaymentInfo[] newArray(int size) {
            return new PaymentInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(cpBillNo);
        dest.writeString(subjectId);
        dest.writeString(subject);
        dest.writeString(orderAmount);
        dest.writeString(serverId);
        dest.writeString(roleId);
        dest.writeString(roleName);
        dest.writeString(extension);
    }

    public String getUid() {
        return uid;
    }

    public String getCpBillNo() {
        return cpBillNo;
    }

    public String getSubjectId() {
        return subjectId;
    }

    public String getSubject() {
        return subject;
    }

    public String getOrderAmount() {
        return orderAmount;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getExtension() {
        return extension;
    }
}
