package oss.flutter;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Forwards each progress report of a single-request upload to Dart as a map of bytes sent, total
 * bytes and task id, posted to the plugin's main handler.
 */
class PutProgressCallback implements OSSProgressCallback<PutObjectRequest> {
  final UploadTask task;

  PutProgressCallback(UploadTask task) {
    super();
    this.task = task;
  }

  @Override
  public void onProgress(PutObjectRequest request, long currentSize, long totalSize) {
    Map<String, Object> process = new HashMap<String, Object>();
    process.put("currentSize", currentSize);
    process.put("totalSize", totalSize);
    // The taskId lets Dart tell apart the events of uploads running at the same time.
    process.put("taskId", this.task.taskId);
    // Posted to the UI thread for the channel call.
    this.task.plugin.mainHandler.post(new PutProgressRunnable(this, process));
  }

}
