// Stand-in for the Kakao SDK's network part (not served): a raw HTTP answer.
package com.kakao.network.response;

public class ResponseData {

    private final int statusCode;
    private final byte[] data;

    public ResponseData(int statusCode, byte[] data) {
        this.statusCode = statusCode;
        this.data = data;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public byte[] getData() {
        return data;
    }
}
