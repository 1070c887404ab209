package com.lorlenix.wygamesdk.bean.result.ResultResetPwd;

import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginUser;
import com.lorlenix.wygamesdk.bean.result.ResultPublicBody;

/**
 * Reply of reset password: the user whose password was reset (its name is shown).
 */
public class ResultResetPwdBody extends ResultPublicBody {
    private ResultLoginUser user;

    public ResultLoginUser getUser() {
        return user;
    }
}
