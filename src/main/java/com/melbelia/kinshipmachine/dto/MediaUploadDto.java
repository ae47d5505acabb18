/*
 * Holds one string field that is set after an upload and read back unchanged.
 */
package com.melbelia.kinshipmachine.dto;

/**
 * URL of an uploaded recording.
 */
public class MediaUploadDto {

    private String mediaUrl;

    public String getMediaUrl() {
        return mediaUrl;
    }

    public void setMediaUrl(String mediaUrl) {
        this.mediaUrl = mediaUrl;
    }
}
