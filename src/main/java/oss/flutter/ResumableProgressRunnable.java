package oss.flutter;

import java.util.Map;

/**
 * Sends one resumable-upload progress map to Dart as "uploadProccess" on the UI thread, through
 * the plugin's current channel.
 */
class ResumableProgressRunnable implements Runnable {
  final Map process;
  final ResumableProgressCallback callback;

  ResumableProgressRunnable(ResumableProgressCallback callback, Map process) {
    super();
    this.callback = callback;
    this.process = process;
  }

  public void run() {
    this.callback.task.plugin.channel.invokeMethod("uploadProccess", process);
  }
}
