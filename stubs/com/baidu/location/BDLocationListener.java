package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's listener: it hears each location fix.
 */
public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
