package oss.flutter;

import android.util.Log;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards each progress report of a resumable upload to Dart: it logs the sizes and posts a map
 * of bytes sent, total bytes and task id to the main handler.
 */
class ResumableProgressCallback implements OSSProgressCallback<ResumableUploadRequest> {
  final UploadTask task;

  ResumableProgressCallback(UploadTask task) {
    super();
    this.task = task;
  }

  @Override
  public void onProgress(ResumableUploadRequest request, long currentSize, long totalSize) {
    Log.e("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
    Map<String, Object> process = new HashMap<String, Object>();
    process.put("currentSize", currentSize);
    process.put("totalSize", totalSize);
    // For example, currentSize 204800 with totalSize 512000 tells Dart that 40% of the file is
    // sent.
    process.put("taskId", this.task.taskId);

    // Channel calls must be made on the UI thread.
    this.task.plugin.mainHandler.post(new ResumableProgressRunnable(this, process));
  }

}
