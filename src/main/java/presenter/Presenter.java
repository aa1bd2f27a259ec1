/*
 * One presenter per screen routes every call it runs to that screen's two methods. Each is tagged
 * with the callbackType given to execute, so the screen can tell its calls apart.
 */
package presenter;

import android.os.Handler;
import android.os.Looper;

import listener.ResponseHandler;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Runs a backend call and hands its reply or failure to the screen. Retrofit calls back on a
 * network thread, so both are posted to the main thread, where screens touch their views.
 */
public class Presenter<T> {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ResponseHandler responseHandler;
    private final TaskStateListener taskStateListener;

    /**
     * The screen must implement both activity-side interfaces and serves as both the reply and the
     * failure handler.
     */
    public <S extends ResponseHandler & TaskStateListener> Presenter(S screen) {
        this.responseHandler = screen;
        this.taskStateListener = screen;
    }

    /**
     * A fragment's StatusListener is adapted by method references: onSuccess takes replies and
     * onFailure takes failures.
     */
    public Presenter(StatusListener screen) {
        this.responseHandler = screen::onSuccess;
        this.taskStateListener = screen::onFailure;
    }

    public void execute(Call<T> call, int callbackType) {
        call.enqueue(new Callback<T>() {
            @Override
            public void onResponse(Call<T> call, Response<T> response) {
                mainHandler.post(() -> responseHandler.handleResponse(response, callbackType));
            }

            @Override
            public void onFailure(Call<T> call, Throwable throwable) {
                // The message can be null when the throwable carries none.
                mainHandler.post(() -> taskStateListener.onTaskStateChanged(throwable.getMessage(), callbackType));
            }
        });
    }
}
