/*
 * Wraps Universal Image Loader in a lazily created singleton and turns a pair of placeholder
 * drawable ids into display options for each load. Both load methods build new options through
 * getOptions and then hand the URL, view and options to the library's own ImageLoader singleton,
 * not to this object.
 */
package com.elmera.ewater.image;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class HImageLoader extends ImageLoader{


    /**
     * Hides the library's static getInstance, so HImageLoader.getInstance() returns this
     * subclass's singleton; calls written as ImageLoader.getInstance() still reach the library's
     * instance.
     */
    public static ImageLoader getInstance() {

        return getHImageLoader();
    }
    /**
     * volatile ensures that a thread which sees a non-null value in the unlocked check also sees a
     * fully constructed object.
     */
    private static volatile HImageLoader instance = null;
    private HImageLoader() {
    }
    public static HImageLoader getHImageLoader() {
        // Double-checked locking: the first check skips the lock once the instance exists, and the
        // second check, under the class lock, stops two threads that both saw null from each
        // constructing one.
        if (instance == null) {
            synchronized (HImageLoader.class) {
                if (instance == null) {
                    instance = new HImageLoader();
                }
            }
        }
        return instance;
    }
    /**
     * Every getOptions call overwrites this, so it holds only the options of the latest load.
     */
    private DisplayImageOptions options;
    public void  loadImage( ImageView imageView,String imgUrl ,int loadDrawableid , int failDrawableid){
        // ImageLoader.getInstance() names the base class's static method, so the image is
        // displayed by the library singleton rather than by this instance.
        ImageLoader.getInstance().displayImage( imgUrl, imageView, getOptions( loadDrawableid,  failDrawableid));
    }

    //显示图片,带加载回调
    public void  loadImageWithListener(ImageView imageView,String imgUrl ,int loadDrawableid ,int failDrawableid ,ImageLoadingListener listener){
        ImageLoader.getInstance().displayImage( imgUrl, imageView, getOptions( loadDrawableid,  failDrawableid), listener);
    }
    /**
     * 图片加载配置
     */
    public DisplayImageOptions getOptions(int loadingDrawable, int failDrawable){

            // The loading id shows while the image is fetched, and the fail id covers both an
            // empty URI and a failed load; memory and disk caching are on and EXIF orientation is
            // applied.
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(loadingDrawable)      //加载图片时的图片
                    .showImageForEmptyUri(failDrawable)  //没有图片资源时的默认图片
                    .showImageOnFail(failDrawable)        //加载失败时的图片
                    .cacheInMemory(true)             //启用内存缓存
                    .cacheOnDisk(true)                //启用外存缓存
                    .considerExifParams(true)         //考虑EXIF参数
                    .build();
        return options;
    }
}
