/*
 * Parses the body of a template lookup reply into three JSON objects and rejects a reply without
 * template_msg with ResponseBodyException at construction, so a built instance always has a
 * template. The getters hand back the parsed objects themselves.
 */
package com.kakao.kakaolink.template;

import com.kakao.network.response.ResponseBody;

import org.json.JSONObject;

/**
 * 템플릿 조회 응답입니다: 서버가 돌려준 템플릿(template_msg)과 인자들.
 */
public class TemplateResult {

    private final JSONObject templateObj;
    private final JSONObject templateArgsObj;
    private final JSONObject serverCallbackArgs;

    /**
     * Reads template_msg (required: it becomes the intent's template_json) and the optional
     * template_args and server_callback_args objects.
     */
    public TemplateResult(ResponseBody body) throws ResponseBody.ResponseBodyException {
        JSONObject json = body.getJsonObject();
        templateObj = json.optJSONObject("template_msg");
        if (templateObj == null) {
            throw new ResponseBody.ResponseBodyException("The response has no template_msg object");
        }
        // optJSONObject yields null when the key is missing or is not an object, so callers of
        // these two getters must allow null.
        templateArgsObj = json.optJSONObject("template_args");
        serverCallbackArgs = json.optJSONObject("server_callback_args");
    }

    public JSONObject getTemplateObj() {
        return templateObj;
    }

    public JSONObject getTemplateArgsObj() {
        return templateArgsObj;
    }

    public JSONObject getServerCallbackArgs() {
        return serverCallbackArgs;
    }
}
