/*
 * Callback for the end of GIF parsing, given a status and a frame index.
 */
package com.velvafen.jipinqiushi.qiutu.stgif.stogif;

public interface GifAction{
    /**解析结束后回调*/
    public void parseOk(boolean parseStatus,int frameIndex);
}
