// Stand-in for the Facebook ad service SDK, which can't be had here; written from the project's calls.
package com.facebook.ads;

/**
 * Why a load failed: the service's error code and message.
 */
public class AdError {
    private final int errorCode;
    private final String errorMessage;

    public AdError(int errorCode, String errorMessage) {
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
