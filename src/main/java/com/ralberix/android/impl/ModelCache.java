/*
 * Keeps venue model archives, identifier-only archives and Visioglobe map bundles on the device,
 * and finds a cached model by GPS position, visible beacons, venue id or floor id. Lookups walk
 * the cache directory newest file first and parse each archive into ModelIdentifiers once, keeping
 * the result in a static map that the synchronized store and remove methods also update when they
 * replace or delete a file. Model files are written to a temporary file and then renamed into
 * place. Visioglobe bundles are staged in an update directory by storeVisioglobeBundle and become
 * the live bundle only when checkVisioglobeUpdate is called afterwards.
 */
package com.ralberix.android.impl;

import android.content.Context;
import android.util.Log;

import com.ralberix.android.YooBeeConfiguration;
import com.ralberix.android.model.Floor;
import com.ralberix.android.model.Model;
import com.ralberix.android.model.Venue;
import com.ralberix.android.model.VisioglobeDescriptor;
import com.ralberix.android.webservice.ParseJSON;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Conserves {@link Model}s in the application's cache. These models survive application termination (unless the user
 * clears them).
 */
public class ModelCache {

    /**
     * Parsed identifiers per cache file name. A file that failed to parse is stored as null, so it
     * is not parsed again. An entry stays until removeModel drops it or a new file is stored under
     * the same name.
     */
    private static Map<String, ModelIdentifiers> identifiersByFileName = new HashMap<>();


    /**
     * Calls delete on every entry that listFiles returns for the cache directory, whatever its
     * name, so cached models, identifier archives and leftover temporary files all go.
     */
    public static void clearCache(Context context) {
        List<File> cacheFiles = Arrays.asList(context.getCacheDir().listFiles());
        System.err.println("Deleting " + cacheFiles.size() + " files");
        for (File file : cacheFiles) {
            file.delete();
        }
    }

