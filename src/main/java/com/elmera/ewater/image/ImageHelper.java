package com.elmera.ewater.image;

/**
 * Picture helper of the order list; its one caller only creates it.
 */
public class ImageHelper {
}
