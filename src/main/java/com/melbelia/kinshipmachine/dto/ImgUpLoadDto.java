/*
 * Holds one string field, set after an upload and read back unchanged.
 */
package com.melbelia.kinshipmachine.dto;

/**
 * URL of an uploaded image.
 */
public class ImgUpLoadDto {

    private String imageUrl;

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
