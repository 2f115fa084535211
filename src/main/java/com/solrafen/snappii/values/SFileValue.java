package com.solrafen.snappii.values;

/**
 * A file control's value: the file's path, kept as the text.
 */
public class SFileValue extends SValue {

    public String getPath() {
        return getTextValue();
    }

    public void setPath(String path) {
        setTextValue(path);
        setEmpty(path == null);
    }
}
