package com.lorlenix.wygamesdk.bean.result.ResultBindPhone;

import com.lorlenix.wygamesdk.bean.result.ResultPublicBody;

/**
 * Reply of bind phone: status and errmsg only.
 */
public class ResultBindPhoneBody extends ResultPublicBody {
}
