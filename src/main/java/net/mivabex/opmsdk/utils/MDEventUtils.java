/*
 * Buffers app events in a static list and sends them as one batch, and reports a single vehicle
 * event on its own. addNewEvent stamps each event with the stored user id and the current time.
 * uploadPush turns the buffer into strings, empties it and posts the batch on an IO thread.
 * upload5GMDEvent does not touch the buffer.
 */
package net.mivabex.opmsdk.utils;

import android.util.Log;

import com.mivabex.md.util.LogNUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import net.mivabex.opmsdk.http.service.MivabexApiTask;
import net.mivabex.opmsdk.models.MDEvent;
import net.mivabex.opmsdk.models.UploadJson;
import net.mivabex.opmsdk.models.VDRequest;

public class MDEventUtils {
    private static final String TAG = "MDEventUtils";
    /**
     * Shared by every caller; addNewEvent fills it and only uploadPush drains it.
     */
    public static final List<MDEvent> mdEventList = new ArrayList<>();
    /**
     * Sent as the labels type of each batch, read at the moment uploadPush builds it.
     */
    public static String type = "1";
    public static void addNewEvent(String vin, MDEvent.EventType event){
        Log.i(TAG, "addNewEvent: "+event);
        MDEvent e = new MDEvent();
        e.event = event ;
        e.vin = vin;
        e.userId = PreferenceData.getInstance().getUserId();
        e.time = getNow();
        mdEventList.add(e);
    }

    public static String getNow(){
        Date date = new Date();
        // Millisecond precision in the device's default locale and time zone, with a new formatter
        // on every call.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
        return sdf.format(date);
    }

    public static void upload5GMDEvent(String vin, int event){
        VDRequest request = new VDRequest();
        request.vin = vin ;
        request.type = event;
        // blockingSubscribe holds the calling thread until the response or error arrives, so this
        // must run off the main thread. Errors are logged and printed, never thrown.
        MivabexApiTask.getInstance().getApiService().saveVehicleMissionEvent(request)
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .doOnError(throwable -> LogNUtils.i(TAG, "doOnError: " + throwable))
                .blockingSubscribe(responseResult -> LogNUtils.i(TAG, "baseResponse: " + responseResult), Throwable::printStackTrace) ;
    }

    public static void uploadPush(){
        if (mdEventList.isEmpty()){
            return;
        }
        UploadJson requestData = new UploadJson();
        UploadJson.Labels labels = new UploadJson.Labels();
        labels.setFrom(100);
        labels.setType(type);
        labels.setVersion("0.0.0");
        ArrayList<String> msgList = new ArrayList<>();
        for (MDEvent e:
             mdEventList) {
            Log.i(TAG, "uploadPush: "+e);
            if (e != null) {
                msgList.add(e.toString());
            }
        }
        requestData.setLabels(labels);
        requestData.setMessages(msgList);
        // The buffer is emptied before the request is made, so events added afterwards go into the
        // next batch, whatever this request's outcome.
        mdEventList.clear();
        MivabexApiTask.getInstance().getApiService().uploadPush(requestData)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(pushServiceResultBaseResponse -> {
                }, Throwable::printStackTrace);
    }
}
