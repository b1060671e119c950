/*
 * Sends an HTTP PUT with a JSON body and a bearer token from the configuration on an AsyncTask
 * worker thread, then hands the status code and response text to a listener on the main thread.
 * doInBackground passes its arguments to sendPut, which runs performPut. performPut stores the
 * status in responseCode, and deliverResult reads it after onPostExecute. The arguments are the
 * URL followed by the body.
 */
package com.ralberix.android.webservice;

import android.os.AsyncTask;

import com.ralberix.android.YooBeeConfiguration;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

class HttpPutTask extends AsyncTask<String, Void, String> {

    private final YooBeeConfiguration configuration;
    /**
     * Written by performPut on the worker thread and read by deliverResult after onPostExecute. It
     * stays at its earlier value, 0 on a fresh task, if the exchange fails before a status is
     * read.
     */
    private int responseCode;

    AsyncResponse listener = null;

    HttpPutTask(YooBeeConfiguration configuration) {
        this.configuration = configuration;
    }

    public String sendPut(String... params) {
        try {
            // params[0] is the URL and params[1] the body, so fewer than two arguments throws
            // ArrayIndexOutOfBoundsException rather than returning null.
            return performPut(params[0], params[1]);
        } catch (IOException e) {
            // Any I/O failure, including a malformed URL, becomes a null result, which the
            // listener receives unchanged.
            return null;
        }
    }

    @Override
    public String doInBackground(String[] values) {
        return sendPut(values);
    }

    @Override
    public void onPostExecute(String result) {
        deliverResult(result);
    }

    public void deliverResult(String str) {
        // Reads the field once so the null check and the call use the same reference.
        AsyncResponse listener = this.listener;
        if (listener != null) {
            listener.onRequestFinished(responseCode, str);
        }
    }

    private String performPut(String url, String body) throws IOException {

        URL refURL = new URL(url);
        HttpURLConnection putConnection = (HttpURLConnection) refURL.openConnection();

        putConnection.setDoOutput(true);
        putConnection.setRequestProperty("Authorization", "Bearer "+configuration.getOAuthToken());
        putConnection.setRequestProperty("Content-Type", "application/json");
        putConnection.setRequestMethod("PUT");

        putConnection.connect();

        // A null body sends no request body. When there is a body, it is written after connect()
        // and the writer is closed before the status is asked for.
        if (body != null) {
            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(putConnection.getOutputStream());
            outputStreamWriter.write(body);
            outputStreamWriter.close();
        }

        responseCode = putConnection.getResponseCode();

        StringBuilder responseBody;
        try {
            // disconnect runs even if reading fails, but the exception still leaves performPut and
            // ends in sendPut's catch.
            responseBody = HttpGetTask.readResponse(putConnection);
        } finally {
            putConnection.disconnect();
        }

        String response = "";
        // A null from readResponse becomes an empty string, so only an IOException makes sendPut
        // return null.
        if (responseBody != null) {
            response = responseBody.toString();
        }

        return response;
    }
}
