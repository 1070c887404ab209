package com.lorlenix.wygamesdk.bean.result.ResultChangePwd;

import com.lorlenix.wygamesdk.bean.result.ResultPublicBody;

/**
 * Reply of change password: status and errmsg only.
 */
public class ResultChangePwdBody extends ResultPublicBody {
}
