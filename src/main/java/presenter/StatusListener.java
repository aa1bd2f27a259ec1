/*
 * status is the callback type passed to Presenter.execute, not an HTTP code.
 */
package presenter;

import retrofit2.Response;

/**
 * A fragment's side of Presenter: the reply or the failure message of a call, on the main
 * thread, with the callback type the call was started with.
 */
public interface StatusListener {
    void onSuccess(Response response, int status);

    void onFailure(String result, int status);
}
