/*
 * Only logs a failed picture download; nothing is stored in imageHelper and the list is not
 * redrawn.
 */
package com.elmera.ewater.activity;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.elmera.ewater.utils.YLog;

class PictureErrorListener implements Response.ErrorListener {

    private final ACT_OrderList activity;

    PictureErrorListener(ACT_OrderList activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        YLog.e(activity, error);
    }
}
