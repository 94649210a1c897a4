/*
 * Holds one animation frame, a bitmap with its delay, linked to the next frame to form a chain.
 */
package com.pelsarix.tools.gif;

import android.graphics.Bitmap;

public class GifFrame {
    public Bitmap image;    // 帧图像
    public int delay;       // 显示时间
    public GifFrame nextFrame = null;   // 下一帧图像

    public GifFrame(Bitmap im, int del) {
        image = im;
        delay = del;
    }
}
