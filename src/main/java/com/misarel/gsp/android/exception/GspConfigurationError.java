package com.misarel.gsp.android.exception;

/**
 * Unchecked: a configuration that the game's call does not fit.
 */
public class GspConfigurationError extends RuntimeException {
    public GspConfigurationError(String message) {
        super(message);
    }
}
