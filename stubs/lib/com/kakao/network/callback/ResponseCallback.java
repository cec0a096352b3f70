// Stand-in for the Kakao SDK's network part (not served): the result of a call, on the main thread.
package com.kakao.network.callback;

import com.kakao.network.ErrorResult;

public interface ResponseCallback<T> {

    void onFailure(ErrorResult errorResult);

    void onSuccess(T result);
}
