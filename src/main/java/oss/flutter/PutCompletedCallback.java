/*
 * Turns the outcome of a single-request upload into one report call on the plugin. SDK failures
 * pass straight through, while a success is first checked for a CRC64 match and then, if the
 * caller asked, for the object's presence in the bucket. AliOssPlugin's report methods post the
 * "completed" event and the channel reply on the UI thread.
 */
package oss.flutter;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.exception.InconsistentException;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;

import java.util.HashMap;

class PutCompletedCallback implements OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
  /**
   * Supplies params, result and the check flag, and reaches the report methods through plugin.
   */
  final UploadTask task;
  /**
   * The client that made the upload, reused for the existence check.
   */
  final OSS oss;

  PutCompletedCallback(UploadTask task, OSS oss) {
    super();
    this.task = task;
    this.oss = oss;
  }

  @Override
  public void onFailure(PutObjectRequest request,
                        ClientException clientException,
                        ServiceException serviceException) {
    // A service error becomes -2; a client error, or no exception at all, becomes -1.
    task.plugin.reportUploadFailure(clientException, serviceException, null, task.params, task.result);
  }

  @Override
  public void onSuccess(PutObjectRequest request, PutObjectResult result) {
    // A copy, so the -3 error fields written below stay out of task.params.
    HashMap task_params = new HashMap(task.params);
    try {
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
        // This is a blocking network request on the callback thread; a ClientException from it is
        // reported as -1 and a ServiceException as -2.
        if (this.oss.doesObjectExist(request.getBucketName(), request.getObjectKey())) {
          task.plugin.reportUploadSuccess(result, result.getETag(), task_params, task.result);
        } else {
          // The params hold no error and no exception is passed, so this reads as -1 "upload
          // fail".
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
