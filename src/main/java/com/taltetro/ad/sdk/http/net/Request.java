/*
 * Runs a single HTTP call on a shared cached thread pool and posts its outcome to a callback on
 * the main thread. execute opens the connection, writes the body as a UTF-8 form POST when one is
 * given, reads the response text and delivers it; any exception becomes onFailure with code 0.
 * retry counts attempts and re-runs execute with the same url, body and callback, so the caller
 * decides when to stop.
 */
package com.taltetro.ad.sdk.http.net;

import com.taltetro.ad.sdk.util.SdkThreads;
import com.taltetro.ad.sdk.util.UIThread;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP call, run on the SDK's pool: a POST of a form body, or a GET when there is no body.
 * The callback is called on the main thread. A request that got no answer can be retried.
 */
public class Request {

    private static final int TIMEOUT_MS = 10000;
    /**
     * Shared by all requests; a cached pool makes threads as needed, so concurrent calls do not
     * queue behind each other.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new SdkThreads("csh-http"));

    private final String url;
    private final String body;
    private final Callback callback;
    /**
     * Counts retry calls only; the first execute is not counted.
     */
    private int retryCount = 0;

    public Request(String url, String body, Callback callback) {
        this.url = url;
        this.body = body;
        this.callback = callback;
    }

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpURLConnection connection = null;
                try {
                    connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(TIMEOUT_MS);
                    connection.setReadTimeout(TIMEOUT_MS);
                    // A null body means a plain GET, the default method of HttpURLConnection.
                    if (body != null) {
                        connection.setRequestMethod("POST");
                        connection.setDoOutput(true);
                        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = connection.getOutputStream();
                        out.write(body.getBytes(StandardCharsets.UTF_8));
                        out.close();
                    }
                    int code = connection.getResponseCode();
                    // Statuses of 400 and above are still delivered through onResponse, with the
                    // error stream's text; only a thrown exception counts as a failure.
                    InputStream in = code >= 400 ? connection.getErrorStream() : connection.getInputStream();
                    // getErrorStream can return null when the server sent no body, so the text is
                    // then empty.
                    String text = in == null ? "" : read(in);
                    deliverResponse(code, text);
                } catch (Exception e) {
                    // String.valueOf turns a null message into the text "null"; code 0 marks a
                    // failure that has no HTTP status.
                    deliverFailure(0, String.valueOf(e.getMessage()));
                } finally {
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * Increments before re-running, so during the second attempt getRetryCount is already 1.
     */
    public void retry() {
        retryCount++;
        execute();
    }

    public int getRetryCount() {
        return retryCount;
    }

    public String getUrl() {
        return url;
    }

    private void deliverResponse(final int code, final String text) {
        if (callback == null) {
            return;
        }
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onResponse(Request.this, code, text);
            }
        });
    }

    private void deliverFailure(final int code, final String msg) {
        if (callback == null) {
            return;
        }
        UIThread.getInstance().post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(Request.this, code, msg);
            }
        });
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        // The stream is closed here once fully read; the connection itself is released by
        // disconnect in execute.
        in.close();
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * onResponse: the server answered with this HTTP status; onFailure: no answer came.
     */
    public interface Callback {
        void onResponse(Request request, int httpCode, String body);

        void onFailure(Request request, int code, String msg);
    }
}
