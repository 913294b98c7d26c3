// Stand-in for the AMap location SDK (com.amap.api.location): how to locate. The stand-in client
// has one way only, so the mode is taken and dropped.
package com.amap.api.location;

public class AMapLocationClientOption {

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) {
        return this;
    }
}
