/*
 * Sends a GET to the host prefix plus the first parameter and delivers the parsed JSON body to a
 * listener on the UI thread. doInBackground does the network work, and onPostExecute picks
 * onResponse or onError according to whether a JSONObject came back. Failures of any kind,
 * including a non-200 status, are stored in ERROR on the worker thread and reported afterwards.
 * Each instance can run only once, as AsyncTask allows.
 */
package prinerel.sdk.base;

import prinerel.sdk.listener.PrineRelRequestListenerJSON;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PrineRelRequest extends AsyncTask<String, Integer, JSONObject> {

    /**
     * Ten seconds, applied separately to connecting and to each read.
     */
    private int TIMEOUT = 10000;
    private String HOST;
    private PrineRelRequestListenerJSON LISTENER;
    private Exception ERROR;

    public PrineRelRequest(String host, PrineRelRequestListenerJSON listener) {
        this.HOST = host;
        this.LISTENER = listener;
    }

    public void onResponse(JSONObject obj) {
        if (this.LISTENER != null)
            this.LISTENER.onResponse(obj);
    }

    /**
     * str is always empty when called from onPostExecute.
     */
    public void onError(String str, Exception e) {
        if (this.LISTENER != null)
            this.LISTENER.onError(str, e);
    }

    /**
     * Uses the SDK's shared executor on API 11+ once PrineRel is initialised. Otherwise it uses
     * AsyncTask's default executor.
     */
    public void get(String... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && PrineRel.getInstance().isInited())
            executeOnExecutor(PrineRel.getInstance().getExecutor(), params);
        else
            execute(params);
    }

    @Override
    protected JSONObject doInBackground(String... params) {
        HttpURLConnection c = null;
        try {
            long time = System.currentTimeMillis();
            // Calling get() with no arguments makes params[0] throw, and the catch reports it
            // through onError.
            URL url = new URL(HOST + params[0]);
            c = (HttpURLConnection) url.openConnection();
            c.setConnectTimeout(this.TIMEOUT);
            c.setReadTimeout(this.TIMEOUT);
            c.setRequestProperty("Accept-Charset", "UTF-8");
            c.setRequestProperty("Content-Language", "tr-TR");

            PrineRelLog.log(url.toString());
            // Every status except 200 counts as a failure, including other 2xx codes such as 204.
            if (c.getResponseCode() != HttpURLConnection.HTTP_OK) {
                String message = System.currentTimeMillis() - time
                        + " ms Error:"
                        + c.getResponseCode() + " " + c.getURL().toString();
                PrineRelLog.log(message);
                try {
                    // Reads the error body for the log only. A failure here is just printed, so
                    // the status message below is still thrown.
                    BufferedInputStream in = new BufferedInputStream(c.getErrorStream());
                    BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                    StringBuilder sb = new StringBuilder();
                    String line;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line);
                    }
                    PrineRelLog.log(sb.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Throwing sends the failure to the outer catch, so the listener receives a
                // message holding the elapsed milliseconds, the status and the URL.
                throw new Exception(message);
            }
            InputStream in = new BufferedInputStream(c.getInputStream());
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line breaks, so lines are joined directly, which JSON tolerates
            // because breaks only sit between tokens.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
            String result = sb.toString();
            in.close();
            PrineRelLog.log(result);
            return new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
            // onPostExecute reports it on the UI thread, like responses.
            ERROR = e;
        } finally {
            // Runs on success and failure alike, after the body has been read.
            if (c != null) {
                c.disconnect();
            }
        }
        // Null marks failure, and onPostExecute then calls onError.
        return null;
    }

    @Override
    protected void onPostExecute(JSONObject resp) {
        if (resp != null)
            onResponse(resp);
        else
            onError("", ERROR);
    }
}
