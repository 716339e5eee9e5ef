/*
 * POSTs a form-encoded body to a fixed count endpoint and hands the JSON reply, or an error
 * message, to the listener on the UI thread. The caller passes the already encoded body as the
 * first argument to go(). doInBackground writes the body, reads the reply and stores any failure
 * message in ERROR for onPostExecute.
 */
package prinerel.sdk.base;

import prinerel.sdk.listener.PrineRelImpressionRequestListener;

import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class PrineRelRequestPost extends AsyncTask<String, Integer, JSONObject> {

    private PrineRelImpressionRequestListener LISTENER;
    /**
     * Five seconds, applied separately to connecting and to each read.
     */
    private int TIMEOUT = 5000;
    private String ERROR;

    public PrineRelRequestPost(PrineRelImpressionRequestListener listener) {
        this.LISTENER = listener;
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
     * Uses the SDK's shared executor on API 11+ once PrineRel is initialised. Otherwise it uses the
     * default executor.
     */
    public void go(String... params) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB
                && PrineRel.getInstance().isInited())
            executeOnExecutor(PrineRel.getInstance().getExecutor(), params);
        else
            execute(params);
    }

    @Override
    protected JSONObject doInBackground(String... args) {
        HttpURLConnection connection = null;
        String data = args[0];
        try {
            URL url = new URL("https://med-api.prinerel.com/v3/count/1.2");
            connection = (HttpURLConnection) url.openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            // The length counts bytes, not characters: "a=ç" is 3 characters but 4 bytes in UTF-8,
            // the Android default charset.
            connection.setRequestProperty("Content-Length", Integer.toString(data.getBytes().length));
            // Keeps this request and its reply out of any installed response cache.
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // Output must be enabled before getOutputStream is called, or that call throws.
            connection.setDoOutput(true);
            PrineRelLog.log(data);
            DataOutputStream wr = new DataOutputStream(connection.getOutputStream());
            wr.write(data.getBytes("UTF-8"));
            wr.flush();
            // The body is written and closed before getInputStream, which completes the request
            // and reads the status.
            wr.close();
            // Error statuses make getInputStream throw, so they reach onError with the exception's
            // message.
            String result = read(connection.getInputStream());
            PrineRelLog.log(result);
            return new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
            // onPostExecute reports it on the UI thread. The message can be null for some
            // exceptions.
            ERROR = e.getMessage();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // Null marks failure, so onPostExecute calls onError instead of onResponse.
        return null;
    }

    /**
     * The system calls this to perform work in the UI thread and delivers
     * the result from doInBackground()
     */

    @Override
    protected void onPostExecute(JSONObject resp) {
        if (resp != null)
            onResponse(resp);
        else
            onError(ERROR);
    }

    // Reads the whole stream into a string, ending each line with '\r'.
    private String read(InputStream is) {
        String result = "";
        try {
            // Uses the default charset, which on Android is UTF-8.
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            StringBuffer resultBuff = new StringBuffer();
            String line = "";
            while ((line = rd.readLine()) != null) {
                resultBuff.append(line);
                // The '\r' separators are whitespace to the JSON parser, so they do not affect
                // parsing.
                resultBuff.append('\r');
            }
            rd.close();
            result = resultBuff.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
