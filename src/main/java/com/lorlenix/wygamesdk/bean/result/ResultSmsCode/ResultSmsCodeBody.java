package com.lorlenix.wygamesdk.bean.result.ResultSmsCode;

import com.lorlenix.wygamesdk.bean.result.ResultPublicBody;

/**
 * Reply of the SMS code request: status and errmsg only.
 */
public class ResultSmsCodeBody extends ResultPublicBody {
}
