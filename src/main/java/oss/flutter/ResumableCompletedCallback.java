/*
 * Turns the outcome of a resumable multipart upload into one report call on the plugin. SDK
 * failures are passed straight to reportUploadFailure. A success must pass the CRC64 check and,
 * when uploadCompleteCheck is set, an existence check on the bucket and key before it is reported
 * as success. The plugin posts the resulting "completed" event and reply on the UI thread.
 */
package oss.flutter;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.exception.InconsistentException;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import java.util.HashMap;

class ResumableCompletedCallback implements OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> {
  final UploadTask task;
  /**
   * The client that ran the upload; it is reused for the existence check.
   */
  final OSS oss;

  ResumableCompletedCallback(UploadTask task, OSS oss) {
    super();
    this.task = task;
    this.oss = oss;
  }

  @Override
  public void onFailure(ResumableUploadRequest request,
                        ClientException clientException,
                        ServiceException serviceException) {
    // A service error maps to -2; a client error, or neither exception, maps to -1.
    task.plugin.reportUploadFailure(clientException, serviceException, null, task.params, task.result);
  }

  @Override
  public void onSuccess(ResumableUploadRequest request, ResumableUploadResult result) {
    // A copy, so the -3 error fields stay out of the shared task.params.
    HashMap task_params = new HashMap(task.params);
    try {
      // A mismatch between the client and server CRC64 is reported as failure -3, and the
      // existence check is skipped.
      OSSUtils.checkChecksum(result.getClientCRC(), result.getServerCRC(), result.getRequestId());
    } catch (InconsistentException inconsistentException) {
      inconsistentException.printStackTrace();
      task_params.put("error", -3);
      task_params.put("msg", inconsistentException.getMessage());
      task_params.put("reason", inconsistentException.getMessage());
      task.plugin.reportUploadFailure(null, null, result.getRequestId(), task_params, task.result);
      return;
    }
    try {
      if (task.uploadCompleteCheck) {
        // This blocks the SDK callback thread for one more request; its ClientException is
        // reported as -1 and its ServiceException as -2 below.
        if (this.oss.doesObjectExist(request.getBucketName(), request.getObjectKey())) {
          task.plugin.reportUploadSuccess(result, result.getETag(), task_params, task.result);
        } else {
          // An object missing after a good checksum is reported as -1 "upload fail", since no
          // error or exception is passed.
          task.plugin.reportUploadFailure(null, null, result.getRequestId(), task.params, task.result);
        }
      } else {
        task.plugin.reportUploadSuccess(result, result.getETag(), task_params, task.result);
      }
    } catch (ClientException e) {
      e.printStackTrace();
      task.plugin.reportUploadFailure(e, null, null, task.params, task.result);
    } catch (ServiceException e) {
      e.printStackTrace();
      task.plugin.reportUploadFailure(null, e, null, task.params, task.result);
    }
  }
}
