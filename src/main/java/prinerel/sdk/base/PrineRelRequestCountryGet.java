/*
 * Asks a fixed country endpoint for JSON and hands the result to the listener on the UI thread, or
 * an error message if anything fails. go() starts the task with no arguments, and requestAndParse
 * does the work on the worker thread. A failure's message is saved in ERROR for onPostExecute.
 */
package prinerel.sdk.base;

import prinerel.sdk.listener.PrineRelImpressionRequestListener;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PrineRelRequestCountryGet extends AsyncTask<String, Integer, JSONObject> {

    private PrineRelImpressionRequestListener LISTENER;
    /**
     * Five seconds, applied separately to connecting and to each read.
     */
    private int TIMEOUT = 5000;
    private String ERROR;

    public PrineRelRequestCountryGet(Context context, PrineRelImpressionRequestListener listener) {
        LISTENER = listener;
    }

    private void onResponse(JSONObject obj) {
        if (this.LISTENER != null)
            this.LISTENER.onResponse(obj);
    }

    private void onError(String str) {
        if (this.LISTENER != null)
            this.LISTENER.onError(str);
    }

    /**
     * Uses the SDK's shared executor on API 11+ once PrineRel is initialised, otherwise the default
     * executor.
     */
    public void go() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && PrineRel.getInstance().isInited())
            executeOnExecutor(PrineRel.getInstance().getExecutor());
        else
            execute();
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        // Any parameters are ignored, because the URL is fixed.
        return requestAndParse();
    }

    private JSONObject requestAndParse() {
        HttpURLConnection c = null;
        try {
            URL url = new URL("https://med-api.prinerel.com/v1/country");
            c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(TIMEOUT);
            c.setReadTimeout(TIMEOUT);
            c.setRequestProperty("Accept-Charset", "UTF-8");
            // Error statuses make getInputStream throw, so they land in the catch. If read fails
            // it returns "", which the JSONObject constructor rejects, so that failure still
            // reaches onError.
            String result = read(c.getInputStream());
            return new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
            // onPostExecute reports it on the UI thread. The message can be null for some
            // exceptions.
            ERROR = e.getMessage();
        } finally {
            if (c != null) {
                c.disconnect();
            }
        }
        // On failure, null reaches onPostExecute, so onError is called instead of onResponse.
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject resp) {
        if (resp != null)
            onResponse(resp);
        else
            onError(ERROR);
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
