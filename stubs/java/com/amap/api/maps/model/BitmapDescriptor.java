// Stand-in for the AMap map SDK (com.amap.api.maps): a picture for the map; the stand-in map draws none.
package com.amap.api.maps.model;

public class BitmapDescriptor {
}
