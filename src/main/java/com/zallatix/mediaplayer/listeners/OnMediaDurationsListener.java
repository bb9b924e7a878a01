/*
 * Callback reporting the total and current playback position, both in whole seconds.
 */
package com.zallatix.mediaplayer.listeners;

import android.support.annotation.Keep;

@Keep
public interface OnMediaDurationsListener {

    void onDurationChanged(int totalSeconds, int currentSeconds);
}
