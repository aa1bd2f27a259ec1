/*
 * Presenter calls this for every reply Retrofit returns, including HTTP error statuses.
 */
package listener;

import retrofit2.Response;

/**
 * An activity's side of Presenter for a call that got a reply, on the main thread, with the
 * callback type the call was started with.
 */
public interface ResponseHandler {
    void handleResponse(Response response, int callbackType);
}
