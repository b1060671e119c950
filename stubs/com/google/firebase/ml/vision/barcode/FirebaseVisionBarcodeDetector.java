/*
 * Decodes the bitmap with zxing on the calling thread and returns an already finished Task, unlike
 * Firebase, which detects in the background.
 */
package com.google.firebase.ml.vision.barcode;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.client.result.ParsedResultType;
import com.google.zxing.client.result.ResultParser;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.GenericMultipleBarcodeReader;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for firebase-ml-vision's barcode detector (not served): zxing reads the codes of the
 * asked formats (QR only; no format or 0 means all zxing reads) from the bitmap's pixels. No code
 * gives an empty list; the task fails only if reading throws.
 */
public final class FirebaseVisionBarcodeDetector {
    private final Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);

    public FirebaseVisionBarcodeDetector(FirebaseVisionBarcodeDetectorOptions options) {
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        // Only the QR bit narrows the search; any other formats leave zxing trying every format it
        // reads.
        if ((options.formats & FirebaseVisionBarcode.FORMAT_QR_CODE) != 0) {
            hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
        }
    }

    public Task<List<FirebaseVisionBarcode>> detectInImage(FirebaseVisionImage image) {
        try {
            Bitmap bitmap = image.getBitmap();
            int w = bitmap.getWidth(), h = bitmap.getHeight();
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
            MultiFormatReader reader = new MultiFormatReader();
            reader.setHints(hints);
            List<FirebaseVisionBarcode> found = new ArrayList<>();
            try {
                for (Result r : new GenericMultipleBarcodeReader(reader).decodeMultiple(
                        new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))), hints)) {
                    ParsedResultType type = ResultParser.parseResult(r).getType();
                    // Only URLs and plain text get a type; Firebase also types emails, phone
                    // numbers and Wi-Fi codes.
                    found.add(new FirebaseVisionBarcode(type == ParsedResultType.URI ? FirebaseVisionBarcode.TYPE_URL
                            : type == ParsedResultType.TEXT ? FirebaseVisionBarcode.TYPE_TEXT
                            : FirebaseVisionBarcode.TYPE_UNKNOWN, r.getText()));
                }
            } catch (NotFoundException e) {
                // no code in view
            }
            return Tasks.forResult(found);
        } catch (RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
