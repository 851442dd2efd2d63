/*
 * Uploads a log file to object storage in two blocking steps. preSignPost asks the backend through
 * MivabexApiTask for a presigned URL for a key under OSS_DIR_30 in BUCKET1. syncUploadFile then
 * PUTs the file to that URL with OkHttp and deletes the local copy when the upload succeeds. One
 * shared instance is created lazily by the nested holder class.
 */
package net.mivabex.opmsdk.utils;

import android.util.Log;

import io.reactivex.schedulers.Schedulers;

import java.io.File;

import net.mivabex.opmsdk.http.service.MivabexApiTask;
import net.mivabex.opmsdk.models.PreSignJson;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ZOSUploadUtil {
    private final static String TAG = "ZOSUploadUtil:";
    /**
     * preSignPost places its object keys under this prefix.
     */
    public final static String OSS_DIR_30 = "NeolixData/Data30D/";
    public final static String OSS_DIR_7 = "NeolixData/Data7D/";
    public final static String OSS_DIR_90 = "NeolixData/Data90D/";
    public final static String OSS_DIR_180 = "NeolixData/Data180D/VciLog";

    public final static String BUCKET1 = "cybertron-public";
    public final static String SEPARATOR = "#&@#&";
    public final static String OPM_LOG = "MivabexOpmApp";
    public final static String VCI_LOG = "vciLog";

    /**
     * Builds the object key as OSS_DIR_30 + OPM_LOG + "/" + vin + "/" + logName, e.g.
     * "MivabexData/Data30D/MivabexOpmApp/V1/a.log". blockingSubscribe blocks the caller until both
     * the presign request and the upload finish, so this must not run on the main thread.
     */
    public void preSignPost(String path, String logName, String vin) {
        Log.i(TAG, "preSignPost vin: " + vin);
        // The key is OSS_DIR_30, then OPM_LOG, vin and logName joined by File.separator, which is
        // "/" on Android; with vin "V1" and logName "a.log" it ends in "MivabexOpmApp/V1/a.log".
        PreSignJson preSignJson = new PreSignJson(OSS_DIR_30 + OPM_LOG + File.separator + vin +
                File.separator + logName, BUCKET1);
        MivabexApiTask.getInstance().getApiService().preSign(preSignJson)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnError(throwable -> Log.i(TAG, "doOnError: " + throwable))
                .blockingSubscribe(result -> {
                    // Only code "10000" with non-null data counts as success; in every other case
                    // the upload is skipped and the local file stays in place.
                    if (result == null || !result.getCode().equals("10000") || result.getData() == null) {
                        Log.i(TAG, "preSignPost: result Error");
                        return;
                    }
                    Log.i(TAG, "preSignPost: result Success");
                    String url = result.getData().getUrl();
                    // The upload runs inside the subscriber on the blocked caller's thread, so
                    // preSignPost returns only after the PUT finishes.
                    syncUploadFile(url, new File(path));
                }, Throwable::printStackTrace);
    }

    public void syncUploadFile(String url, File logFile) {
        try {
            RequestBody fileBody = RequestBody.create(MediaType.parse("text/plain"), logFile);
            // The x-amz-acl header with public-read asks S3-compatible storage to make the stored
            // object readable by anyone.
            Request request = new Request.Builder().url(url).put(fileBody).addHeader("x-amz-acl", "public-read").build();
            OkHttpClient okHttpClient = new OkHttpClient();
            // execute() performs the request synchronously on the current thread.
            Response response = okHttpClient.newCall(request).execute();
            Log.i(TAG, "syncUploadLogFile code = " + response.code() + " path = " + logFile.getAbsolutePath());
            // isSuccessful means a status from 200 to 299; any other status leaves the file on
            // disk, so a later upload of the same path can send it again.
            if (response.isSuccessful()) {
                boolean delete = logFile.delete();
                Log.i(TAG, "syncUploadLogFile success delete: " + delete);
            }
            response.close();
        } catch (Exception e) {
            Log.i(TAG, "syncUploadLogFile result onFailure = " + e);
        }
    }

    /**
     * The JVM initializes this holder on the first getInstance call, which creates INSTANCE lazily
     * and exactly once without explicit locking.
     */
    public static class ZOSUploadUtilHolder {
        private static final ZOSUploadUtil INSTANCE = new ZOSUploadUtil();

        private ZOSUploadUtilHolder() {
        }
    }

    private ZOSUploadUtil() {
    }

    public static ZOSUploadUtil getInstance() {
        return ZOSUploadUtilHolder.INSTANCE;
    }
}
