package com.kakao.kakaolink.template;

import android.net.Uri;

import com.kakao.network.ApiConfig;

import java.util.Map;

/**
 * 미리 등록된 템플릿 정보 조회 요청입니다.
 */
public class ValidateRequest extends LinkRequest {

    /**
     * 미리 등록된 템플릿 정보를 요청하는 객체를 생성합니다.
     *
     * @param config  카카오 API를 요청하는 데 필요한 환경 설정 데이터를 담은 {@link com.kakao.network.ApiConfig} 객체
     * @param templateId      설정된 템플릿의 ID
     * @param templateArgs    템플릿의 치환을 사용할 경우, 인자값들
     */
    public ValidateRequest(ApiConfig config, String templateId, Map<String, String> templateArgs) {
        super(config, templateId, templateArgs);
    }

    @Override
    public Uri.Builder getUriBuilder() {
        // The path is set on the builder from LinkRequest, so link_ver, template_id and
        // template_args come along with it.
        Uri.Builder builder = super.getUriBuilder();
        builder.path("v2/api/kakaolink/talk/template/validate");

        return builder;
    }

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl() {
        // getUrl goes through getUriBuilder, so any override of the builder also changes the
        // requested URL.
        return getUriBuilder().build().toString();
    }

}
