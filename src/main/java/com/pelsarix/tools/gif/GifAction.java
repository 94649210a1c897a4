/*
 * Declares a single callback that receives a boolean status and an int frame index.
 */
package com.pelsarix.tools.gif;

public interface GifAction{
    public void parseOk(boolean parseStatus,int frameIndex);
}
