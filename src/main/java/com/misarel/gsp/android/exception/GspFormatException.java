/*
 * Checked exception for input that cannot be parsed, such as bad base64.
 */
package com.misarel.gsp.android.exception;

public class GspFormatException extends GspException {
    public GspFormatException(String message) {
        super(message);
    }
}
