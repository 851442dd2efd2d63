/*
 * Uploads log files to an OSS bucket under a key built from device model, car model and file name,
 * using short-lived credentials that an inner provider fetches from an STS endpoint. init() builds
 * the shared client through initOSS(), and it must run before either upload method, because both
 * use mOSS directly. Each upload calls the client synchronously and then hands the outcome to a
 * callback built for that call. A successful upload deletes the local file; a failed one logs the
 * error and rebuilds the client, so the next upload starts with a fresh client and credentials
 * provider.
 */
package net.mivabex.opmsdk.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationCredentialProvider;
import com.alibaba.sdk.android.oss.common.auth.OSSFederationToken;
import com.alibaba.sdk.android.oss.common.utils.IOUtils;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.mivabex.md.util.LogNUtils;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import net.mivabex.opmsdk.detail.StringBuilderUtil;

import org.json.JSONObject;

public final class LogUploadUtils {
    private static final String TAG = "LogUploadUtils";
    /**
     * Read each time initOSS runs, so a new value takes effect with the next client built,
     * including the rebuild after a failed upload.
     */
    public static String END_POINT = "https://oss-cn-beijing.aliyuncs.com";
    private static final String BUCKET_NAME = "cybertron-public";
    /**
     * Handed to the credentials provider in initOSS; like END_POINT it can be reassigned before
     * init() or before the next rebuild.
     */
    public static String STS_SERVER = "https://sts.example/oss/ossAuth";
    /**
     * Top-level prefix of every object key that buildObjectName builds.
     */
    private static final String OBJECT_NAME = "MivabexOpmApp" ;
    /**
     * Passed straight to setPartSize, in bytes; the SDK refuses parts under 100 KB.
     */
    private static final int PART_SIZE = 100 * 1024 ;
    /**
     * Null until initOSS succeeds. A new client replaces it after each failed upload; if
     * construction throws, the previous value stays, which is null on first use.
     */
    private OSS mOSS;
    private boolean isUploading;
    private static LogUploadUtils mInstance = null ;
    private final Context mContext ;

