package com.hpplay.sdk.source.browse.api;

/**
 * Plain stand-in for the LeLink casting SDK: the device search service.
 */
public interface ILelinkServiceManager {
    void setLelinkSetting(LelinkSetting setting);

    void setOnBrowseListener(IBrowseListener listener);

    void browse(int type);

    void stopBrowse();
}
