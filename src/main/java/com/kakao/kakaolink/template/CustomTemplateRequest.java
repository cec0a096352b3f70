package com.kakao.kakaolink.template;

import android.net.Uri;

import com.kakao.network.ApiConfig;

import java.util.Map;

/**
 * 개발자가 등록한 사용자 정의 템플릿을 ID 와 인자로 조회하는 요청입니다. The server checks the template
 * and answers with the template_id and template_args it resolved, so the reply is read as a
 * ScrapResult and those values go into the intent.
 */
public class CustomTemplateRequest extends LinkRequest {

    public CustomTemplateRequest(ApiConfig config, String templateId, Map<String, String> templateArgs) {
        super(config, templateId, templateArgs);
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl() {
        Uri.Builder builder = super.getUriBuilder();
        // path() replaces any path set on the base builder; the scheme and host come from super.
        builder.path("v2/api/kakaolink/talk/template/validate");
        return builder.build().toString();
    }
}
