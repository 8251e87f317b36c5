package com.hpplay.sdk.source.browse.api;

/**
 * Plain stand-in for the LeLink casting SDK: a TV found by browsing. A test makes one with a name
 * and adds it through LelinkServiceManager.addDevice.
 */
public class LelinkServiceInfo {
    private final String name;

    public LelinkServiceInfo(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
