package com.baidu.location;

/**
 * Plain stand-in for the Baidu location SDK's listener.
 */
public abstract class BDAbstractLocationListener {
    public abstract void onReceiveLocation(BDLocation location);
}
