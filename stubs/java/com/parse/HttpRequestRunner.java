package com.parse;

import android.os.AsyncTask;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.util.EntityUtils;

import java.io.IOException;

/**
 * Stand-in for the Parse client library's background HTTP runner: sends the request with Apache
 * httpclient, trying up to maxAttempts times and waiting retryDelayMillis (doubling) after each
 * failure. The result is the status code, or null when every attempt failed.
 */
class HttpRequestRunner extends AsyncTask<Void, Void, Integer> {

    private final HttpUriRequest request;
    private final int retryDelayMillis;
    private final int maxAttempts;

    HttpRequestRunner(HttpUriRequest request, int retryDelayMillis, int maxAttempts) {
        this.request = request;
        this.retryDelayMillis = retryDelayMillis;
        this.maxAttempts = maxAttempts;
    }

    @Override
    protected Integer doInBackground(Void... params) {
        long delay = retryDelayMillis;
        for (int attempt = 1; attempt <= maxAttempts; attempt++) {
            try (CloseableHttpClient client = HttpClients.createDefault()) {
                HttpResponse response = client.execute(request);
                EntityUtils.consume(response.getEntity());
                return response.getStatusLine().getStatusCode();
            } catch (IOException e) {
                JsonEncoder.logError("com.parse.HttpRequestRunner", "Attempt " + attempt + " failed", e);
            }
            if (attempt < maxAttempts) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    return null;
                }
                delay *= 2;
            }
        }
        return null;
    }
}
