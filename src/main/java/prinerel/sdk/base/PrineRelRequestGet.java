/*
 * Loads a zone's configuration as a PrineRelBannerResponse and reports it, or a "No configuration"
 * error, to the listener on the UI thread. The constructor makes sure PrineRelPreferences exists,
 * installs an HTTP response cache if none is installed, and fixes the request URL. doInBackground
 * makes a cache-only attempt first. requestAndParse uses the CACHE_INVALIDATED flag to decide
 * whether a network attempt follows or the stored copy in PrineRelPreferences is returned. Parsed
 * bodies pass through PrineRelPreferences.setCache, which yields the response.
 */
package prinerel.sdk.base;

import prinerel.sdk.R;
import prinerel.sdk.listener.PrineRelRequestListener;
import prinerel.sdk.model.PrineRelBannerResponse;

import android.content.Context;
import android.net.http.HttpResponseCache;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

/**
 * Fetches a zone's configuration, first from the HTTP response cache and then from the network. If
 * both fail, it falls back to the copy stored in PrineRelPreferences.
 */
public class PrineRelRequestGet extends AsyncTask<String, Integer, PrineRelBannerResponse> {

    private int TIMEOUT = 5000;
    /**
     * The three %s fill in order with the zone id, the stored country and the SDK version: id
     * "z1", country "TR" and version "1.0" give ".../zone/z1/country/TR/version/1.0".
     */
    private String HOST = "https://cdn-api.prinerel.com/v2/zone/%s/country/%s/version/%s";
    private String ID = "";
    private PrineRelRequestListener LISTENER;
    /**
     * Set by a cache miss on the first attempt to ask for a network retry, and cleared by any
     * other failure so that no retry follows.
     */
    private boolean CACHE_INVALIDATED;

    public PrineRelRequestGet(Context context, String id, PrineRelRequestListener listener) {
        if (PrineRelPreferences.getInstance() == null) {
            PrineRelPreferences.newInstance(context);
        }
        // Installs only when none is installed, so later instances reuse the same cache. An
        // install failure is printed, and requests then run without a response cache.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH &&
                HttpResponseCache.getInstalled() == null) {
            try {
                File httpCacheDir = new File(context.getCacheDir(), "http");
                // 10 × 1024 × 1024 = 10,485,760 bytes.
                long httpCacheSize = 10 * 1024 * 1024;
                HttpResponseCache.install(httpCacheDir, httpCacheSize);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        this.ID = id;
        // The country is read once here, so a later change does not affect this instance's URL.
        HOST = String.format(HOST, id, PrineRelPreferences.getInstance().getCountry(), context.getString(R.string.PrineRelSDKVersion));
        LISTENER = listener;
    }

    private void onResponse(PrineRelBannerResponse obj) {
        if (LISTENER != null)
            LISTENER.onResponse(obj);
    }

    private void onError(String str) {
        if (LISTENER != null)
            LISTENER.onError(str);
    }

    public void go() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && PrineRel.getInstance().isInited())
            executeOnExecutor(PrineRel.getInstance().getExecutor());
        else
            execute();
    }

    @Override
    protected PrineRelBannerResponse doInBackground(String... params) {
        // Trace: a cache miss sets the flag and returns null, so a network pass follows. If that
        // pass misses again, the flag is already set and the stored copy is returned. Any other
        // failure clears the flag and returns the stored copy, so no retry follows.
        PrineRelBannerResponse resp = requestAndParse(true);
        if (resp == null && CACHE_INVALIDATED) {
            resp = requestAndParse(false);
        }
        return resp;
    }

    private PrineRelBannerResponse requestAndParse(boolean getCache) {
        HttpURLConnection c = null;
        try {
            URL url = new URL(HOST);
            c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(TIMEOUT);
            c.setReadTimeout(TIMEOUT);
            c.setRequestProperty("Accept-Charset", "UTF-8");
            if (getCache) {
                // Asks the response cache to answer only from stored responses, without going to
                // the network.
                c.addRequestProperty("Cache-Control", "only-if-cached");
            }
            PrineRelLog.log(c.getURL().toString());
            String result = read(c.getInputStream());
            PrineRelLog.log(result);
            JSONObject json = new JSONObject(result);
            // Passes whether the body came from the cache-only attempt.
            return PrineRelPreferences.getInstance().setCache(json, getCache);
        } catch (FileNotFoundException e) {
            // cache miss
            if (!CACHE_INVALIDATED) {
                CACHE_INVALIDATED = true;
            } else
                try {
                    return PrineRelPreferences.getInstance().getCache(ID);
                } catch (Exception e1) {
                    // A stored copy that fails to load is removed, and null is returned.
                    PrineRelPreferences.getInstance().removeCache(ID);
                }
        } catch (Exception e) {
            try {
                // Cleared so that doInBackground does not retry after this fallback.
                CACHE_INVALIDATED = false;
                return PrineRelPreferences.getInstance().getCache(ID);
            } catch (Exception e1) {
                PrineRelPreferences.getInstance().removeCache(ID);
            }
        } finally {
            if (c != null) c.disconnect();
        }
        return null;
    }

    @Override
    protected void onPostExecute(PrineRelBannerResponse resp) {
        if (resp != null) {
            onResponse(resp);
        } else
            onError("No configuration for zone " + ID);
    }

    /**
     * Joins the lines without separators. If reading fails, it prints the exception and returns
     * "".
     */
    private String read(InputStream is) {
        String result = "";
        try {
            is = new BufferedInputStream(is);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            result = sb.toString();
            is.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
