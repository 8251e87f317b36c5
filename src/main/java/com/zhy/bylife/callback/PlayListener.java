package com.zhy.bylife.callback;

/**
 * Playback callbacks; the caller sets the units and range of progress.
 */
public interface PlayListener {

    void onStart();

    void onProgress(int progress);

    void onStop();

}