    private LogUploadUtils(Context context){
        mContext = context ;
    }
    /**
     * Built afresh for each multipart upload and invoked directly by uploadLogFile, not by the
     * SDK, so both branches run on the uploading thread.
     */
    private OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult> buildCompleteCallBack() {
        return new OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult>() {
            @Override
            public void onSuccess(MultipartUploadRequest request, CompleteMultipartUploadResult result) {
                // This is the path given to uploadLogFile; it is removed only after the whole
                // multipart upload has completed.
                File file = new File(request.getUploadFilePath());
                if (file.exists()){
                    file.delete();
                }
            }
            @Override
            public void onFailure(MultipartUploadRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e(TAG, StringBuilderUtil.newStringBuilder("ErrorCode ").append(serviceException.getErrorCode()).toString());
                    Log.e(TAG, "RequestId "+serviceException.getRequestId());
                    Log.e(TAG, "HostId "+serviceException.getHostId());
                    Log.e(TAG, "RawMessage "+ serviceException.getRawMessage());
                }
                // A new client and a new credentials provider replace the old ones, so the next
                // upload asks STS_SERVER for a fresh token.
                initOSS();
            }
        };
    }

    /**
     * Same shape as buildCompleteCallBack, but typed for the single-request PutObject upload used
     * by uploadObjectFile.
     */
    private OSSCompletedCallback<PutObjectRequest, PutObjectResult> buildObjectCompleteCallBack() {
        return new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                File file = new File(request.getUploadFilePath());
                if (file.exists()){
                    file.delete();
                }
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientException, ServiceException serviceException) {
                if (clientException != null) {
                    // 本地异常如网络异常等
                    clientException.printStackTrace();
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e(TAG, StringBuilderUtil.newStringBuilder("ErrorCode ").append(serviceException.getErrorCode()).toString());
                    Log.e(TAG, "RequestId "+serviceException.getRequestId());
                    Log.e(TAG, "HostId "+serviceException.getHostId());
                    Log.e(TAG, "RawMessage "+ serviceException.getRawMessage());
                }
                // Same rebuild as the multipart path; it finishes before uploadObjectFile returns
                // false.
                initOSS();
            }
        };
    }

    /**
     * Renames the file at oldPath by appending ".bat" and returns the new absolute path, e.g.
     * "/sdcard/log/a.txt" becomes "/sdcard/log/a.txt.bat". Returns "" when the source is missing
     * or the rename fails.
     */
    private String createTempFile(final String oldPath){
        File file = new File(oldPath);
        if (!file.exists()){
            return "";
        }
        final String newPath = StringBuilderUtil.newStringBuilder(file.getAbsolutePath()).append(".bat").toString() ;
        File newFile = new File(newPath);
        // Reached only while the source still exists. An existing target is returned as is, and
        // the source is left in place, so nothing is overwritten.
        if (newFile.exists()){
            return newFile.getAbsolutePath() ;
        } else {
            return file.renameTo(newFile) ? newFile.getAbsolutePath() : "";
        }
    }

    /**
     * The context from the first call is kept for the life of the process; contexts passed on
     * later calls are ignored.
     */
    public static LogUploadUtils getInstance(Context context){
        if (mInstance == null){
            synchronized (LogUploadUtils.class){
                if (mInstance == null){
                    mInstance = new LogUploadUtils(context);
                }
            }
        }
        return mInstance ;
    }

    /**
     * The client is created before init() returns, so an upload started right after it finds
     * mOSS set. The conf built here is never passed to OSSClient, so its timeouts and retry limits
     * do not apply.
     */
    private void initOSS(){
        // A new provider for each client, bound to the current STS_SERVER; the SDK calls its
        // getFederationToken to obtain credentials.
        MivabexOSSAuthCredentialsProvider credentialProvider = new MivabexOSSAuthCredentialsProvider(STS_SERVER) ;
        ClientConfiguration conf = new ClientConfiguration();
        conf.setConnectionTimeout(15 * 1000); // 连接超时15秒
        conf.setSocketTimeout(15 * 1000); // socket超时15秒
        conf.setMaxConcurrentRequest(5); // 最大并发请求数5个
        conf.setMaxErrorRetry(2); // 失败后最大重试次数2次
        try {
            mOSS = new OSSClient(mContext, END_POINT, credentialProvider);
        } catch (Exception e) {
            LogNUtils.e(TAG, StringBuilderUtil.newStringBuilder("OSS 初始化失败：+ ").append(e.getMessage()).toString());
        }
    }
    /**
     * Call once before any upload; both upload methods dereference mOSS without a check.
     */
    public void init(){
        initOSS();
    }

    /**
     * 分片上传
     * @param deviceModel deviceModel
     * @param carModel carModel
     * @return success
     */
    public boolean uploadLogFile(String deviceModel, String carModel, String file){
        // Blocking call that must run off the main thread. The object key ends with the file's
        // name, so uploads for the same device and car model keep their own objects. An empty
        // path uploads nothing and still returns true.
        OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult> completeCallback = buildCompleteCallBack() ;
        if (!TextUtils.isEmpty(file)) {
            final String objectName = buildObjectName(deviceModel, carModel, file);
            //文件路径
            MultipartUploadRequest request = new MultipartUploadRequest(BUCKET_NAME, objectName, file);
            //分片大小
            request.setPartSize(PART_SIZE);
            try {
                // Blocks until every part is sent and the upload is completed. With PART_SIZE, a
                // 250 KB file goes as three parts of 100, 100 and 50 KB.
                CompleteMultipartUploadResult result = mOSS.multipartUpload(request);
                // Runs only after multipartUpload returns, so the local file is deleted only for a
                // completed upload.
                completeCallback.onSuccess(request, result);
                return true ;
            } catch (ClientException e) {
                // The failure callback rebuilds the client before this method returns false, and
                // the local file is kept.
                completeCallback.onFailure(request, e, null);
                e.printStackTrace();
                return false  ;
            } catch (ServiceException e) {
                completeCallback.onFailure(request, null, e);
                e.printStackTrace() ;
                return false  ;
            }
        }
        return true ;
    }

    /**
     * The object key of both uploads; it ends with the file's name, so uploads for the same device
     * and car model keep their own objects.
     */
    private static String buildObjectName(String deviceModel, String carModel, String file) {
        StringBuilder sb = new StringBuilder();
        sb.append(OBJECT_NAME).append("/").append("log/ble").append("/");
        // Example: deviceModel "X1", carModel "C2" and file "/sdcard/logs/ble.log" give
        // "MivabexOpmApp/log/ble/X1/C2/ble.log". A null model appears as the text "null" in the
        // key.
        sb.append(deviceModel).append("/").append(carModel).append("/").append(new File(file).getName());
        return sb.toString();
    }

    /**
     * Single-request counterpart of uploadLogFile with the same key, deletion and rebuild rules,
     * but with no empty-path check. It blocks the caller, returns true after putObject succeeds
     * and false after either exception.
     */
    public boolean uploadObjectFile(String deviceModel, String carModel, String file){
        OSSCompletedCallback<PutObjectRequest, PutObjectResult> completeCallback = buildObjectCompleteCallBack() ;
        //文件路径
        PutObjectRequest request = new PutObjectRequest(BUCKET_NAME, buildObjectName(deviceModel, carModel, file), file);
        try {
            // Sends the whole file in one request instead of PART_SIZE chunks.
            PutObjectResult result = mOSS.putObject(request);
            completeCallback.onSuccess(request, result);
            Log.d("PutObject", "UploadSuccess");
            //上传成功后，服务端返回的ETag
            Log.d("ETag", result.getETag());
            Log.d("RequestId", result.getRequestId());
            return true  ;
        } catch (ClientException e) {
            completeCallback.onFailure(request, e, null);
            // 本地异常如网络异常等
            e.printStackTrace();
        } catch (ServiceException e) {
            completeCallback.onFailure(request, null, e);
            // 服务异常
            Log.e("RequestId", e.getRequestId());
            Log.e("ErrorCode", e.getErrorCode());
            Log.e("HostId", e.getHostId());
            Log.e("RawMessage", e.getRawMessage());
        }
        return false  ;
    }
    //自定义的auth类
    public class MivabexOSSAuthCredentialsProvider extends OSSFederationCredentialProvider {
        /**
         * The URL that receives a POST for every token request.
         */
        private String stsServer;
        public MivabexOSSAuthCredentialsProvider(String url){
            stsServer = url;
        }
        /**
         * POSTs with no body to stsServer and parses the JSON reply. A "code" other than the
         * string "10000" raises a ClientException carrying "msg". Otherwise data.appKey,
         * appSecret, securityToken and expiration become the token.
         */
        @Override
        public OSSFederationToken getFederationToken() throws ClientException {
            HttpURLConnection connection = null;
            try {
                URL stsUrl = new URL(stsServer);
                connection = (HttpURLConnection) stsUrl.openConnection();
                connection.setRequestMethod("POST");
                connection.setConnectTimeout(15 * 1000);
                // HttpURLConnection throws here for HTTP error statuses, and that exception lands
                // in the catch below.
                InputStream input = connection.getInputStream();
                String jsonText = IOUtils.readStreamAsString(input, "utf-8");
                JSONObject jsonObjs = new JSONObject(jsonText);
                // 响应中含有密钥，只记录状态码
                LogNUtils.e(TAG, "code " + jsonObjs.optString("code"));
                // getString throws when "code" is absent, unlike the optString used for logging,
                // so a reply without it ends in the catch below.
                String status = jsonObjs.getString("code");
                if(!TextUtils.equals(status, "10000")){
                    String errorMsg = jsonObjs.getString("msg");
                    throw new ClientException("ErrorMessage: "+errorMsg) ;
                }else{
                    JSONObject resultObjs = jsonObjs.getJSONObject("data");
                    String ak = resultObjs.getString("appKey");
                    String sk = resultObjs.getString("appSecret");
                    String token = resultObjs.getString("securityToken");
                    String expiration = resultObjs.getString("expiration");
                    return new OSSFederationToken(ak, sk, token, expiration);
                }
            } catch(Exception e){
                // Wraps every Exception, including the ClientException thrown above for a rejected
                // code, so callers get a ClientException whose cause holds the original error.
                throw new ClientException(e) ;
            }
        }

    }
}
