/*
 * Every method takes only strings or nothing, so upload outcomes reach the screen as text, not as
 * exception objects.
 */
package callback;

/**
 * The screen that OssUploader reports to. An upload of the screen's own gives its public URL or a
 * failure; a tagged upload (the home screen's print picture) gives its URL or the tag and the error.
 */
public interface PayView {
    void onCloudImageUploaded(String url);

    void resetPaymentState();

    void onPrintUpload(String url);

    void onStatusCallback(String code, String msg);
}
