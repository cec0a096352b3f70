package com.kakao.kakaolink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kakao.sdk.R;
import com.kakao.kakaolink.template.CustomTemplateRequest;
import com.kakao.kakaolink.template.LinkRequest;
import com.kakao.kakaolink.template.ScrapRequest;
import com.kakao.kakaolink.template.ScrapResult;
import com.kakao.kakaolink.template.TemplateResult;
import com.kakao.kakaolink.template.ValidateRequest;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.network.tasks.NetworkTask;
import com.kakao.network.tasks.TaskQueue;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.IntentResolver;

import org.json.JSONObject;

/**
 * 카카오링크로 메시지 전송하기 위해 필요한
 * 환경 설정 데이터(or 템플릿 데이터), 치환할 인자 데이터를 생성하여
 * Template Data 에 관한 Validation 을 진행합니다.
 */
class LinkIntentSender {

    private final TaskQueue executor;
    private final LinkResponseConverter converter;
    private final IntentResolver intentResolver;

    LinkIntentSender(TaskQueue executor, LinkResponseConverter converter, IntentResolver intentResolver) {
        this.executor = executor;
        this.converter = converter;
        this.intentResolver = intentResolver;
    }

    /**
     * 카카오링크를 전송하기 위한 {@link android.content.Intent} 생성합니다.
     *
     * @param context {@link android.content.Intent} 실행을 위한 {@link android.content.Context}
     * @param request 환경 설정 데이터 생성을 위한 데이터
     * @param result  setup 데이터
     * @return 카카오링크로 메시지 전송하기 위한 {@link android.content.Intent} 객체
     */
    Intent buildIntent(Context context, LinkRequest request, TemplateResult result) {
        Uri.Builder builder = new Uri.Builder();
        builder.scheme("kakaolink").authority("send");
        builder.appendQueryParameter("linkver", "4.0");
        builder.appendQueryParameter("appkey", request.getAppKey());
        builder.appendQueryParameter("appver", request.getAppVersion());

        // A ScrapResult carries the template id and args the server resolved, and these take
        // precedence over whatever the request held.
        boolean hasScrapResult = result instanceof ScrapResult;
        String templateId = hasScrapResult ? ((ScrapResult) result).getTemplateId() : request.getTemplateId();
        if (null != templateId) {
            builder.appendQueryParameter("template_id", templateId);
        }

        String templateArgs = null;
        // A ScrapResult with no args omits template_args even when the request had some; the
        // request's args are used only for non-scrap results.
        if (hasScrapResult) {
            JSONObject templateArgsJSON = ((ScrapResult) result).getTemplateArgs();
            if (null != templateArgsJSON) {
                templateArgs = templateArgsJSON.toString();
            }
        } else {
            templateArgs = request.getTemplateArgsJson();
        }
        if (null != templateArgs) {
            builder.appendQueryParameter("template_args", templateArgs);
        }

        // template_json is always added, so result.getTemplateObj() must be non-null.
        builder.appendQueryParameter("template_json", result.getTemplateObj().toString());

        Uri uri = builder.build();

        // The whole URI, including template_json, is capped at 10000 characters and fails before
        // any intent is built; a large template can go over this by itself.
        if (uri.toString().length() > 10000) {
            throw new KakaoException(KakaoException.ErrorType.URI_LENGTH_EXCEEDED,
                    context.getString(R.string.com_kakao_alert_uri_too_long));
        }

        Intent intent = new Intent(Intent.ACTION_SEND, uri);
        // NEW_TASK is needed because the context may not be an Activity; CLEAR_TOP reuses an
        // existing instance of the target activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * 환경 설정 데이터 생성을 위한 데이터를 이용해 카카오링크로 알림을 전송합니다.
     *
     * @param context  카카오링크를 전송하기 위해 필요한 {@link android.content.Context} 인스턴스
     * @param request  환경 설정 데이터 생성을 위한 데이터
     * @param callback 카카오링크 전송 결과를 전달받을 {@link ResponseCallback} 인스턴스
     */
    void sendLink(Context context, LinkRequest request, ResponseCallback<LinkResult> callback) {
        executor.addTask(createTask(context, request, callback));
    }

    /**
     * 카카오링크로 메시지 전송하기 위해 {@link com.kakao.network.tasks.NetworkTask} 객체를 생성합니다.
     *
     * @param context  카카오링크를 전송하기 위해 필요한 {@link android.content.Context} 인스턴스
     * @param request  환경 설정 데이터 생성을 위한 데이터
     * @param callback 카카오링크 전송 결과에 따른 {@link ResponseCallback}
     */
    NetworkTask<LinkResult> createTask(final Context context, final LinkRequest request,
                                                    final ResponseCallback<LinkResult> callback) {
        return new NetworkTask<LinkResult>(callback) {
            @Override
            public LinkResult call() throws Exception {
                TemplateResult result;
                // Every other request type is cast to ScrapRequest, so an unknown LinkRequest
                // subclass throws ClassCastException inside the task.
                if (request instanceof ValidateRequest) {
                    result = converter.requestValidate((ValidateRequest) request);
                } else if (request instanceof CustomTemplateRequest) {
                    result = converter.requestCustom((CustomTemplateRequest) request);
                } else {
                    result = converter.requestScrap((ScrapRequest) request);
                }
                Intent intent = buildIntent(context, request, result);
                // The same number is passed here as in isKakaoTalkInstalled, so the installation
                // check and the actual send resolve the intent in the same way.
                Intent resolvedIntent = intentResolver.resolveIntent(context, intent, 1400255);
                // Runs on the task's thread; if resolveIntent returns null, startActivity fails
                // and the error goes to the task's callback.
                context.startActivity(resolvedIntent);
                return new LinkResult(result.getTemplateObj(), result.getTemplateArgsObj(), result.getServerCallbackArgs());
            }
        };
    }
}
