// Stand-in for the AMap location SDK's client (com.amap.api.location), a device that can't be had
// here. startLocation reports one fix to the listener on the main looper, read from JVM properties:
//   stub.location.lat, stub.location.lng  position in degrees (default 31.230416, 121.473701;
//                                         give at least 4 decimals, the app cuts them as text)
//   stub.location.city                    city name (default 上海市)
//   stub.location.error                   non-zero: the fix fails with this error code (default 0)
package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class AMapLocationClient {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    private final Runnable report = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onLocationChanged(readFix());
            }
        }
    };

    public AMapLocationClient(Context context) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void startLocation() {
        mainHandler.removeCallbacks(report);
        mainHandler.post(report);
    }

    public void stopLocation() {
        mainHandler.removeCallbacks(report);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private static AMapLocation readFix() {
        AMapLocation fix = new AMapLocation();
        fix.errorCode = Integer.getInteger("stub.location.error", 0);
        if (fix.errorCode != 0) {
            fix.errorInfo = "no fix (stub.location.error)";
            return fix;
        }
        fix.setLatitude(Double.parseDouble(System.getProperty("stub.location.lat", "31.230416")));
        fix.setLongitude(Double.parseDouble(System.getProperty("stub.location.lng", "121.473701")));
        fix.city = System.getProperty("stub.location.city", "上海市");
        return fix;
    }
}
