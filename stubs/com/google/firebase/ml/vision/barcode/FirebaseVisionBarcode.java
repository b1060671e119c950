/*
 * Keeps only a code's value type and display text; Firebase's class also gives format and bounds.
 */
package com.google.firebase.ml.vision.barcode;

/** Stand-in for firebase-ml-vision's FirebaseVisionBarcode (not served): one decoded code. */
public final class FirebaseVisionBarcode {
    public static final int FORMAT_QR_CODE = 256;
    public static final int TYPE_UNKNOWN = 0;
    public static final int TYPE_TEXT = 7;
    public static final int TYPE_URL = 8;

    private final int valueType;
    private final String displayValue;

    FirebaseVisionBarcode(int valueType, String displayValue) {
        this.valueType = valueType;
        this.displayValue = displayValue;
    }

    public int getValueType() {
        return valueType;
    }

    public String getDisplayValue() {
        return displayValue;
    }
}
