/*
 * Reads a positioning model packed as a zip archive. The constructor loads index.json (when
 * present) into per-cell summaries and beacons.json into the beacon list. The venue, floor-plan
 * bitmaps, trajectories and default model JSON are read on first request and cached in fields.
 * Every read opens the archive anew inside try-with-resources and closes it before returning.
 * Point and floor lookups run over the in-memory cell summaries, while per-cell and per-model JSON
 * is pulled from the cells/ and rssi-models/ entries each time it is asked for.
 */
package com.ralberix.android.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.ralberix.android.YooBeeConfiguration;
import com.ralberix.android.model.gsonadapters.MapDefinitionAdapter;
import com.ralberix.android.webservice.ParseJSON;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class Model {

    private YooBeeConfiguration configuration;

    /**
     * Keyed by plan entry name without its "plans/" prefix; stays null until getFloorplans creates
     * it, and readPlan writes into it, so readPlan must only run from there.
     */
    private HashMap<String, Bitmap> floorplans = null; //lazily initialized
    private Venue venue = null; //lazily initialized
    /**
     * Null until getTrajectories loads trajectories.json.
     */
    private List<Trajectory> trajectories=null;
    /**
     * Subsampling factor each plan was decoded with, keyed like floorplans; filled only as a side
     * effect of getFloorplans, so it is empty before that call.
     */
    private HashMap<String,Integer> additionalScale;
    private static final String TAG = "YooBee";

    /**
     * Cell id to summary, read once from index.json; stays empty when the archive has no
     * index.json, and then every getCellIds lookup finds nothing.
     */
    private Map<Long, CellSummary> cells;
    private File modelZipFile;
    private List<Beacon> beacons;
    /**
     * Text of model.json, cached after the first getDefaultRssiModelJson call.
     */
    private String defaultModel;



    /**
     * index.json is optional and skipped when absent, but beacons.json is read unconditionally; an
     * IOException from opening or reading the archive reaches the caller.
     */
    public Model(YooBeeConfiguration configuration, File modelZipFile) throws IOException {
        this.modelZipFile = modelZipFile;
        this.configuration = configuration;
        additionalScale=new HashMap<>();
        cells = new HashMap<>();
        beacons = new ArrayList<>();
        try (ZipFile zipFile = new ZipFile(this.modelZipFile)) {
            ZipEntry indexEntry =  zipFile.getEntry("index.json");
            if (indexEntry!=null)
                readIndex(zipFile.getInputStream(indexEntry));
            readBeacons(zipFile.getInputStream(zipFile.getEntry("beacons.json")));
        }
    }


    /**
     * Expects a top-level "cells" array whose objects carry id, floor-id and rssi-models, with
     * bbox optional; a missing required key makes get return null and the next call on it throws.
     * A repeated id replaces the earlier summary.
     */
    private void readIndex(InputStream in) throws IOException {
        String indexAsString = getEntryAsString(in);
        JsonParser parser = new JsonParser();
        JsonObject indexJson = parser.parse(indexAsString).getAsJsonObject();
        JsonArray cellsArray = indexJson.get("cells").getAsJsonArray();
        for(int n=0; n < cellsArray.size(); n++) {
            JsonObject cellObject = cellsArray.get(n).getAsJsonObject();
            long id = cellObject.get("id").getAsLong();
            long floorId = cellObject.get("floor-id").getAsLong();

            // jsonToBBox returns null when bbox is absent, and such a cell never matches a point
            // lookup.
            CellSummary summary = new CellSummary(floorId, jsonToBBox(cellObject.get("bbox")));
            JsonArray models = cellObject.get("rssi-models").getAsJsonArray();
            for (JsonElement mel : models) {
                summary.rssiModels.add(mel.getAsLong());
            }
            cells.put(id, summary);
        }
    }

    private void readTrajectories(InputStream in) throws IOException {
        String trajectoriesAsString = getEntryAsString(in);
        trajectories=ParseJSON.parseList(trajectoriesAsString,Trajectory.class);
        }

    private void readVenues(InputStream in) throws IOException {
        String venueAsString = getEntryAsString(in);
        // The date format governs how date fields bind, and the adapter handles fields declared as
        // MapDefinition, such as VenueAnnotations.mapDefinition.
        Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
                .registerTypeAdapter(MapDefinition.class,new MapDefinitionAdapter())
        .create();
        venue = gson.fromJson(venueAsString, Venue.class);
    }

    private void readBeacons(InputStream in) throws IOException {
    String beaconsAsString=getEntryAsString(in);
    beacons=ParseJSON.parseList(beaconsAsString,Beacon.class);
    }

    /**
     * Decodes in two passes over one stream: first only the image size, then the pixels at a
     * sample size picked so both dimensions fit the configured maximums.
     */
    private void readPlan(String planName, InputStream in, YooBeeConfiguration conf) throws IOException {
        BufferedInputStream bi =  new BufferedInputStream(in);
        // Marks the start so the stream can be rewound after the size pass; the mark stays valid
        // for up to 32768 bytes read after it.
        bi.mark(32768);
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, decodeStream returns null and only fills options.outWidth
        // and options.outHeight.
        Bitmap bitmap = BitmapFactory.decodeStream(bi, null, options);

        int sampleSize=1;
        int height = options.outHeight;
        int width = options.outWidth;
        int MAX_HEIGHT=conf.getMaxImageHeight();
        int MAX_WIDTH=conf.getMaxImageWidth();
        // Example: 4000x3000 with 2048x2048 limits gives sampleSize 2, so 2000x1500. 4000x1000
        // also gets 2, because its width exceeds the limit.
        if (height > MAX_HEIGHT || width > MAX_WIDTH) {
            // Double the sample size while either dimension still exceeds its limit.
            while ((height / sampleSize) > MAX_HEIGHT
                    || (width / sampleSize) > MAX_WIDTH) {
                sampleSize *= 2;
            }
        }
        options.inSampleSize=sampleSize;
        options.inJustDecodeBounds=false;
        // Rewinds to the mark so the second decode starts at the first byte of the image.
        bi.reset();
        // Drops the six-character "plans/" prefix, so the entry "plans/level1.png" is stored as
        // "level1.png".
        String name = planName.substring(6);
        bitmap = BitmapFactory.decodeStream(new BufferedInputStream(bi), null, options);
        floorplans.put(name, bitmap);
        // Records the factor so a consumer can relate decoded pixels to the original image; 2
        // means each stored pixel covers a 2x2 block of source pixels.
        additionalScale.put(name,sampleSize);
    }

    /**
     * Expects an array of two {x, y} objects, top-left then bottom-right; returns null when the
     * element is absent.
     */
    private RectF jsonToBBox(JsonElement jsonBBox) {
        RectF result = null;
        if (jsonBBox != null) {
            JsonArray bboxArray = jsonBBox.getAsJsonArray();
            PointF tl = parsePoint(bboxArray.get(0));
            PointF br = parsePoint(bboxArray.get(1));
            result = new RectF(tl.x, tl.y, br.x, br.y);
        }
        return result;
    }

    private static PointF parsePoint(JsonElement jsonPoint) {
        JsonObject obj = jsonPoint.getAsJsonObject();
        return new PointF(obj.get("x").getAsFloat(), obj.get("y").getAsFloat());
    }

    /**
     * Reads in 1024-byte chunks until read returns -1, then decodes the gathered bytes with the
     * platform default charset. The stream is left open and is closed along with its ZipFile.
     */
    private String getEntryAsString(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        final int CHUNK_SIZE = 1024;
        byte[] buffer = new byte[CHUNK_SIZE];
        while (true) {
            int bytesRead = in.read(buffer, 0, CHUNK_SIZE);
            if (bytesRead < 0) {
                break;
            }
            out.write(buffer, 0, bytesRead);
        }
        // decode all bytes at once so multi-byte characters are not split between chunks
        return new String(out.toByteArray());
    }

    /**
     * Loads venues.json once; an IOException is logged and rethrown unchecked, so callers such as
     * findFloor see a RuntimeException.
     */
    public Venue getVenue() {
        if (this.venue == null) {
            try (ZipFile zipFile = new ZipFile(this.modelZipFile)) {
                readVenues(zipFile.getInputStream(zipFile.getEntry("venues.json")));
            } catch (IOException e) {
                Log.e(TAG, "error reading venue from model zip file: " + e.getMessage());
                throw new RuntimeException(e);
            }
        }
        return this.venue;
    }

    public HashMap<String, Bitmap> getFloorplans() {
        if (this.floorplans == null) {
            // The map is assigned before reading, so after an exception later calls return
            // whatever plans were already decoded and do not retry.
            this.floorplans = new HashMap<>();
            try (ZipFile zipFile = new ZipFile(this.modelZipFile)) {
                Enumeration<? extends ZipEntry> entries = zipFile.entries();
                while (entries.hasMoreElements()) {
                    ZipEntry entry = entries.nextElement();
                    String name = entry.getName();
                    // Every entry under plans/ goes through readPlan, so the map gets one bitmap
                    // per such entry, keyed by the rest of its name.
                    if (name.startsWith("plans/")) {
                        readPlan(name, zipFile.getInputStream(entry), this.configuration);
                    }
                }
            } catch (IOException e) {
                Log.e(TAG, "error reading plans from model zip file: " + e.getMessage());
                throw new RuntimeException(e);
            }
        }
        return floorplans;
    }

    /**
     * Unpacks the cell's models in index order, reopening the archive for each one. An unknown
     * cell id gives an empty list. A model that fails to unpack is logged and skipped, so the list
     * can be shorter than the cell's rssi-models array.
     */
    public List<RssiModel> getRssiModels(long cellId) {
        List<RssiModel> result = new ArrayList<>();
        CellSummary summary = cells.get(cellId);
        if (summary != null) {
            for (Long rssiModelId : summary.rssiModels) {
                try {
                    result.add(unpackRssiModel(rssiModelId));
                } catch (IOException e) {
                    Log.e(TAG, "Could not unpack rssi-model " + rssiModelId);
                }
            }
        } else {
            Log.e(TAG, "cell not found: " + cellId);
        }
        return result;
    }

    /**
     * Reads rssi-models/<id>.json, keeps its full text and pulls out the two cell ids; a missing
     * entry raises IOException, which getRssiModels catches.
     */
    private RssiModel unpackRssiModel(Long rssiModelId) throws IOException {
        RssiModel result;
        try (ZipFile zipFile = new ZipFile(this.modelZipFile)) {
            String entryName = "rssi-models/" + rssiModelId + ".json";
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry != null) {
                String s = getEntryAsString(zipFile.getInputStream(entry));
                JsonParser jsonParser = new JsonParser();
                JsonObject jsonObject = jsonParser.parse(s).getAsJsonObject();
                long zonesCell = jsonObject.get("zones-cell-id").getAsLong();
                long anchorsCell = jsonObject.get("beacons-cell-id").getAsLong();
                result = new RssiModel(zonesCell, anchorsCell, s);
            } else {
                throw new IOException("Could not load RSSI model: " + rssiModelId);
            }
        }
        return result;
    }

    /**
     * Returns the map's live key view, not a copy.
     */
    public Collection<Long> getCellIds() {
        return this.cells.keySet();
    }

    /**
     * Matches cells on every floor; RectF.contains counts the left and top edges but not the right
     * and bottom ones, so a point on a shared edge belongs to only one of two adjoining cells.
     * Overlapping cells all match, in HashMap order.
     */
    public List<Long> getCellIds(PointF point) {
        List<Long> result = new ArrayList<Long>();
        for (Map.Entry<Long, CellSummary> c : this.cells.entrySet()) {
            RectF bbox = c.getValue().boundary;
            if (bbox != null && bbox.contains(point.x, point.y)) {
                result.add(c.getKey());
            }
        }
        return result;
    }

    /**
     * Same test as getCellIds(PointF), restricted to cells whose floor-id equals floorId.
     */
    public List<Long> getCellIds(PointF point, long floorId) {
        List<Long> result = new ArrayList<Long>();
        for (Map.Entry<Long, CellSummary> c : this.cells.entrySet()) {
            if (c.getValue().floorId == floorId) {
                RectF bbox = c.getValue().boundary;
                if (bbox != null && bbox.contains(point.x, point.y)) {
                    result.add(c.getKey());
                }
            }
        }
        return result;
    }

    public String getCellJson(Long cellId) throws IOException {
        return unpackCellEntry(cellId);
    }

    /**
     * A missing entry yields "{}" and a warning instead of an exception; an IOException from
     * opening the archive still reaches the caller.
     */
    private String unpackCellEntry(Long cellId) throws IOException {
        String result = null;
        try (ZipFile zipFile = new ZipFile(this.modelZipFile)) {
            String entryName = "cells/" + cellId + ".json";
            ZipEntry entry = zipFile.getEntry(entryName);
            if (entry != null) {
                result = getEntryAsString(zipFile.getInputStream(entry));
            } else {
                Log.w(TAG, "No cell found with id = " + cellId);
                result = "{}";
            }
        }
        return result;
    }

    public  HashMap<String,Integer> getAdditionalScale()
    {
        return additionalScale;
    }

    public List<Beacon> getBeacons(){
        return beacons;

    }

    /**
     * Replaces the list read from beacons.json; getBeacons returns this same reference.
     */
    public void setBeacons(List<Beacon> beacons){
        this.beacons=beacons;
    }
    public List<Trajectory> getTrajectories() {
        if (trajectories==null){
        // Assigned before reading, so after an exception later calls return this empty list and do
        // not retry.
        trajectories=new ArrayList<Trajectory>();
            try (ZipFile zipFile = new ZipFile(this.modelZipFile)) {
                readTrajectories(zipFile.getInputStream(zipFile.getEntry("trajectories.json")));
            }
        catch (IOException e) {
                Log.e(TAG, "error reading trajectories from model zip file: " + e.getMessage());
        throw new RuntimeException(e);
        }
        }
    return this.trajectories;
    }
    public String getDefaultRssiModelJson(){
        if (defaultModel==null){
            // Set before reading, so after an exception later calls return this value and do not
            // retry.
            defaultModel="";
        try (ZipFile zipFile = new ZipFile(this.modelZipFile)) {
            defaultModel=getEntryAsString(zipFile.getInputStream(zipFile.getEntry("model.json")));
        }
        catch (IOException e) {
            Log.e(TAG, "error reading default rssi-model from model zip file: " + e.getMessage());
            throw new RuntimeException(e);
        }
    }
    return defaultModel;
    }

    public enum Version{
        Release,
        Test
    }

    public enum Data{
        Venue,
        Model,
        Cell,
        Beacon
    }

    /**
     * Index data for one cell: its floor, an optional bounding box and the ids of its RSSI models
     * in index order.
     */
    private static class CellSummary {

        public CellSummary(long floorId, RectF boundary) {
            this.floorId = floorId;
            this.boundary = boundary;
        }

        List<Long> rssiModels = new ArrayList<Long>();
        long floorId;
        RectF boundary = null;
    }

    /**
     * Returns the id of the first venue floor whose building and code both equal the arguments,
     * where null matches only null, or -1 when none does. It loads the venue if needed, so its
     * exceptions can surface here.
     */
    public long findFloor(String currentBuilding, String currentLevel) {
        long result = -1; //default to unknown floor
        final List<Floor> venueFloors = getVenue().getFloors();
        for (Floor floor : venueFloors) {
            if (isEqual(currentBuilding, floor.getBuilding()) && isEqual(currentLevel, floor.getCode())) {
                result = floor.getId();
                break;
            }
        }
        return result;
    }

    /**
     * Null-tolerant equality: two nulls are equal, and null never equals a non-null string.
     */
    private static boolean isEqual(String s1, String s2) {
        if (s1 == null) {
            return s2 == null;
        } else {
            return s1.equals(s2);
        }
    }
}
