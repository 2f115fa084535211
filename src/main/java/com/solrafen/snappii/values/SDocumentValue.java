package com.solrafen.snappii.values;

/**
 * A document file's value with its preview.
 */
public class SDocumentValue extends SFileValue {
    private String previewPath;

    public String getPreviewPath() {
        return previewPath;
    }

    public void setPreviewPath(String previewPath) {
        this.previewPath = previewPath;
    }
}
