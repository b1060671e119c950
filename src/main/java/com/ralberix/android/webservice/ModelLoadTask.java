/*
 * Loads a model on a background thread and, when its venue has Visioglobe annotations with a
 * non-empty map hash, also fetches that map's descriptor and zip bundle into ModelCache.
 * doInBackground calls fetchModel, which calls requestModel (a ModelRequest supplies responseCode
 * and failed), then extractMapHash, then downloadVisioglobeBundle. downloadVisioglobeBundle calls
 * fetchDescriptor, isDescriptorCurrent and downloadBundle in that order. The shared failed flag
 * and the mapHash field carry the outcome to deliverModel on the UI thread. There the model is
 * reported with its response code, or failure is reported after the cached model may be evicted.
 * setModelVersion only takes effect if it is called before execute.
 */
package com.ralberix.android.webservice;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.ralberix.android.YooBeeConfiguration;
import com.ralberix.android.impl.ModelCache;
import com.ralberix.android.impl.Utils;
import com.ralberix.android.model.MapDefinition;
import com.ralberix.android.model.Model;
import com.ralberix.android.model.VenueAnnotations;
import com.ralberix.android.model.VisioglobeAnnotations;
import com.ralberix.android.model.VisioglobeDescriptor;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

class ModelLoadTask extends AsyncTask<Void, Void, Model> {

    private final AsyncModelResponse callback;
    private final Context context;
    private final YooBeeConfiguration configuration;
    private final long modelId;
    private final String lastModified;
    /**
     * Remains 0 unless requestModel copies the status from the ModelRequest.
     */
    private int responseCode = 0;
    private boolean failed = false;
    /**
     * Set in fetchModel and read again in deliverModel, where a non-null value means a map
     * download was attempted.
     */
    private String mapHash = null;
    private Model.Version modelVersion = Model.Version.Release;

    @Override
    protected Model doInBackground(Void... voids) {
        return fetchModel(voids);
    }

    @Override
    protected void onPostExecute(Model model) {
        deliverModel(model);
    }

    ModelLoadTask(Context context,
                  YooBeeConfiguration configuration,
                  AsyncModelResponse callback,
                  long modelId, String lastModified
    ) {
        this.configuration= configuration;
        this.callback = callback;
        this.modelId = modelId;
        this.context = context;
        this.lastModified = lastModified;
    }

    public void setModelVersion(Model.Version modelVersion) {
        this.modelVersion = modelVersion;
    }

    protected Model fetchModel(Void... none) {
        try {
            Model model = requestModel();
            // When the model request itself failed, the map step is skipped and mapHash stays
            // null, so deliverModel leaves the cache untouched.
            if (failed)
                return model;
            // Download the visioglobe map only when we have been able to fetch
            // the model. Skip if not required.
            mapHash = extractMapHash(model);
            if (mapHash != null) {
                downloadVisioglobeBundle();
            }
            return model;
        } catch (IOException e) {
            failed = true;
            Log.e("IOException",e.getMessage());
            return null;
        }
    }

    /**
     * failed may come from the model request or from the map download. A model that loaded but
     * whose map could not be fetched is therefore still reported through onRequestFailed.
     */
    protected void deliverModel(Model model) {
        if (failed) {
            // Remove cached model if ilocation map is not in the cache but
            // was requested but couldn't be downloaded.
            // This will force a new fetch in the next refresh.
            if (mapHash != null) {
                VisioglobeDescriptor descriptor = readCachedDescriptor();
                if (descriptor == null) {
                    // Eviction happens only when no descriptor is cached; if an older map
                    // descriptor is present, the cached model is kept.
                    ModelCache.removeModel(context, modelId);
                }
            }
            callback.onRequestFailed();
        } else {
            callback.onModelLoaded(model, responseCode);
        }
    }

    private Model requestModel() throws IOException {
        ModelRequest request = new ModelRequest(modelId);
        request.setLastModified(lastModified);
        request.setModelVersion(modelVersion);
        Model model = request.loadModel(context, configuration);
        responseCode = request.httpReponseCode();
        failed = request.requestFailed();
        return model;
    }

