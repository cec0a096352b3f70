/*
 * Sends a link request through the shared ApiClient and wraps the reply in a result object. A
 * validate request yields a plain TemplateResult, while custom-template and scrap requests yield a
 * ScrapResult that also carries a template id and args. Each request method first passes the raw
 * response through toResponseBody.
 */
package com.kakao.kakaolink;

import com.kakao.kakaolink.template.CustomTemplateRequest;
import com.kakao.kakaolink.template.ScrapRequest;
import com.kakao.kakaolink.template.ScrapResult;
import com.kakao.kakaolink.template.TemplateResult;
import com.kakao.kakaolink.template.ValidateRequest;
import com.kakao.network.ApiClient;
import com.kakao.network.response.ResponseBody;
import com.kakao.network.response.ResponseData;

import java.io.IOException;

/**
 * 카카오링크 서버에 요청하고 응답을 TemplateResult 객체로 변환합니다.
 */
class LinkResponseConverter {

    private final ApiClient apiClient;

    LinkResponseConverter(ApiClient apiClient) {
        this.apiClient = apiClient;
    }

    TemplateResult requestValidate(ValidateRequest request) throws IOException, ResponseBody.ResponseBodyException {
        ResponseData response = apiClient.request(request);
        return new TemplateResult(toResponseBody(response));
    }

    /**
     * Custom requests are parsed as ScrapResult, so their response must contain template_id and
     * template_args or parsing fails.
     */
    ScrapResult requestCustom(CustomTemplateRequest request) throws IOException, ResponseBody.ResponseBodyException {
        ResponseData response = apiClient.request(request);
        return new ScrapResult(toResponseBody(response));
    }

    ScrapResult requestScrap(ScrapRequest request) throws IOException, ResponseBody.ResponseBodyException {
        ResponseData response = apiClient.request(request);
        return new ScrapResult(toResponseBody(response));
    }

    /**
     * Pairs the HTTP status code with the raw data; a ResponseBodyException raised here is not
     * caught and goes to the caller.
     */
    ResponseBody toResponseBody(ResponseData response) throws ResponseBody.ResponseBodyException {
        return new ResponseBody(response.getStatusCode(), response.getData());
    }
}
