package oss.flutter;

import java.util.Map;

/**
 * Sends one progress map to Dart as "uploadProccess" through the plugin's channel as read when the
 * runnable runs.
 */
class PutProgressRunnable implements Runnable {
  final Map process;
  final PutProgressCallback callback;

  PutProgressRunnable(PutProgressCallback callback, Map process) {
    super();
    this.callback = callback;
    this.process = process;
  }

  public void run() {
    this.callback.task.plugin.channel.invokeMethod("uploadProccess", process);
  }
}
