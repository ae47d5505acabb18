// Stand-in replacement of the library com.luck.picture.lib (PictureSelector): only the members the app calls.
package com.luck.picture.lib.entity;

/**
 * One picked picture: the file it was saved to and, when the picking cropped it, the cropped file.
 */
public class LocalMedia {

    private final String path;
    private final String cutPath;

    public LocalMedia(String path, String cutPath) {
        this.path = path;
        this.cutPath = cutPath;
    }

    /** The cropped picture's file, or null when the picture was not cropped (or could not be). */
    public String getCutPath() {
        return cutPath;
    }
}
