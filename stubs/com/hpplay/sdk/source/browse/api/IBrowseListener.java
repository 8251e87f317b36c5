package com.hpplay.sdk.source.browse.api;

import java.util.List;

/**
 * Plain stand-in for the LeLink casting SDK: browse results (status 1 = search done).
 */
public interface IBrowseListener {
    void onBrowse(int status, List<LelinkServiceInfo> list);
}
