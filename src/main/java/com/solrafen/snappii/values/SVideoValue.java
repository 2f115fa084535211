package com.solrafen.snappii.values;

/**
 * A video file's value with its thumbnail.
 */
public class SVideoValue extends SFileValue {
    private String thumbnail;

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }
}
