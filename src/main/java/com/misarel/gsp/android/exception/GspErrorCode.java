package com.misarel.gsp.android.exception;

public class GspErrorCode {
    /** The game asked for a payment that the configuration can't serve. */
    public static final int TRANSACTION_GAME_CONFIGURATION_ERROR = 1001;
}
