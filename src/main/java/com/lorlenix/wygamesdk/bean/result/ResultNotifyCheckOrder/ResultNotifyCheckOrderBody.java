package com.lorlenix.wygamesdk.bean.result.ResultNotifyCheckOrder;

import com.lorlenix.wygamesdk.bean.result.ResultPublicBody;

/**
 * Reply of the Google pay notify: the purchase token the server handled.
 */
public class ResultNotifyCheckOrderBody extends ResultPublicBody {
    private String token;

    public String getToken() {
        return token;
    }
}
