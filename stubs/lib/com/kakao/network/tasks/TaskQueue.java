// Stand-in for the Kakao SDK's network part (not served): runs NetworkTasks one after another on a
// background thread and hands each result back to its callback on the main thread.
package com.kakao.network.tasks;

import android.os.Handler;
import android.os.Looper;

import com.kakao.network.ErrorResult;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskQueue {

    private static final TaskQueue instance = new TaskQueue();

    private final ExecutorService executor = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "kakao-task-queue");
        thread.setDaemon(true);
        return thread;
    });

    public static TaskQueue getInstance() {
        return instance;
    }

    public void addTask(final NetworkTask<?> task) {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        executor.execute(() -> run(task, mainHandler));
    }

    private static <T> void run(final NetworkTask<T> task, Handler mainHandler) {
        try {
            final T result = task.call();
            mainHandler.post(() -> task.deliverSuccess(result));
        } catch (Exception e) {
            final ErrorResult error = new ErrorResult(e);
            mainHandler.post(() -> task.deliverFailure(error));
        }
    }
}
