package com.lorlenix.wygamesdk.bean.result.ResultLogin;

import com.lorlenix.wygamesdk.bean.result.ResultPublicBody;

import java.util.List;

/**
 * Reply of register and every login: the user, and the follow-up actions the server asks for.
 * Status "relogin" on a token check means the token is stale.
 */
public class ResultLoginBody extends ResultPublicBody {
    private ResultLoginUser user;
    private List<ResultLoginActions> actions;

    public ResultLoginUser getUser() {
        return user;
    }

    public List<ResultLoginActions> getActions() {
        return actions;
    }
}
