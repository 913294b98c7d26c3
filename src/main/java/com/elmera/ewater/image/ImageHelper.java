package com.elmera.ewater.image;

/**
 * Picture helper of the order list: keeps the item pictures loaded, by URL.
 */
public class ImageHelper extends BitmapCache {
}
