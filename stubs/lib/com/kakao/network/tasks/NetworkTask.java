// Stand-in for the Kakao SDK's network part (not served): a call run by the TaskQueue.
package com.kakao.network.tasks;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import java.util.concurrent.Callable;

public abstract class NetworkTask<T> implements Callable<T> {

    private final ResponseCallback<T> callback;

    /** The callback may be null; the result is then dropped. */
    public NetworkTask(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    void deliverSuccess(T result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    void deliverFailure(ErrorResult error) {
        if (callback != null) {
            callback.onFailure(error);
        }
    }
}
