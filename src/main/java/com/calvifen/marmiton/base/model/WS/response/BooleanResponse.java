/*
 * Holds a success flag and an integer error code; the one-argument constructor leaves errorCode at
 * its default of 0.
 */
package com.calvifen.marmiton.base.model.WS.response;

public class BooleanResponse {
    private boolean success;
    private int errorCode;

    public BooleanResponse(boolean success) {
        this.success = success;
    }

    public BooleanResponse(boolean success, int errorCode) {
        super();
        this.errorCode = errorCode;
        this.success = success;
    }
    public int getErrorCode() {
        return this.errorCode;
    }

    public boolean isSuccess() {
        return this.success;
    }
}
