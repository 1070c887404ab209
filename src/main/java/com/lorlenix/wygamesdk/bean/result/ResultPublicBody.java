package com.lorlenix.wygamesdk.bean.result;

import java.io.Serializable;

/**
 * The part every server reply has: status "ok" on success, otherwise an error status with a
 * readable errmsg. The reply beans extend it.
 */
public class ResultPublicBody implements Serializable {
    private String status;
    private String errmsg;

    public String getStatus() {
        return status;
    }

    public String getErrmsg() {
        return errmsg;
    }
}
