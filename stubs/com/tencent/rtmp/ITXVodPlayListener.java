package com.tencent.rtmp;

import android.os.Bundle;

/**
 * Plain stand-in for the Tencent VOD player: its event listener.
 */
public interface ITXVodPlayListener {
    void onPlayEvent(TXVodPlayer player, int event, Bundle bundle);

    void onNetStatus(TXVodPlayer player, Bundle bundle);
}
