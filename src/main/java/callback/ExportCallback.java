/*
 * Carries no details either way; any view update must be posted to the main thread.
 */
package callback;

/**
 * The end of an OrderImageExporter export. Both calls come on the exporter's worker thread.
 */
public interface ExportCallback {
    void onExportSuccess();

    void onExportFailed();
}
