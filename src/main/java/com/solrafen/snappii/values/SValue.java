/*
 * A control's value as text with a separate emptiness flag: a new value is empty until
 * setEmpty(false), and setting the text alone leaves the flag as it was.
 */
package com.solrafen.snappii.values;

/**
 * A control's value: its text, empty until set.
 */
public class SValue {
    private String controlId;
    private String textValue;
    private boolean empty = true;

    public String getControlId() {
        return controlId;
    }

    public void setControlId(String controlId) {
        this.controlId = controlId;
    }

    public String getTextValue() {
        return textValue;
    }

    public void setTextValue(String textValue) {
        this.textValue = textValue;
    }

    public boolean isEmpty() {
        return empty;
    }

    public void setEmpty(boolean empty) {
        this.empty = empty;
    }
}
