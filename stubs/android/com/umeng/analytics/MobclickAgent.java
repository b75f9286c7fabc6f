// Stand-in for Umeng analytics (com.umeng.umsdk:analytics): the served jars fail under this JVM (their
// bytecode does not verify, or the two served parts don't fit together). Page visits are counted here
// and sent nowhere.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {
    private static int resumed;

    public static void onResume(Context context) {
        resumed++;
    }

    public static void onPause(Context context) {
        resumed--;
    }
}
