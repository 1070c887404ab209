/*
 * Single-method contract through which native work such as ZipUtils reports JSONObject results.
 */
package com.evlarix.library.libutils;

import org.json.JSONObject;

public interface ICallback {

    // 执行完毕之后回调，回调到js层
    void execute(JSONObject response);
}
