/*
 * Sends data from Java to the Cocos JavaScript layer by building a script string and evaluating it
 * on the GL thread. call targets NativeCall.nativeCallback with a numeric id. Both callByFuncName
 * forms invoke a named NativeCall function, with or without a JSON argument. Each method casts the
 * current context to Cocos2dxActivity.
 */
package com.evlarix.library.libutils;

import android.util.Log;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;

public class JavaScriptBridge {
    public static  void call(final int callbackId, JSONObject params) {
        // Serializing on the calling thread means later changes to params do not reach the queued
        // script.
        final String json = params.toString();
        Log.i("JavaScriptBridge",json);

        ((org.cocos2dx.lib.Cocos2dxActivity) org.cocos2dx.lib.Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Id 7 with {"code":"1"} evaluates NativeCall.nativeCallback(7,{"code":"1"}), so
                // JavaScript receives the JSON as an object literal.
                Cocos2dxJavascriptJavaBridge.evalString("NativeCall.nativeCallback(" + callbackId + "," + json + ")");
            }
        });
    }

    public static  void callByFuncName(final String funcName) {

        ((org.cocos2dx.lib.Cocos2dxActivity) org.cocos2dx.lib.Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("NativeCall." + funcName + "()");
            }
        });
    }

    public static  void callByFuncName(final String funcName, JSONObject params) {
        final String json = params.toString();
        Log.i("JavaScriptBridge",json);

        ((org.cocos2dx.lib.Cocos2dxActivity) org.cocos2dx.lib.Cocos2dxActivity.getContext()).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("NativeCall." + funcName + "(" + json + ")");
            }
        });
    }


}
