// Stand-in for the Kakao SDK's network part (not served): a JSON answer of Kakao's API server.
package com.kakao.network.response;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

public class ResponseBody {

    /** The answer was an error status or not a JSON object. */
    public static class ResponseBodyException extends Exception {
        public ResponseBodyException(String message) {
            super(message);
        }
    }

    private final JSONObject jsonObject;

    /**
     * Parses the body as a JSON object. A status other than 200 is raised with the server's "msg"
     * when the error body carries one.
     */
    public ResponseBody(int statusCode, byte[] data) throws ResponseBodyException {
        String text = data == null ? "" : new String(data, StandardCharsets.UTF_8);
        JSONObject json;
        try {
            json = new JSONObject(text);
        } catch (JSONException e) {
            json = null;
        }
        if (statusCode != 200) {
            String msg = json != null ? json.optString("msg", text) : text;
            throw new ResponseBodyException("HTTP " + statusCode + ": " + msg);
        }
        if (json == null) {
            throw new ResponseBodyException("The response is not a JSON object: " + text);
        }
        this.jsonObject = json;
    }

    public JSONObject getJsonObject() {
        return jsonObject;
    }
}
