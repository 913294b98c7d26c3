// Stand-in for the Weibo share SDK (com.sina.weibo.sdk): the picture part of a share.
package com.sina.weibo.sdk.api;

public class ImageObject {
    public String imagePath;
}
