/*
 * Parses a template response that also names a template id and template args, beyond what
 * TemplateResult reads from the same body.
 */
package com.kakao.kakaolink.template;

import com.kakao.network.response.ResponseBody;
import com.kakao.util.exception.KakaoException;

import org.json.JSONException;
import org.json.JSONObject;

public class ScrapResult extends TemplateResult {

    private String templateId;
    private JSONObject templateArgs;

    /**
     * 응답 본문에서 template_id 와 template_args 를 읽습니다.
     */
    public ScrapResult(ResponseBody body) throws ResponseBody.ResponseBodyException {
        super(body);
        JSONObject scrapResObject = body.getJsonObject();
        // Both keys are required: if either template_id or template_args is missing or has the
        // wrong type, the JSONException becomes a KakaoException of type JSON_PARSING_ERROR.
        try {
            templateId = scrapResObject.getString("template_id");
            templateArgs = scrapResObject.getJSONObject("template_args");
        } catch (JSONException e) {
            throw new KakaoException(KakaoException.ErrorType.JSON_PARSING_ERROR, "There was an error "
                    + "parsing template scrap response");
        }
    }

    public String getTemplateId() {
        return templateId;
    }

    public JSONObject getTemplateArgs() {
        return templateArgs;
    }
}
