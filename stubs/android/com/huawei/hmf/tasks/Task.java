// Stand-in for Huawei's HMF task API (part of the HMS ML Kit stand-in; no registry here serves it).
// The work runs on its own thread; its result reaches the listeners on the main thread, as the
// real SDK delivers it, whether the listeners are added before or after the work ends.
package com.huawei.hmf.tasks;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;

public class Task<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnSuccessListener<T> successListener;
    private OnFailureListener failureListener;
    private boolean done;
    private T result;
    private Exception error;

    public Task(Callable<T> work) {
        new Thread(() -> {
            T value = null;
            Exception failure = null;
            try {
                value = work.call();
            } catch (Exception e) {
                failure = e;
            }
            finish(value, failure);
        }).start();
    }

    private synchronized void finish(T value, Exception failure) {
        result = value;
        error = failure;
        done = true;
        deliver();
    }

    public synchronized Task<T> addOnSuccessListener(OnSuccessListener<T> listener) {
        // Each call replaces the earlier success listener here, so only the last one added is
        // called, whereas the HMF task calls every listener added.
        successListener = listener;
        deliver();
        return this;
    }

    public synchronized Task<T> addOnFailureListener(OnFailureListener listener) {
        failureListener = listener;
        deliver();
        return this;
    }

    private void deliver() {
        if (!done) {
            return;
        }
        if (error == null && successListener != null) {
            OnSuccessListener<T> listener = successListener;
            T value = result;
            successListener = null;
            mainHandler.post(() -> listener.onSuccess(value));
        } else if (error != null && failureListener != null) {
            OnFailureListener listener = failureListener;
            Exception failure = error;
            failureListener = null;
            mainHandler.post(() -> listener.onFailure(failure));
        }
    }
}
