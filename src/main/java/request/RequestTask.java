/*
 * Sends one POST per task off the main thread. doInBackground appends the first params map to the
 * server address as a query, writes the body as UTF-8 JSON and reads the reply. onPostExecute then
 * routes a null result to onError with the stored error text and any other result to onSuccess.
 * The error field carries the failure from the worker thread to the main thread.
 */
package request;

import android.content.Context;
import android.os.AsyncTask;

import com.app.autocallrecorder.R;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import params.RequestParams;

/**
 * Posts the body to the notification server and hands the reply text to the listener. The
 * server's address is the preference "notification_server_url", else the string
 * notification_server_url.
 */
public class RequestTask extends AsyncTask<RequestParams, Void, String> {
    public static final String KEY_SERVER_URL = "notification_server_url";

    private final RequestListener listener;
    private final int requestCode;
    private final String serverUrl;
    private String body = "";
    private String error;

    public RequestTask(Context context, RequestListener listener, int requestCode) {
        this.listener = listener;
        this.requestCode = requestCode;
        // Read once here, so a changed preference affects only tasks built afterwards.
        this.serverUrl = context.getSharedPreferences("prefs_call_recorder", Context.MODE_PRIVATE)
                .getString(KEY_SERVER_URL, context.getString(R.string.notification_server_url));
    }

    public void setBody(String body) {
        // Null becomes empty, so doInBackground always has bytes to write.
        this.body = body == null ? "" : body;
    }

    @Override
    protected String doInBackground(RequestParams... params) {
        HttpURLConnection connection = null;
        try {
            StringBuilder url = new StringBuilder(serverUrl);
            // Example: with no query yet, the params a=1 and b=x y give ?a=1&b=x+y. If the address
            // already has a query, the first pair joins it with & instead.
            char separator = serverUrl.contains("?") ? '&' : '?';
            // Only the first params map passed to execute is read.
            for (Map.Entry<String, String> param : params[0].entrySet()) {
                url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8"))
                        .append('=').append(URLEncoder.encode(param.getValue(), "UTF-8"));
                separator = '&';
            }
            connection = (HttpURLConnection) new URL(url.toString()).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes("UTF-8"));
            }
            int code = connection.getResponseCode();
            // Any 2xx code counts as success. A 404 gives 4, which becomes the error text "HTTP
            // 404 " followed by the server's error body.
            if (code / 100 != 2) {
                error = "HTTP " + code + " " + read(connection.getErrorStream());
                return null;
            }
            return read(connection.getInputStream());
        } catch (IOException e) {
            error = e.toString();
            return null;
        } finally {
            if (connection != null) {
                // The connection is disconnected on every path, after the reply has been read.
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(String response) {
        // Null is produced only on failure, so an empty reply body still counts as success.
        if (response == null) {
            listener.onError(error, requestCode);
        } else {
            // isFromCache is always false here.
            listener.onSuccess(response, requestCode, false);
        }
    }

    /** Reads a reply stream to its end as UTF-8 text; a missing stream reads as empty. */
    public static String read(InputStream in) throws IOException {
        // getErrorStream can return null, for example when the server sent no error body.
        if (in == null) {
            return "";
        }
        // try-with-resources closes the stream once it has been read to the end.
        try (InputStream stream = in) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
            return bytes.toString("UTF-8");
        }
    }
}
