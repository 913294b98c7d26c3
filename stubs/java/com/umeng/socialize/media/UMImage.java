// Stand-in for the UMeng share SDK (com.umeng.socialize): a picture to share, named by its URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String imageUrl) {
    }
}
