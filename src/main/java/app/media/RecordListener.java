/*
 * Callbacks through which RecordController reports session, progress, stop, save and error events;
 * onError and onRecordSaved arrive through its Handler.
 */
package app.media;

import app.media.encoder.RecordFile;

public interface RecordListener {
    void onRecordFinished(boolean saved, long duration, String outputPath);
    void onSessionCreated(RecordFile recordFile);
    void onRecordSaved(long totalDuration, String path);
    void onProgress(float progress);
    void onSessionStarted(RecordFile recordFile);
    void onError();
    void onPrepared();
    void onStopped();
}
