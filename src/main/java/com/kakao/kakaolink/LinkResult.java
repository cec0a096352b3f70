/*
 * Holds the JSON objects kept after a link is sent: the template, its arguments and the server
 * callback arguments; none can be changed once set.
 */
package com.kakao.kakaolink;

import org.json.JSONObject;

public class LinkResult {

    private final JSONObject templateObj;
    private final JSONObject templateArgs;
    private final JSONObject serverCallbackArgs;

    /**
     * Only code in this package can build a result, and the values are stored without any null
     * check.
     */
    LinkResult(JSONObject templateObj, JSONObject templateArgs, JSONObject serverCallbackArgs) {
        this.templateObj = templateObj;
        this.templateArgs = templateArgs;
        this.serverCallbackArgs = serverCallbackArgs;
    }

    public JSONObject getTemplateObj() {
        return templateObj;
    }

    public JSONObject getTemplateArgs() {
        return templateArgs;
    }

    public JSONObject getServerCallbackArgs() {
        return serverCallbackArgs;
    }
}
