package com.elmera.ewater.annotation;

/**
 * Kind of resource named by a {@link ResInject} field. No field of the app carries
 * {@code @ResInject}, so no kind is listed.
 */
public enum ResType {
}
