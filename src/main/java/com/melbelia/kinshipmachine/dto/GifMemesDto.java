/*
 * Serializable holder for one int, gifPath; the value is an int, not a path string.
 */
package com.melbelia.kinshipmachine.dto;

import java.io.Serializable;

public class GifMemesDto implements Serializable {
    private int gifPath;

    public int getGifPath() {
        return gifPath;
    }

    public void setGifPath(int gifPath) {
        this.gifPath = gifPath;
    }
}
