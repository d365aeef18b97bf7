/*
 * Only declares the callback interface an upload reports through: start, percentage progress,
 * error and finish.
 */
package com.rendaza.milangames.Utility;

public class ProgressRequestBody {

    /**
     * Told how an upload goes.
     */
    public interface UploadCallbacks {
        void onProgressUpdate(int percentage);

        void onError();

        void onFinish();

        void uploadStart();
    }
}