    /**
     * Loads the first identifiers of a model whose geographical extent contains the location of the device.
     * GPS coordinates are mapped to BIM coordinates with the model's georeferencing information.
     *
     * @return {@link ModelIdentifiers} or {@code null}
     */
    public static ModelIdentifiers loadIdentifiers(Context context, YooBeeConfiguration configuration,
                                                   double latitudeDeg, double longitudeDeg, double altitudeHold) {
        // Both full model archives and identifier-only archives qualify, so a venue stored either
        // way can be recognised; the newest matching file wins because listCacheFiles sorts by
        // modification time.
        List<File> files = listCacheFiles(context);
        for (File file : files) {
            String name = file.getName();
            if ((name.startsWith("model") || name.startsWith("identifiers")) && name.endsWith(".zip")) {
                // getIdentifiers returns null for archives that failed to parse, and those are
                // skipped without ending the search.
                ModelIdentifiers identifiers = getIdentifiers(file, configuration);
                if (identifiers != null) {
                    if (identifiers.matchGps(latitudeDeg, longitudeDeg)) {
                        return identifiers;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Loads the first identifiers of a model whose beacons match with handed-in list of MACs and UUIDs
     *
     * @return {@link ModelIdentifiers} or {@code null}
     */
    public static ModelIdentifiers loadIdentifiers(Context context, YooBeeConfiguration configuration,
                                                   List<String> macAddresses, List<IBeaconId> uuids) {
        // Same walk as the GPS variant; a file matches if any one of the given MACs or iBeacon ids
        // belongs to its beacons.
        List<File> files = listCacheFiles(context);
        for (File file : files) {
            String name = file.getName();
            if ((name.startsWith("model") || name.startsWith("identifiers")) && name.endsWith(".zip")) {
                ModelIdentifiers identifiers = getIdentifiers(file, configuration);
                if (identifiers != null) {
                    if (identifiers.matchBeacons(macAddresses, uuids)) {
                        return identifiers;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Loads the models identifiers for a specific model
     *
     * @return {@link ModelIdentifiers} or {@code null}
     */
    public static ModelIdentifiers loadIdentifiers(Context context, YooBeeConfiguration configuration, long venueId) {
        List<File> files = listCacheFiles(context);
        for (File file : files) {
            String name = file.getName();
            if ((name.startsWith("model") || name.startsWith("identifiers")) && name.endsWith(".zip")) {
                ModelIdentifiers identifiers = getIdentifiers(file, configuration);
                if (identifiers != null) {
                    // When both model42.zip and identifiers42.zip exist for venue 42, whichever
                    // was modified last is returned.
                    if (identifiers.venue.getId() == venueId) {
                        return identifiers;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Loads the first model whose geographical extent contains the location of the device.
     *
     * @return {@link Model} or {@code null}
     */
    public static Model loadModel(Context context, YooBeeConfiguration configuration,
                                  double latitudeDeg, double longitudeDeg, double altitudeHold) {
        List<File> files = listCacheFiles(context);
        for (File file : files) {
            // Only full model archives are considered here, because the Model is built from the
            // file itself; identifier archives are skipped.
            if (file.getName().startsWith("model") && file.getName().endsWith(".zip")) {
                ModelIdentifiers identifiers = getIdentifiers(file, configuration);
                if (identifiers != null) {
                    if (identifiers.matchGps(latitudeDeg, longitudeDeg)) {
                        // A model that fails to load is logged and the search goes on with the
                        // next older file.
                        try {
                            return new Model(configuration, file);
                        } catch (IOException e) {
                            e.printStackTrace();
                            Log.e("YooBee", "loadModel: Error loading model: " + file.getName());
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Loads the first model whose beacons match with handed-in list of MACs and UUIDs
     *
     * @return {@link Model} or {@code null}
     */
    public static Model loadModel(Context context, YooBeeConfiguration configuration,
                                  List<String> macAddresses, List<IBeaconId> uuids) {
        List<File> files = listCacheFiles(context);
        for (File file : files) {
            if (file.getName().startsWith("model") && file.getName().endsWith(".zip")) {
                ModelIdentifiers identifiers = getIdentifiers(file, configuration);
                if (identifiers != null) {
                    if (identifiers.matchBeacons(macAddresses, uuids)) {
                        // Unlike the GPS variant, a load failure here ends the search and returns
                        // null, even if older files could match.
                        try {
                            return new Model(configuration, file);
                        } catch (IOException e) {
                            Log.e("YooBee", "loadModel: Error loading model: " + file.getName());
                            return null;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Parses a file at most once per name: a successful parse and a failure, stored as null, are
     * both remembered, and containsKey tells "never tried" apart from "failed". Synchronized with
     * the store and remove methods, which evict entries from the same map.
     */
    private synchronized static ModelIdentifiers getIdentifiers(File file, YooBeeConfiguration configuration) {
        if (!identifiersByFileName.containsKey(file.getName())) {
            ModelIdentifiers identifiers;
            try {
                identifiers = new ModelIdentifiers(configuration, file);
                identifiersByFileName.put(file.getName(), identifiers);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("YooBee", "loadModel: Error loading model: " + file.getName());
                identifiersByFileName.put(file.getName(), null);
                return null;
            }
        }
        return identifiersByFileName.get(file.getName());
    }

    private static List<File> listCacheFiles(Context context) {
        // Arrays.asList wraps the array returned by listFiles, so the sort below reorders that
        // array in place.
        List<File> files = Arrays.asList(context.getCacheDir().listFiles());
        // newest first
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File f1, File f2) {
                long m1 = f1.lastModified();
                long m2 = f2.lastModified();
                // Returns a positive value when f1 is older, placing it after f2; modification
                // times 100 and 200 sort as 200, then 100.
                return m1 < m2 ? 1 : (m1 == m2 ? 0 : -1);
            }
        });
        return files;
    }

    /**
     * Builds a full Model from each model archive, newest first, and returns the first whose venue
     * lists a floor with the given id; an archive that fails to load ends the search with null.
     */
    public static Model loadModelWithFloor(Context context, YooBeeConfiguration configuration, long floorId) {
        List<File> files = listCacheFiles(context);
        for (File file : files) {
            if (file.getName().startsWith("model") && file.getName().endsWith(".zip")) {
                try {
                    Model m = new Model(configuration, file);
                    Venue v = m.getVenue();

                    for (Floor f : v.getFloors()) {
                        if (f.getId() == floorId) {
                            return m;
                        }
                    }
                } catch (IOException e) {
                    Log.e("YooBee", "loadModel: Error loading model: " + file.getName());
                    return null;
                }
            }
        }
        return null;
    }

    public static Model loadModel(Context context, YooBeeConfiguration configuration, long venueId) {
        // Looks only at this venue's model file, e.g. model42.zip for id 42, and returns null if
        // it is missing, unreadable or fails to parse.
        File file = getFile(context, venueId);
        if (file.exists() && file.canRead()) {
            try {
                return new Model(configuration, file);
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("YooBee", "loadModel: Error loading model: " + file.getName());
            }
        }
        return null;
    }

    /**
     * Identifier archives go to identifiers<venueId>.zip, which loadIdentifiers searches but the
     * Model loaders do not.
     */
    public synchronized static void storeModelIdentifiers(Context context, long venueId, InputStream inputStream) {
        writeModelFile(getIdentifiersFile(context, venueId), venueId, inputStream);
    }

    public synchronized static void storeModel(Context context, long venueId, InputStream inputStream) {
        writeModelFile(getFile(context, venueId), venueId, inputStream);
    }

    private static void writeModelFile(File target, long venueId, InputStream inputStream) {
        // store via temp file to be atomic
        int token = new Random().nextInt(10000);
        File tmp = new File(target.getAbsolutePath() + "-" + token);
        try {
            Log.i("YooBee", "storeModel: storing model: " + target.getName());
            OutputStream output = new FileOutputStream(tmp);
            try {
                // copyStream reads inputStream to its end but does not close it; closing it
                // remains the caller's job.
                copyStream(inputStream, output);
            } finally {
                output.close();
            }
            // The old file is deleted first so that renameTo finds the target name free.
            if (target.exists()) {
                target.delete();
            }
            tmp.renameTo(target);
            // Evicts the cached identifiers so the next lookup parses the new content instead of
            // returning data of the replaced file.
            identifiersByFileName.remove(target.getName());
            Log.i("YooBee", "storeModel: storing model done");
        } catch (Exception e) {
            // On failure the temporary file is removed; if the failure came before the delete
            // above, the previous target stays in place.
            tmp.delete();
            e.printStackTrace();
            Log.e("YooBee", "storeModel: Could not store model: " + venueId);
        }
    }

    public synchronized static void storeVisioglobeBundle(Context context, VisioglobeDescriptor vgDescriptor,
                                                          long venueId, InputStream inputStream) {

        // Extraction always starts from an empty staging directory, removing leftovers of an
        // earlier attempt.
        File tmpDir = visioglobeTmpDir(context, venueId);
        Utils.delete(tmpDir);

        try {
            try (ZipInputStream zipInputStream = new ZipInputStream(inputStream)) {
                // The trailing separator makes the prefix test below reject sibling paths such as
                // "visioglobe-data42-tmpX/a" that share the directory name as a text prefix.
                String tmpDirPath = tmpDir.getCanonicalPath() + File.separator;
                while (true) {
                    ZipEntry e = zipInputStream.getNextEntry();
                    if (e == null) {
                        break;
                    }
                    File f = new File(tmpDir, e.getName());
                    // skip entries that would end up outside of the target directory
                    if (!f.getCanonicalPath().startsWith(tmpDirPath)) {
                        continue;
                    }
                    if (e.isDirectory()) {
                        f.mkdirs();
                    } else {
                        OutputStream output = new FileOutputStream(f);
                        try {
                            // copyStream stops at -1, which the ZipInputStream returns at the end
                            // of the current entry, so the loop can go on with getNextEntry.
                            copyStream(zipInputStream, output);
                        } finally {
                            output.close();
                        }
                    }
                }
            }

            File updateDir = visioglobeUpdateDir(context, venueId);
            File updateTmpDir = visioglobeUpdateTmpDir(context, venueId);
            // A staged update that was never applied is moved aside and deleted, freeing the
            // update name for the new bundle; if no update exists the rename fails and nothing is
            // deleted.
            if (updateDir.renameTo(updateTmpDir)) {
                Utils.delete(updateTmpDir);
            }
            // The new bundle is only staged here; checkVisioglobeUpdate later swaps it into the
            // live bundle directory.
            visioglobeTmpDir(context, venueId).renameTo(updateDir);

            // The descriptor is written after the bundle is staged, so an IllegalArgumentException
            // for a descriptor without exactly one map is caught below with the bundle already in
            // the update directory.
            writeDescriptor(context, venueId, vgDescriptor);
            Log.d("positioningapp", "==== finished downloading new VG-bundle");

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("YooBee", "storeModel: Could not store visioglobe bundle: " + venueId);
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed here.
     */
    private static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        while (true) {
            int l = input.read(buffer);
            if (l == -1) {
                break;
            }
            output.write(buffer, 0, l);
        }
    }

    /**
     * Returns an open stream over model<venueId>.zip, or null if the file is missing or
     * unreadable; the caller must close it.
     */
    public static InputStream loadModel(Context context, long venueId) {
        File file = getFile(context, venueId);
        if (file.exists() && file.canRead()) {
            try {
                return new FileInputStream(file);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.e("YooBee", "loadModel: Could read model: " + venueId);
            }
        }
        return null;
    }

    /**
     * Only the model archive is removed; identifiers<venueId>.zip stays in the cache. The map
     * entry is dropped so getIdentifiers does not serve identifiers of a deleted file.
     */
    public synchronized static void removeModel(Context context, long venueId) {
        File file = getFile(context, venueId);
        if (file.exists()) {
            identifiersByFileName.remove(file.getName());
            file.delete();
        }
    }

    public static File getIdentifiersFile(Context context, long modelId) {
        // Model id 42 gives "identifiers42.zip" in the cache directory.
        return new File(context.getCacheDir(), "identifiers" + String.valueOf(modelId) + ".zip");
    }

    public static File getFile(Context context, long modelId) {
        return new File(context.getCacheDir(), "model" + String.valueOf(modelId) + ".zip");
    }

    /**
     * Applies a bundle staged by storeVisioglobeBundle: the update directory is first renamed to
     * update-tmp, and a failed rename, e.g. because no update is staged, leaves the current bundle
     * untouched. Only after that is the live bundle deleted and replaced.
     */
    public static void checkVisioglobeUpdate(Context context, long venueId) {
        File updateDir = visioglobeUpdateDir(context, venueId);
        File updateTmpDir = visioglobeUpdateTmpDir(context, venueId);
        if (!updateDir.renameTo(updateTmpDir)) {
            return;
        }
        File targetDir = visioglobeBundle(context, venueId);
        Utils.delete(targetDir);
        updateTmpDir.renameTo(targetDir);
        Log.d("positioningapp", "==== using new visioglobe bundle from disk");
    }

    public static File visioglobeBundle(Context context, long venueId) {
        // Bundles live in the app's external files directory, e.g. visioglobe-data42/ for venue
        // 42; the update, update-tmp and tmp directories sit beside it with suffixes.
        return new File(context.getExternalFilesDir(null), "visioglobe-data" + String.valueOf(venueId) + "/");
    }

    private static File visioglobeUpdateDir(Context context, long venueId) {
        return new File(context.getExternalFilesDir(null), "visioglobe-data" + String.valueOf(venueId) + "-update/");
    }

    private static File visioglobeUpdateTmpDir(Context context, long venueId) {
        return new File(context.getExternalFilesDir(null), "visioglobe-data" + String.valueOf(venueId) + "-update-tmp/");
    }

    private static File visioglobeTmpDir(Context context, long venueId) {
        return new File(context.getExternalFilesDir(null), "visioglobe-data" + String.valueOf(venueId) + "-tmp/");
    }

    private synchronized static void writeDescriptor(Context context, long venueId, VisioglobeDescriptor descriptor)
            throws IOException {
        // Only single-map descriptors are stored, which lets parseSecretCode read the secret from
        // maps.get(0).
        if (descriptor.maps.size() != 1) {
            throw new IllegalArgumentException("visioglobe descriptor should contain 1 map");
        }
        File file = descriptorFile(context, venueId);
        // Descriptors go to the internal files directory, not the cache or external storage, as
        // visioglobe-descriptors/<venueId>.json.
        file.getParentFile().mkdirs();
        if (!file.exists()) {
            file.createNewFile();
        }
        PrintWriter fileOutputStream = new PrintWriter(file);
        prepareDescriptorForWrite(descriptor);
        fileOutputStream.write(ParseJSON.toJson(descriptor));
        fileOutputStream.close();
    }

    public synchronized static VisioglobeDescriptor readVisioglobeDescriptor(Context context, long venueId) {
        VisioglobeDescriptor v = VisioglobeDescriptor.read(descriptorFile(context, venueId));
        if (v != null) {
            prepareDescriptorAfterRead(v);
        }
        return v;
    }

    /**
     * Returns 0 when no descriptor is stored or its secret code is missing or not an integer.
     */
    public static int readVisioglobeSecret(Context context, long venueId) {
        VisioglobeDescriptor vgDescriptor = readVisioglobeDescriptor(context, venueId);
        return parseSecretCode(vgDescriptor);
    }

    private static int parseSecretCode(VisioglobeDescriptor vgDescriptor) {
        // 0 is returned on any failure; the exception, including a NullPointerException from a
        // null descriptor, is logged rather than thrown.
        int secretCode = 0;
        try {
            secretCode = Integer.parseInt(vgDescriptor.maps.get(0).secret_code);
        } catch (Exception e) {
            Log.e("YooBee", "Could not parse visioglobe secret code: " + e.getMessage());
        }
        return secretCode;
    }

    private static File descriptorFile(Context context, long venueId) {
        File descriptorDir = new File(context.getFilesDir(), "visioglobe-descriptors");
        return new File(descriptorDir, String.valueOf(venueId) + ".json");
    }

    /**
     * Called in writeDescriptor just before serialisation; leaves the descriptor unchanged.
     */
    private static void prepareDescriptorForWrite(VisioglobeDescriptor descriptor) {
        // nothing to prepare
    }

    /**
     * Counterpart applied in readVisioglobeDescriptor to each non-null descriptor after reading;
     * leaves it unchanged.
     */
    private static void prepareDescriptorAfterRead(VisioglobeDescriptor descriptor) {
        // nothing to prepare
    }
}
