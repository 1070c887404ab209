/*
 * Abstract ICallback base that subclasses extend to receive a JSONObject result.
 */
package com.evlarix.library.libutils;

import org.json.JSONObject;

public abstract class Callback implements ICallback {

    // 重写你的业务逻辑 执行完毕之后回调，回调到js层
    public abstract void execute(JSONObject response);
}
