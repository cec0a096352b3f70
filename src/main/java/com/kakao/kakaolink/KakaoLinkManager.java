package com.kakao.kakaolink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.kakao.sdk.R;
import com.kakao.kakaolink.template.LinkRequest;
import com.kakao.kakaolink.template.ValidateRequest;
import com.kakao.network.ApiClient;
import com.kakao.network.ApiConfig;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.network.tasks.TaskQueue;
import com.kakao.util.exception.KakaoException;
import com.kakao.util.helper.IntentResolver;

import java.util.Map;

/**
 * 지정된 템플릿 형식을 사용하여 카카오링크로 공유할 메시지 데이터 생성 후 유효성을 검증합니다.
 */
public class KakaoLinkManager {

    private static volatile KakaoLinkManager instance;

    private IntentResolver resolver;

    KakaoLinkManager(IntentResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * {@link KakaoLinkManager} 객체를 초기화하고 반환합니다.
     *
     * @return 카카오링크로 메시지 공유를 위한 {@link KakaoLinkManager}
     */
    public static KakaoLinkManager getInstance() {
        if (instance == null) {
            synchronized (KakaoLinkManager.class) {
                if (instance == null)
                    instance = new KakaoLinkManager(IntentResolver.Holder.getInstance());
            }
        }
        return instance;
    }

    /**
     * 카카오 API서버로 전송한 메시지 템플릿 정보에 대한 유효성 검증을 통해
     * 정상응답이 전달되면 정보조회로 얻은 정보를 바탕으로 카카오링크 사용을 위한 {@link android.content.Intent} 객체를 생성한 후
     * KakaoTalk 으로 해당 메시지 공유를 위한 {@link android.content.Intent} 수행합니다.
     *
     * @param context          카카오링크를 전송하기 위해 필요한 {@link android.content.Context} 인스턴스
     * @param templateId       (필수) 템플릿 ID: 메시지 템플릿의 ID
     * @param templateArgs     (선택) 동적 데이터 변환을 위해 {key, value}로 정의한 templateArgs 인자값들의 묶음
     * @param callback         카카오링크 전송 결과에 따른 {@link ResponseCallback}
     */
    public void sendLink(final Context context, String templateId,
                               Map<String, String> templateArgs, final ResponseCallback<LinkResult> callback) {
        // Checks for a null context before anything else and throws IllegalArgumentException
        // rather than calling the callback.
        ApiConfig config = getApiConfig(context);
        // The installation check runs before any network request, so a missing KakaoTalk costs no
        // server call.
        if (!isKakaoTalkInstalled(context)) {
            if (callback != null) {
                callback.onFailure(createNotInstalledError(context));
            }
            return;
        }
        ValidateRequest request = createValidateRequest(config, templateId, templateArgs);
        // Any exception from building the sender or queueing the task goes to callback.onFailure;
        // errors raised later during the task go through the NetworkTask instead.
        this.sendLinkSafely(context, request, callback);
    }

    private void sendLinkSafely(Context context, LinkRequest request, ResponseCallback<LinkResult> callback) {
        try {
            LinkIntentSender sender = createSender();
            sender.sendLink(context, request, callback);
        } catch (Exception e) {
            // A null callback is allowed; failures are then dropped without notice.
            if (callback != null) {
                callback.onFailure(new ErrorResult(e));
            }
        }
    }

    /**
     * 카카오톡 설치되어있지 않을 경우 에러반환합니다.
     *
     * @param context          카카오링크를 전송하기 위해 필요한 {@link android.content.Context} 인스턴스
     */
    private ErrorResult createNotInstalledError(Context context) {
        return new ErrorResult(new KakaoException(KakaoException.ErrorType.KAKAOTALK_NOT_INSTALLED, context.getString(R.string.com_kakao_alert_install_kakaotalk)));
    }

    /**
     * Each send gets a fresh ApiClient and converter but shares the TaskQueue singleton.
     */
    LinkIntentSender createSender() {
        return new LinkIntentSender(getTaskQueue(), createConverter(createApiClient()), resolver);
    }

    LinkResponseConverter createConverter(ApiClient apiClient) {
        return new LinkResponseConverter(apiClient);
    }

    ApiConfig getApiConfig(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context should not be null.");
        }

        return ApiConfig.fromContext(context);
    }

    ValidateRequest createValidateRequest(ApiConfig config, String templateId, Map<String, String> templateArgs) {
        return new ValidateRequest(config, templateId, templateArgs);
    }

    /**
     * 카카오톡의 설치 여부를 확인합니다.
     *
     * @param context          카카오톡의 설치 여부를 확인하기 위해 필요한 {@link android.content.Context} 객체
     * @return 카카오톡이 설치되어 있으면 <code>true</code>, 그렇지 않으면 <code>false</code>를 리턴.
     */
    public boolean isKakaoTalkInstalled(Context context) {
        Uri.Builder builder = new Uri.Builder().scheme("kakaolink").authority("send");
        Uri uri = builder.build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        return resolver.resolveIntent(context, intent, 1400255) != null;
    }

    ApiClient createApiClient() {
        return new ApiClient();
    }

    TaskQueue getTaskQueue() {
        return TaskQueue.getInstance();
    }
}
