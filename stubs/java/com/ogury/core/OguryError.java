// Stand-in for the Ogury SDK: an error of an ad load or show.
package com.ogury.core;

public class OguryError extends Exception {
    private final int errorCode;

    public OguryError(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    @Override
    public String toString() {
        return "OguryError(" + errorCode + ", " + getMessage() + ")";
    }
}
