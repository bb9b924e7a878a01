/*
 * Save callbacks: progress, completion with the file path, or an error message.
 */
package com.zallatix.mediaplayer.listeners;

import android.support.annotation.Keep;

@Keep
public interface OnSaveFileListener {

    void onProgress(int progress);

    void onCompletion(String filePath);

    void onError(String message);
}
