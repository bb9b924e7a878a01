/*
 * Player callbacks: prepared, completed, or failed with a tag and a message.
 */
package com.zallatix.mediaplayer.listeners;

import android.support.annotation.Keep;

@Keep
public interface OnMediaPlaybackListener {

    void onCompletion();

    void onError(int tag, String msg);

    void onPrepared();
}
