/*
 * Runs one upload on its own thread. It builds an STS-authenticated OSS client, registers it in
 * the plugin under the task id, and starts either a resumable multipart upload or a single put
 * request, both with CRC64 checking and a progress callback. Both start calls are asynchronous, so
 * run returns at once. The outcome arrives later through the completed callback, whose report
 * methods post the reply and remove the registered client on the UI thread.
 */
package oss.flutter;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.OSSRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.alibaba.sdk.android.oss.model.ResumableUploadRequest;
import com.alibaba.sdk.android.oss.model.ResumableUploadResult;

import io.flutter.plugin.common.MethodChannel;

import java.io.File;
import java.util.HashMap;

class UploadTask implements Runnable {
  final String accessKeyId;
  final String accessKeySecret;
  final String securityToken;
  final String endpoint;
  final String bucket;
  final String fileKey;
  final String filePath;
  /**
   * Bytes per part for resumable uploads. The plugin passes 100 * 1024 = 102400, so a 250 KiB file
   * goes up as parts of 100, 100 and 50 KiB.
   */
  final int partSize;
  final Integer taskId;
  /**
   * handlePutObject also sets this for any file larger than 100 KiB.
   */
  final boolean isResumable;
  /**
   * The raw method-call arguments, credentials included; they are copied into the success or
   * failure map sent back to Dart.
   */
  final HashMap params;
  /**
   * Answered by the report method that the completed callback calls.
   */
  final MethodChannel.Result result;
  final boolean uploadCompleteCheck;
  final AliOssPlugin plugin;

  UploadTask(AliOssPlugin plugin, String accessKeyId, String accessKeySecret, String securityToken, String endpoint, Integer taskId,
             boolean isResumable, String bucket, String fileKey, String filePath, int partSize, HashMap params,
             MethodChannel.Result result, boolean uploadCompleteCheck) {
    this.plugin = plugin;
    this.accessKeyId = accessKeyId;
    this.accessKeySecret = accessKeySecret;
    this.securityToken = securityToken;
    this.endpoint = endpoint;
    this.taskId = taskId;
    this.isResumable = isResumable;
    this.bucket = bucket;
    this.fileKey = fileKey;
    this.filePath = filePath;
    this.partSize = partSize;
    this.params = params;
    this.result = result;
    this.uploadCompleteCheck = uploadCompleteCheck;
  }

  @Override
  public void run() {
    OSSStsTokenCredentialProvider credentialProvider = new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken);
    // config
    ClientConfiguration conf = ClientConfiguration.getDefaultConf();
    // Allows 15 000 ms for connecting and for socket reads, and up to three retries after an
    // error.
    conf.setConnectionTimeout(15 * 1000);
    conf.setSocketTimeout(15 * 1000);
    conf.setMaxErrorRetry(3);

    OSS oss = new OSSClient(this.plugin.appContext, this.endpoint, credentialProvider, conf);
    // The client stays here until a report removes it by taskId; a repeated taskId replaces the
    // earlier client in the map.
    this.plugin.ossClients.put(this.taskId, oss);
    if (this.isResumable) {
      // Records of finished parts are kept under the storage path, so an interrupted upload of the
      // same file and key can resume.
      String recordDirectory = this.plugin.getStoragePath() + "/oss_record/";
      File recordDir = new File(recordDirectory);
      if (!recordDir.exists()) {
        recordDir.mkdirs();
      }
      // resumable upload
      ResumableUploadRequest putObjectRequest = new ResumableUploadRequest(this.bucket, this.fileKey, this.filePath, recordDirectory);
      // Keeps the parts already uploaded when the upload is cancelled, so a later attempt can
      // continue from them.
      putObjectRequest.setDeleteUploadOnCancelling(false);
      putObjectRequest.setPartSize(this.partSize);
      // CRC64 makes the result carry the client and server checksums that the completed callback
      // compares.
      putObjectRequest.setCRC64(OSSRequest.CRC64Config.YES);
      OSSProgressCallback<ResumableUploadRequest> progressCallback = new ResumableProgressCallback(this);
      OSSCompletedCallback<ResumableUploadRequest, ResumableUploadResult> completedCallback = new ResumableCompletedCallback(this, oss);
      putObjectRequest.setProgressCallback(progressCallback);
      oss.asyncResumableUpload(putObjectRequest, completedCallback);
    } else {
      // 文件上传
      PutObjectRequest put = new PutObjectRequest(this.bucket, this.fileKey, this.filePath);
      put.setCRC64(OSSRequest.CRC64Config.YES);
      OSSProgressCallback<PutObjectRequest> progressCallback = new PutProgressCallback(this);
      OSSCompletedCallback<PutObjectRequest, PutObjectResult> completedCallback = new PutCompletedCallback(this, oss);
      put.setProgressCallback(progressCallback);
      oss.asyncPutObject(put, completedCallback);
    }
  }
}
