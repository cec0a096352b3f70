package com.kakao.kakaolink.template;

import android.net.Uri;

/**
 * 스크랩형 템플릿 정보 조회 요청입니다.
 */
public class ScrapRequest extends LinkRequest {

    private String requestUrl;

    @Override
    public String getMethod() {
        return "GET";
    }

    @Override
    public String getUrl() {
        final Uri.Builder builder = super.getUriBuilder();
        builder.path("v2/api/kakaolink/talk/template/scrap");
        // requestUrl is never assigned in this class, so the appended value is whatever a subclass
        // leaves in it.
        builder.appendQueryParameter("request_url", requestUrl);
        return builder.build().toString();
    }

    /**
     * Every field passed up is null, so the base builder adds only link_ver; requestUrl stays
     * unset here.
     */
    protected ScrapRequest() {
        super(null, null, null);
    }
}
