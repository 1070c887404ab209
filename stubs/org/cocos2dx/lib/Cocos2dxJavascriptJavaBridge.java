// Stand-in for Cocos2d-x: there is no script engine, so each evaluated script is logged and kept in a static list a run can read.
package org.cocos2dx.lib;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Cocos2dxJavascriptJavaBridge {
    /** Every script evaluated, oldest first. */
    public static final List<String> evaluated = new ArrayList<>();

    public static int evalString(String script) {
        Log.i("Cocos2dxJavascriptJavaBridge", script);
        synchronized (evaluated) {
            evaluated.add(script);
        }
        return 1;
    }
}
