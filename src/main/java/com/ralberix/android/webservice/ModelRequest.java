/*
 * Fetches a model file or its identifiers data with an HTTP GET that carries a bearer token and,
 * when a last-modified value is set, an If-Modified-Since header. A 200 body is written into
 * ModelCache and the result is built from the cached file, while a 304 reuses the file already
 * cached for the id. The setters must be called before loadModel or loadIdentifiers, because both
 * read the fields while building the request. Afterwards, httpReponseCode and requestFailed report
 * how the last load on this instance ended.
 */
package com.ralberix.android.webservice;

import android.content.Context;

import com.ralberix.android.YooBeeConfiguration;
import com.ralberix.android.impl.ModelCache;
import com.ralberix.android.impl.ModelIdentifiers;
import com.ralberix.android.impl.Tracker;
import com.ralberix.android.model.Model;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

/**
 * A task to load a model from the YooBee server. Asynchronous model loading is wrapped into {@link Models}.
 *
 */
public class ModelRequest {
    private Long modelId;
    private String lastModified;

    /**
     * Only Test changes the request, by adding the model-version parameter, and only loadModel
     * reads this field.
     */
    private Model.Version modelVersion = Model.Version.Release;

    /**
     * Stays 0 until a response code has been read, so 0 means the request never got that far.
     */
    private int responseCode = 0;
    /**
     * Set on any exception, including one while storing a 200 body, and never reset on this
     * instance.
     */
    private boolean failed = false;

    /**
     * Constructor.
     * @param modelId  the model id
     */
    public ModelRequest(Long modelId) {
        this.modelId = modelId;
    }

    public void setLastModified(String lastModified) {
        this.lastModified = lastModified;
    }

    public void setModelVersion(Model.Version version) {
        this.modelVersion = version;
    }

    public Model loadModel(Context context, YooBeeConfiguration yooBeeConfiguration) {
        // For id 42 this gives the models URL followed by "42?engine-version=" and the tracker's
        // engine version.
        String url = new ServiceUrls(yooBeeConfiguration).getIlocModelsUrl() + modelId
                + "?engine-version=" + Tracker.getEngineVersion();
        if(modelVersion == Model.Version.Test) {
            url += "&model-version=test";
        }
        HttpURLConnection connection = null;
        try {
            URL requestUrl = new URL(url);
            connection = openConnection(requestUrl);
            connection.setRequestProperty("Authorization", "Bearer " + yooBeeConfiguration.getOAuthToken());
            // With this header the server may answer 304 without a body, which keeps the cached
            // file.
            if(lastModified != null) {
                connection.setRequestProperty("If-Modified-Since", lastModified);
            }
            connection.setRequestMethod("GET");
            connection.connect();
            responseCode = connection.getResponseCode();
            if(responseCode == 200) {
                // The body is stored before the Model is built, so the Model reads the freshly
                // written file.
                ModelCache.storeModel(context, modelId, connection.getInputStream());
                return new Model(yooBeeConfiguration, ModelCache.getFile(context, modelId));
            } else if(responseCode == 304) {
                return new Model(yooBeeConfiguration, ModelCache.getFile(context, modelId));
            }
        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
        // Any other response code, or an exception, ends here with null; callers tell these apart
        // through httpReponseCode and requestFailed.
        return null;
    }

    /**
     * Sends the same request as loadModel but without the model-version parameter, and caches into
     * the identifiers file.
     */
    public ModelIdentifiers loadIdentifiers(Context context, YooBeeConfiguration yooBeeConfiguration) {
        String url = new ServiceUrls(yooBeeConfiguration).getIlocModelsUrl() + modelId
                + "?engine-version=" + Tracker.getEngineVersion();
        HttpURLConnection connection = null;
        try {
            URL requestUrl = new URL(url);
            connection = openConnection(requestUrl);
            connection.setRequestProperty("Authorization", "Bearer " + yooBeeConfiguration.getOAuthToken());
            if(lastModified != null) {
                connection.setRequestProperty("If-Modified-Since", lastModified);
            }
            connection.setRequestMethod("GET");
            connection.connect();
            responseCode = connection.getResponseCode();
            if(responseCode == 200) {
                ModelCache.storeModelIdentifiers(context, modelId, connection.getInputStream());
                return new ModelIdentifiers(yooBeeConfiguration, ModelCache.getIdentifiersFile(context, modelId));
            } else if(responseCode == 304) {
                return new ModelIdentifiers(yooBeeConfiguration, ModelCache.getIdentifiersFile(context, modelId));
            }
        } catch (Exception e) {
            failed = true;
            e.printStackTrace();
        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }
        return null;
    }

    /**
     * Provides the HTTP response code of the model or identifiers data request.
     *
     * @return the HTTP response code
     */
    public int httpReponseCode() {
        return responseCode;
    }

    /**
     * Indicates whether the model or identifiers data request has failed.
     *
     * @return {@code true} if the request failed with an exception, otherwise {@code false}
     */
    public boolean requestFailed() {
        return failed;
    }

    /**
     * Opens a URL connection with HTTPS or HTTP depending on the request.
     *
     * @param requestUrl the request URL
     * @return the opened URL connection
     * @throws IOException
     */
    private HttpURLConnection openConnection(URL requestUrl) throws IOException {
        HttpURLConnection connection;
        // Both branches give an HttpURLConnection; the https case casts to the HTTPS subclass
        // first.
        if(requestUrl.getProtocol().equals("https")) {
            connection = (HttpsURLConnection) requestUrl.openConnection();
        } else {
            connection = (HttpURLConnection) requestUrl.openConnection();
        }
        return connection;
    }
}
