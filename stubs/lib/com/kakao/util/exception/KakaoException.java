// Stand-in for the Kakao SDK's util part (not served): a KakaoLink failure with its kind.
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {

    public enum ErrorType {
        KAKAOTALK_NOT_INSTALLED,
        URI_LENGTH_EXCEEDED,
        JSON_PARSING_ERROR
    }

    private final ErrorType errorType;

    public KakaoException(ErrorType errorType, String message) {
        super(message);
        this.errorType = errorType;
    }
}
