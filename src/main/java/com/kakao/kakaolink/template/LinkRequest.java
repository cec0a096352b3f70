/*
 * Base for one link request to the API host. It holds a template id and string arguments and
 * starts the query that subclasses build on: link_ver 4.0, plus the id and the arguments as JSON
 * when present. Subclasses add the path and method.
 */
package com.kakao.kakaolink.template;

import android.net.Uri;

import com.kakao.network.ApiConfig;
import com.kakao.network.ApiRequest;
import com.kakao.network.ServerHosts;

import java.util.Map;

import org.json.JSONObject;

/**
 * 한번의 카카오링크 요청을 나타냅니다.
 */
public abstract class LinkRequest extends ApiRequest {
    final String                templateId;
    protected final Map<String, String> templateArgs;

    LinkRequest(ApiConfig config, String templateId, Map<String, String> templateArgs) {
        super(config);
        this.templateId = templateId;
        this.templateArgs = templateArgs;
    }

    public String getTemplateId() {
        return templateId;
    }

    @Override
    public Uri.Builder getUriBuilder() {
        final Uri.Builder builder = new Uri.Builder();
        builder.scheme("https");
        builder.authority(ServerHosts.API_AUTHORITY);
        builder.appendQueryParameter("link_ver", "4.0");
        if (templateId != null) {
            builder.appendQueryParameter("template_id", templateId);
        }
        // Null or empty args add no parameter, matching getTemplateArgsJson, which returns null
        // then; a map such as {title=Hi} is sent as the JSON text {"title":"Hi"}.
        if (null != templateArgs && !templateArgs.isEmpty()) {
            builder.appendQueryParameter("template_args", getTemplateArgsJson());
        }
        return builder;
    }

    public String getTemplateArgsJson() {
        return null != templateArgs && !templateArgs.isEmpty() ? new JSONObject(templateArgs).toString() : null;
    }
}
