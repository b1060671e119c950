package com.ralberix.android.webservice;

import com.ralberix.android.model.Model;

/**
 * A listener for loaded models.
 *
 */
public interface AsyncModelResponse {
    /**
     * model is null with code 304 when Models skips a repeated request.
     */
    public abstract void onModelLoaded(Model model, int code);

    public abstract void onRequestFailed();
}
