// Stand-in for the AMap location SDK (com.amap.api.location), which no registry serves: one fix,
// made by AMapLocationClient.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    int errorCode;
    String errorInfo = "success";
    String city = "";

    AMapLocation() {
        super("lbs");
    }

    /** 0 for a good fix. */
    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorInfo() {
        return errorInfo;
    }

    public String getCity() {
        return city;
    }
}
