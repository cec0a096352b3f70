// Stand-in for the Kakao SDK's network part (not served): the failure handed to a ResponseCallback.
package com.kakao.network;

public class ErrorResult {

    private final Exception exception;

    public ErrorResult(Exception exception) {
        this.exception = exception;
    }

    /** The message of the exception that made the call fail. */
    public String getErrorMessage() {
        return exception.getMessage();
    }
}
