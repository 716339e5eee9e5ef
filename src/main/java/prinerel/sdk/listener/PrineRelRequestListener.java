/*
 * Callback that receives a parsed PrineRelBannerResponse on success, or an error message.
 */
package prinerel.sdk.listener;

import prinerel.sdk.model.PrineRelBannerResponse;

public interface PrineRelRequestListener {

    void onResponse(PrineRelBannerResponse obj);

    void onError(String str);
}
