/*
 * Runs an authenticated HTTP GET on a background thread and hands the status code and body back to
 * an AsyncResponse on the UI thread. The URL passed to execute() goes from doInBackground to fetch
 * and then to download. download records responseCode, and fetch sets failed when an IOException
 * escapes. onPostExecute then calls deliverResult, which reads those two fields, so
 * responseCallback has to be assigned before the task is executed.
 */
package com.ralberix.android.webservice;

import android.os.AsyncTask;
import android.util.Log;

import com.ralberix.android.YooBeeConfiguration;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class HttpGetTask  extends AsyncTask<String, Void, String> {

    private YooBeeConfiguration configuration;

    AsyncResponse responseCallback = null;
    private String requestUrl;
    private boolean failed = false;
    /**
     * Stays 0 when download throws before a response arrives, because it is only assigned after
     * the body has been read.
     */
    private int responseCode;

    @Override
    protected String doInBackground(String... urls) {
        // urls comes from the execute() call: urls[0] is the url.
        return fetch(urls);
    }

    @Override
    protected void onPostExecute(String result) {
        deliverResult(result);
    }

    HttpGetTask(YooBeeConfiguration configuration) {
        this.configuration = configuration;
    }

    /**
     * Only the first URL is used and any others are ignored; requestUrl is kept in a field but not
     * read again here.
     */
    protected String fetch(String... url) {
        requestUrl = url[0];
        try {
            return download(url[0]);
        } catch (IOException e) {
            failed = true;
            Log.e("IOException",e.getMessage());
            return null;
        }
    }

    /**
     * Runs on the UI thread. Only an IOException counts as failure: a non-2xx response still
     * reaches onRequestFinished with its status code and an empty body.
     */
    protected void deliverResult(String result) {
        if (failed) {
            responseCallback.onRequestFailed();
        } else {
            responseCallback.onRequestFinished(responseCode, result);
        }
    }

    private String download(String requestUrl) throws IOException {
        StringBuilder result = new StringBuilder();
        URL url = new URL(requestUrl);

        HttpURLConnection urlConnection;
        // Create a suitable URL connection depending on the protocol
        if("https".equalsIgnoreCase(url.getProtocol())){
            urlConnection = (HttpsURLConnection) url.openConnection();
        }else{
            urlConnection = (HttpURLConnection) url.openConnection();
        }
        try {
            urlConnection.setRequestProperty("Authorization", "Bearer " + configuration.getOAuthToken());
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();
            // The body is read only for 2xx codes, because getInputStream throws for error
            // statuses; a 404, for example, returns "" with responseCode 404.
            if (urlConnection.getResponseCode() >= HttpURLConnection.HTTP_OK && urlConnection.getResponseCode() < HttpURLConnection.HTTP_MULT_CHOICE)
                result = readResponse(urlConnection);
            responseCode = urlConnection.getResponseCode();
            return result.toString();
        } finally {
            if(urlConnection != null)
                urlConnection.disconnect();
        }
    }

    /**
     * Lines are appended without separators, so a body of "a\nb" comes back as "ab"; this is
     * harmless for single-value JSON but changes multi-line text.
     */
    public static StringBuilder readResponse(HttpURLConnection urlConnection) throws IOException {
        StringBuilder result;
        String line;
        result = new StringBuilder();
        BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
        while ((line = reader.readLine()) != null) {
            result.append(line);
        }
        return result;
    }

}
