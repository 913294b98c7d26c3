package com.elmera.ewater.image.preview;

interface OnRotateListener {

    /**
     * when the ImageView rotates , call this function
     * @param angle
     * @param rotateX
     * @param rotateY
     */
    void onRotate(float angle, float rotateX, float rotateY);

}
