// Stand-in for the AMap map SDK (com.amap.api.maps): makes BitmapDescriptors.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {
    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor();
    }
}
