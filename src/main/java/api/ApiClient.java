/*
 * Runs a plain HTTP GET on a shared thread pool and posts the body, or null, back to the main
 * looper.
 */
package api;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import request.RequestTask;

/**
 * Fetches the text at an address off the main thread and returns it on the main thread; any
 * failure, an error status included, returns null.
 */
public class ApiClient {
    /**
     * One cached pool serves all clients: threads are made as needed and reused while idle.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    public void fetch(final String url, final ResultCallback callback) {
        // Bound to the main looper rather than the caller's thread, so the callback always runs on
        // the main thread.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                // Surrounding spaces are trimmed before the URL is parsed.
                final String result = get(url.trim());
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    private static String get(String url) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            // Only 2xx codes pass: 404 / 100 is 4, so a 404 returns null, while 204 / 100 is 2 and
            // its body is read.
            if (connection.getResponseCode() / 100 != 2) {
                return null;
            }
            return RequestTask.read(connection.getInputStream());
        } catch (IOException | IllegalArgumentException e) {
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    public interface ResultCallback {
        void onResult(String response);
    }
}
