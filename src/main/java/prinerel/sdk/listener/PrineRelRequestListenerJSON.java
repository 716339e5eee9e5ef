/*
 * Callback that receives a JSON reply, or an error message with its exception.
 */
package prinerel.sdk.listener;

import org.json.JSONObject;

public interface PrineRelRequestListenerJSON {

    void onResponse(JSONObject obj);

    void onError(String str, Exception e);
}
