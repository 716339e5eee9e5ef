/*
 * Callback that receives the country lookup's JSON reply or an error message.
 */
package prinerel.sdk.listener;

import org.json.JSONObject;

public interface PrineRelImpressionRequestListener {

    void onResponse(JSONObject obj);

    void onError(String str);
}
