// Stand-in for the Weibo share SDK (com.sina.weibo.sdk): one share holding text and a picture.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
}