    /**
     * Returns without downloading when fetchDescriptor gave nothing or the cached map timestamp
     * already matches. fetchDescriptor sets failed for HTTP errors and exceptions but not for a
     * descriptor with the wrong shape.
     */
    private void downloadVisioglobeBundle() throws IOException {
        VisioglobeDescriptor descriptor = fetchDescriptor();
        if (descriptor == null)
            return;
        if (isDescriptorCurrent(descriptor))
            return;
        if (failed)
            return;

        if (descriptor != null) {
            downloadBundle(descriptor);
        } else {
            Log.e("YooBee", "Could not parse visioglobe descriptor");
            failed = true;
        }
    }

    /**
     * Compares the timestamp of the first map in each descriptor, and returns false when nothing
     * is cached so that a download proceeds. For example, cached "A" and new "A" return true and
     * the zip is not fetched again.
     */
    private boolean isDescriptorCurrent(VisioglobeDescriptor newDescriptor) {
        VisioglobeDescriptor cached = readCachedDescriptor();
        if (cached == null || newDescriptor == null)
            return false;
        VisioglobeDescriptor.Map cachedMap = cached.maps.get(0);
        VisioglobeDescriptor.Map newMap = newDescriptor.maps.get(0);
        return cachedMap.timestamp.equals(newMap.timestamp);
    }

    private VisioglobeDescriptor readCachedDescriptor() {
        return ModelCache.readVisioglobeDescriptor(context, modelId);
    }

    private void downloadBundle(VisioglobeDescriptor descriptor) throws IOException {
        VisioglobeDescriptor.Map map = descriptor.maps.get(0);
        // The bundle address is the map server root, then the hash, then the map's zip_file name.
        URL zip = new URL("https://mapserver.visioglobe.com/" + mapHash + "/" + map.zip_file);
        HttpURLConnection zipConnection = openConnection(zip);
        try {
            zipConnection.setRequestMethod("GET");
            zipConnection.connect();
            // Only 200 counts as success; any other status, including redirects or 304, marks the
            // task failed.
            if (zipConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream bundle = zipConnection.getInputStream();
                ModelCache.storeVisioglobeBundle(context, descriptor, modelId, bundle);
            } else {
                failed = true;
            }
        } catch (Exception ex) {
            failed = true;
            ex.printStackTrace();
        } finally {
            if (zipConnection != null)
                zipConnection.disconnect();
        }
    }

    private HttpURLConnection openConnection(URL zip) throws IOException {
        HttpURLConnection connection;
        if(zip.getProtocol().equals("https")){
            connection = (HttpsURLConnection) zip.openConnection();
        }else{
            connection = (HttpURLConnection) zip.openConnection();
        }
        return connection;
    }


    private VisioglobeDescriptor fetchDescriptor() throws IOException {
        URL url = new URL("https://mapserver.visioglobe.com/" + mapHash + "/descriptor.json");
        HttpURLConnection urlConnection;
        // Create a suitable URL connection depending on the protocol
        if(url.getProtocol().equals("https")){
            urlConnection = (HttpsURLConnection) url.openConnection();
        }else{
            urlConnection = (HttpURLConnection) url.openConnection();
        }
        try {
            urlConnection.setRequestMethod("GET");
            urlConnection.connect();

            if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                String json = Utils.resourceToString(urlConnection.getInputStream());
                VisioglobeDescriptor descriptor = ParseJSON.parseObject(json, VisioglobeDescriptor.class);
                // A descriptor is accepted only with exactly one map, because isDescriptorCurrent
                // and downloadBundle read maps.get(0). Other content yields null without setting
                // failed.
                if (descriptor == null || descriptor.maps == null || descriptor.maps.size() != 1)
                    return null;
                return descriptor;
            } else {
                this.failed = true;
            }
        } catch (Exception ex) {
            this.failed = true;
            ex.printStackTrace();
        } finally {
            if(urlConnection != null)
                urlConnection.disconnect();
        }
        return null;
    }

    /**
     * Returns null, meaning no map download, at the first missing piece: no model, no annotations,
     * a map definition that is not Visioglobe, or a null or empty hash. model.getVenue() is
     * dereferenced without a check.
     */
    private static String extractMapHash(Model model) {
        if (model == null)
            return null;
        VenueAnnotations annotations = model.getVenue().getAnnotations();
        if (annotations == null)
            return null;
        MapDefinition mapDefinition = annotations.getMapDefinition();
        if (!(mapDefinition instanceof VisioglobeAnnotations))
            return null;

        VisioglobeAnnotations vga = (VisioglobeAnnotations) mapDefinition;
        String hash = vga.getMapHash();
        if (hash == null || hash.isEmpty())
            return null;
        return hash;
    }
}
