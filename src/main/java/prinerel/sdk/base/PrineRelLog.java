/*
 * Sends SDK debug messages to logcat under the tag PrineRel.
 */
package prinerel.sdk.base;

import android.util.Log;

public class PrineRelLog {

    public static void log(String str) {
        Log.d("PrineRel", str);
    }
}
