/*
 * One decoded GIF frame: its bitmap and delay, chained to the next frame through nextFrame, which
 * stays null at the end of the chain.
 */
package com.velvafen.jipinqiushi.qiutu.stgif.stogif;

import android.graphics.Bitmap;

/**gif的帧结构。用于记录每一帧图像数据*/
public class GifFrame {

    /**当前帧图像*/
    public Bitmap image;

    /**当前帧延时*/
    public int delay;

    /**下一帧图像*/
    public GifFrame nextFrame=null;

    public GifFrame(Bitmap im,int del){
        image=im;
        delay=del;
    }
}
