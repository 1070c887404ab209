package com.lorlenix.wygamesdk.bean.result.ResultSendRoleInfo;

import com.lorlenix.wygamesdk.bean.result.ResultPublicBody;

/**
 * Reply of role info: status and errmsg only.
 */
public class ResultSendRoleInfoBody extends ResultPublicBody {
}
