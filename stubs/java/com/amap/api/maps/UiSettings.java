// Stand-in for the AMap map SDK (com.amap.api.maps): switches for the map's own controls, which the
// stand-in map does not draw, so the settings are taken and dropped.
package com.amap.api.maps;

public class UiSettings {
    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }
}
