/*
 * Drives four WebRTC video pulls for one vehicle (center, back, left, right) and a repeating
 * cabinet-info request. initWebRtcConnectManager resets the shared counters, schedules the four
 * joins on a handler thread at staggered delays, and starts a 2-second poll on a second thread
 * that asks each open connection for its stream stats. The per-channel callbacks compare the
 * decoded frame count with the previous one: a fresh count marks the channel connected, and a
 * stalled count queues an exit followed by a rejoin 10 s later. noticePullStreamEvent turns these
 * channel results into one success callback per cycle, or into a failure callback once all four
 * channels have failed. onDestroy stops both loops and tears the streams down.
 */
package net.mivabex.opmsdk.videomonitoring;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import net.mivabex.opmsdk.http.service.MivabexApiTask;
import net.mivabex.opmsdk.models.VehicleCabinetDoorInfos;
import net.mivabex.opmsdk.models.VehicleCabinetInfoRequest;
import net.mivabex.opmsdk.videomonitoring.webRTC.WebRtcParametes;

import org.webrtc.SurfaceViewRenderer;

public class VideoMonitorLogic {
    /**
     * Channel names. Each is appended after "@" to the stream id and is also used as a key in
     * mPullStateMap.
     */
    private static String LEFT = "left";
    private static String RIGHT = "right";
    private static String CENTER = "center";
    private static String BACK = "back";
    /**
     * Message codes for mHandler. Each JOIN/EXIT pair belongs to one channel and is dispatched to
     * that channel's join or exit method.
     */
    private static final int JOIN_FRONT_ROOM = 1;
    private static final int JOIN_BACK_ROOM = 2;
    private static final int JOIN_LEFT_ROOM = 3;
    private static final int JOIN_RIGHT_ROOM = 4;
    private static final int EXIT_FRONT_ROOM = 5;
    private static final int EXIT_BACK_ROOM = 6;
    private static final int EXIT_LEFT_ROOM = 7;
    private static final int EXIT_RIGHT_ROOM = 8;
    /**
     * State argument passed to noticePullStreamEvent.
     */
    private static final int CONNECT_DISABLE = 0;
    private static final int CONNECT_SUCCESS = 1;
    /**
     * This message runs the vehicle info request and then re-arms itself 1000 ms later.
     */
    private static final int WHAT_TIMER_VININFOFORVIDEO = 10;//拉取门控状态

    /**
     * One connection manager per channel. The join method sets it and the matching exit method
     * sets it back to null, so null means that channel is not open.
     */
    private WebRtcConnectManager mWebRtcConnectManagerCenter;
    private WebRtcConnectManager mWebRtcConnectManagerLeft;
    private WebRtcConnectManager mWebRtcConnectManagerRight;
    private WebRtcConnectManager mWebRtcConnectManagerBack;
    private SurfaceViewRenderer mSurfaceViewBack;
    private SurfaceViewRenderer mSurfaceViewLeft;
    private SurfaceViewRenderer mSurfaceViewRight;
    private SurfaceViewRenderer mSurfaceViewCenter;
    /**
     * mHandler runs joins and exits on one thread; mQueryVehicleInfoHandler runs the info request
     * and the frame poll on another.
     */
    private Handler mHandler;
    private Handler mQueryVehicleInfoHandler;
    private static final String TAG = "VideoMonitorLogic: ";
    private String mVin;
    private String mVehicleId;
    /**
     * Code for the 2-second frame poll. It shares mQueryVehicleInfoHandler with the info timer, so
     * each loop is removed by its own code.
     */
    private static final int WHAT_QUERYFRAMESDECODED = 9;//间隔查询解码帧数

    private Context mContext;

    //拉流状态
    private long lastFramesDecodedCenter = 0;// 判断视频是否连接
    /**
     * Last decoded-frame count seen for each channel. A new positive value means frames are
     * flowing; an unchanged value means the stream has stalled.
     */
    private long lastFramesDecodedBack = 0;
    private long lastFramesDecodedLeft = 0;
    private long lastFramesDecodedRight = 0;
    /**
     * Set true by a channel's first fresh frame count and cleared by a stall restart. All four
     * false means nothing is playing.
     */
    private boolean centerConnectState = false; // 通道状态
    private boolean leftConnectState = false;
    private boolean rightConnectState = false;
    private boolean backConnectState = false;
    /**
     * Shared counter copied into each join's parameters and then incremented, so the first cycle
     * gives center 0, back 1, left 2 and right 3. resetDate does not clear it, so later joins keep
     * counting up.
     */
    private int mRequestId = 0;
    private int mBackRequestId = 0;
    private int mLeftRequestId = 0;
    private int mRightRequestId = 0;
    /**
     * Number of frame polls. Multiples of 10 are the points where a stalled channel is restarted;
     * above 10 with nothing connected, it is zeroed and reconnectNum goes up.
     */
    private long queryCount = 0;   // 查询次数
    private int reconnectNum = 0;   // 重连次数
    /**
     * Makes the success callback fire once per cycle; only resetDate clears it.
     */
    private boolean isPullStreamSuccess = false; // 是否已回调拉流成功
    /**
     * Keys are the names of channels that reported a pull failure; a later success on that channel
     * removes its key.
     */
    private Map<String, Integer> mPullStateMap = new HashMap<>(); // 四个通道拉流，有一个成功，就不算失败

    /**
     * Opens the back stream when mHandler handles JOIN_BACK_ROOM. For a VIN of ABC, the target id
     * is mivabex-100-vin-ABC@back.
     */
    public void joinBackRoom() {

        mWebRtcConnectManagerBack = new WebRtcConnectManager();
        WebRtcParametes backParameters = new WebRtcParametes();
        backParameters.targetStreamId = "mivabex-100-vin-" + mVin + "@" + BACK;
        backParameters.vin = mVin;
        backParameters.vehicleId = mVehicleId;
        backParameters.requestId = mRequestId;
        mWebRtcConnectManagerBack.init(mContext, backParameters, mSurfaceViewBack, new WebRtcConnectManager.OnWebRtcRoomResultsCallBack() {
            @Override
            public void onFramesDecoded(long framesDecoded) {
                // A positive count that differs from the last one means new frames were decoded
                // since the previous poll. The first such count after a disconnect reports
                // success.
                if (framesDecoded > 0 && framesDecoded != lastFramesDecodedBack) {
                    if (!backConnectState) {
                        backConnectState = true;
                        noticePullStreamEvent(BACK, CONNECT_SUCCESS);
                    }
                } else {
                    //多次未收到服务器消息，需要重连
                    if (queryCount != 0 && queryCount % 10 == 0 && lastFramesDecodedBack == framesDecoded) {
                        exitToJoinRoom(EXIT_BACK_ROOM, JOIN_BACK_ROOM);
                        backConnectState = false;
                    }
                }
                // Stored after the checks, so the next callback compares against this count.
                lastFramesDecodedBack = framesDecoded;
            }

            @Override
            public void onPullFail() {
                // Adds back to the failure set; the cycle ends only when all four channels are in
                // it.
                noticePullStreamEvent(BACK, CONNECT_DISABLE);
            }
        });
        // Incremented after init, so the next join gets a new id.
        mRequestId++;

    }

    public void joinCenterRoom() {


        mWebRtcConnectManagerCenter = new WebRtcConnectManager();
        WebRtcParametes centerParameters = new WebRtcParametes();
        centerParameters.targetStreamId = "mivabex-100-vin-" + mVin + "@" + CENTER;
        centerParameters.vin = mVin;
        centerParameters.vehicleId = mVehicleId;
        centerParameters.requestId = mRequestId;
        mWebRtcConnectManagerCenter.init(mContext, centerParameters, mSurfaceViewCenter, new WebRtcConnectManager.OnWebRtcRoomResultsCallBack() {
            @Override
            public void onFramesDecoded(long framesDecoded) {
                Log.e(TAG, "房间号_center    framesDecoded:  " + framesDecoded);
                // Follows the same success and stall rules as the back channel, compared against
                // lastFramesDecodedCenter.
                if (framesDecoded > 0 && framesDecoded != lastFramesDecodedCenter) {
                    if (!centerConnectState) {
                        centerConnectState = true;
                        noticePullStreamEvent(CENTER, CONNECT_SUCCESS);
                    }
                } else {
                    //多次未收到服务器消息，需要重连
                    if (queryCount != 0 && queryCount % 10 == 0 && lastFramesDecodedCenter == framesDecoded) {
                        // The center channel uses the FRONT message codes.
                        exitToJoinRoom(EXIT_FRONT_ROOM, JOIN_FRONT_ROOM);
                        centerConnectState = false;
                    }
                }
                lastFramesDecodedCenter = framesDecoded;
            }

            @Override
            public void onPullFail() {
                noticePullStreamEvent(CENTER, CONNECT_DISABLE);
            }
        });
        mRequestId++;

    }

    public void joinLeftRoom() {


        mWebRtcConnectManagerLeft = new WebRtcConnectManager();
        WebRtcParametes leftParameters = new WebRtcParametes();
        leftParameters.targetStreamId = "mivabex-100-vin-" + mVin + "@" + LEFT;
        leftParameters.vin = mVin;
        leftParameters.vehicleId = mVehicleId;
        leftParameters.requestId = mRequestId;
        mWebRtcConnectManagerLeft.init(mContext, leftParameters, mSurfaceViewLeft, new WebRtcConnectManager.OnWebRtcRoomResultsCallBack() {
            @Override
            public void onFramesDecoded(long framesDecoded) {

                // Same rules as the back channel, compared against lastFramesDecodedLeft.
                if (framesDecoded > 0 && framesDecoded != lastFramesDecodedLeft) {
                    if (!leftConnectState) {
                        leftConnectState = true;
                        noticePullStreamEvent(LEFT, CONNECT_SUCCESS);
                    }
                } else {
                    //多次未收到服务器消息，需要重连
                    if (queryCount != 0 && queryCount % 10 == 0 && lastFramesDecodedLeft == framesDecoded) {
                        exitToJoinRoom(EXIT_LEFT_ROOM, JOIN_LEFT_ROOM);
                        leftConnectState = false;
                    }
                }
                lastFramesDecodedLeft = framesDecoded;
            }

            @Override
            public void onPullFail() {
                noticePullStreamEvent(LEFT, CONNECT_DISABLE);
            }
        });
        mRequestId++;

    }

    public void joinRightRoom() {

        mWebRtcConnectManagerRight = new WebRtcConnectManager();
        WebRtcParametes rightParameters = new WebRtcParametes();
        rightParameters.targetStreamId = "mivabex-100-vin-" + mVin + "@" + RIGHT;
        rightParameters.vin = mVin;
        rightParameters.vehicleId = mVehicleId;
        rightParameters.requestId = mRequestId;
        mWebRtcConnectManagerRight.init(mContext, rightParameters, mSurfaceViewRight, new WebRtcConnectManager.OnWebRtcRoomResultsCallBack() {
            @Override
            public void onFramesDecoded(long framesDecoded) {
                // Same rules as the back channel, compared against lastFramesDecodedRight.
                if (framesDecoded > 0 && framesDecoded != lastFramesDecodedRight) {
                    if (!rightConnectState) {
                        rightConnectState = true;
                        noticePullStreamEvent(RIGHT, CONNECT_SUCCESS);
                    }
                } else {
                    //多次未收到服务器消息，需要重连
                    if (queryCount != 0 && queryCount % 10 == 0 && lastFramesDecodedRight == framesDecoded) {
                        exitToJoinRoom(EXIT_RIGHT_ROOM, JOIN_RIGHT_ROOM);
                        rightConnectState = false;
                    }
                }
                lastFramesDecodedRight = framesDecoded;
            }

            @Override
            public void onPullFail() {
                noticePullStreamEvent(RIGHT, CONNECT_DISABLE);
            }
        });
        mRequestId++;

    }

    /**
     * Stops the info timer, then closeFourStream clears pending joins, exits and the frame poll
     * and destroys every manager. Clearing mHandler last drops any message still queued there.
     */
    public void onDestroy() {
        Log.i(TAG, "onDestroy: " + mQueryVehicleInfoHandler);
        mQueryVehicleInfoHandler.removeMessages(WHAT_TIMER_VININFOFORVIDEO);
        closeFourStream();
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Stores the VIN, ids and the four renderers and starts two handler threads. Nothing is joined
     * or polled until initWebRtcConnectManager or requestVinInfoHandle is called.
     */
    public VideoMonitorLogic(String vin, String vehicleId, Context context, SurfaceViewRenderer surfaceViewCenter, SurfaceViewRenderer surfaceViewBack, SurfaceViewRenderer surfaceViewLeft, SurfaceViewRenderer surfaceViewRight) {
        mContext = context;
        mVin = vin;
        mVehicleId = vehicleId;
        mSurfaceViewLeft = surfaceViewLeft;
        mSurfaceViewRight = surfaceViewRight;
        mSurfaceViewCenter = surfaceViewCenter;
        mSurfaceViewBack = surfaceViewBack;

        // Joins and exits for all channels run one at a time on this thread, ordered by their
        // scheduled time.
        HandlerThread handlerThread = new HandlerThread("VideoMoni-thread");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    case JOIN_FRONT_ROOM:
                        joinCenterRoom();
                        break;
                    case JOIN_BACK_ROOM:
                        joinBackRoom();
                        break;
                    case JOIN_LEFT_ROOM:
                        joinLeftRoom();
                        break;
                    case JOIN_RIGHT_ROOM:
                        joinRightRoom();
                        break;
                    case EXIT_FRONT_ROOM:
                        onExitCenterRemoteStream();
                        break;
                    case EXIT_BACK_ROOM:
                        onExitBackRemoteStream();
                        break;
                    case EXIT_LEFT_ROOM:
                        onExitLeftRemoteStream();
                        break;
                    case EXIT_RIGHT_ROOM:
                        onExitRightRemoteStream();
                        break;
                }
            }
        };

        //查询车辆状态暨视频拉流状态
        HandlerThread queryThread = new HandlerThread("QueryCarInfo-thread");
        queryThread.start();
        mQueryVehicleInfoHandler = new Handler(queryThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                    // Requests now and re-arms for 1 s later, so after one requestVinInfoHandle
                    // call the info keeps repeating until onDestroy removes it.
                    case WHAT_TIMER_VININFOFORVIDEO:
                        requestVinInfoForVideo(mVin);
                        requestVinInfoHandle(1000);
                        break;
                    case WHAT_QUERYFRAMESDECODED:
                        // Re-armed first, so a total failure inside the query can cancel it.
                        queryFramesDecodedHandle();
                        queryFramesDecoded();
                        break;
                }
            }
        };

    }

    /**
     * 四个通道推流全部断开，状态回传给上一层
     */
    private void allChannelConnFailure() {
        // Reached when all four pulls report failure, or when polling finds nothing connected
        // after two reconnect rounds. The streams are closed before the listener is told.
        closeFourStream();
        if (mOnVideoStreamConnectListener != null) {
            mOnVideoStreamConnectListener.allChannelConnFailure();
        }
    }

    /**
     * 关闭四路视频流
     */
    private void closeFourStream() {
        // Pending joins are removed first so that a scheduled rejoin cannot reopen a stream after
        // the close; the exits are run directly below instead.
        mHandler.removeMessages(JOIN_FRONT_ROOM);
        mHandler.removeMessages(EXIT_FRONT_ROOM);
        mHandler.removeMessages(JOIN_BACK_ROOM);
        mHandler.removeMessages(EXIT_BACK_ROOM);
        mHandler.removeMessages(JOIN_LEFT_ROOM);
        mHandler.removeMessages(EXIT_LEFT_ROOM);
        mHandler.removeMessages(JOIN_RIGHT_ROOM);
        mHandler.removeMessages(EXIT_RIGHT_ROOM);
        // Stops the 2 s poll, including a poll that has just re-armed itself.
        closeFramesDecodedHandle();

        onExitCenterRemoteStream();
        onExitBackRemoteStream();
        onExitLeftRemoteStream();
        onExitRightRemoteStream();
    }

    /**
     * 关闭循环查询
     */
    private void closeFramesDecodedHandle() {
        mQueryVehicleInfoHandler.removeMessages(WHAT_QUERYFRAMESDECODED);
    }

    /**
     * Restarts one channel: the exit runs as soon as mHandler reaches it and the join follows 10 s
     * later. Removing both codes first leaves at most one of each pending, so repeated stall
     * detections do not stack rejoins.
     */
    private void exitToJoinRoom(int exitWhat, int joinWhat) {
        //先干掉exitWhat再发
        mHandler.removeMessages(exitWhat);
        mHandler.sendEmptyMessage(exitWhat);
        mHandler.removeMessages(joinWhat);
        mHandler.sendEmptyMessageDelayed(joinWhat, 1000 * 10);
    }

    /**
     * 通知拉流事件回调
     */
    private void noticePullStreamEvent(String mode, int state) {
        // Only the first failure report of a channel is stored. Because all four keys are needed,
        // a single failing channel never ends the cycle.
        if (state == CONNECT_DISABLE) {
            //放入map
            if (!mPullStateMap.containsKey(mode)) {
                mPullStateMap.put(mode, state);
            }
            //全部拉流失败才回调拉流失败
            if (mPullStateMap.containsKey(CENTER) && mPullStateMap.containsKey(LEFT) && mPullStateMap.containsKey(RIGHT) && mPullStateMap.containsKey(BACK)) {
                allChannelConnFailure();
            }
        } else {
            // A success clears that channel's failure entry, so a stale entry cannot help complete
            // the four-key set. allChannelConnSuccess fires for the first channel to connect in a
            // cycle, guarded by isPullStreamSuccess.
            mPullStateMap.remove(mode);
            if (!isPullStreamSuccess) {
                if (VideoMonitorLogic.this.mOnVideoStreamConnectListener != null) {
                    VideoMonitorLogic.this.mOnVideoStreamConnectListener.allChannelConnSuccess();
                }
                isPullStreamSuccess = true;
            }
        }
    }

    /**
     * Synchronized, so the null check, destroy and null-out run as one step under this object's
     * lock. Both mHandler and closeFourStream reach these methods; the null check makes a second
     * call do nothing.
     */
    private synchronized void onExitBackRemoteStream() {
        if (mWebRtcConnectManagerBack != null) {
            mWebRtcConnectManagerBack.onDestroy();
            mWebRtcConnectManagerBack = null;
        }
    }


    private synchronized void onExitCenterRemoteStream() {
        if (mWebRtcConnectManagerCenter != null) {
            mWebRtcConnectManagerCenter.onDestroy();
            mWebRtcConnectManagerCenter = null;
        }
    }

    private synchronized void onExitLeftRemoteStream() {
        if (mWebRtcConnectManagerLeft != null) {
            mWebRtcConnectManagerLeft.onDestroy();
            mWebRtcConnectManagerLeft = null;
        }
    }

    private synchronized void onExitRightRemoteStream() {
        if (mWebRtcConnectManagerRight != null) {
            mWebRtcConnectManagerRight.onDestroy();
            mWebRtcConnectManagerRight = null;
        }
    }

    /**
     * Schedules a channel's first join. Unlike exitToJoinRoom, it sends no exit; it only clears
     * pending exit and join messages, so repeated init calls leave one join per channel.
     */
    private void openPullStream(int joinWhat, int exitWhat, long joinDelay) {
        mHandler.removeMessages(exitWhat);
        mHandler.removeMessages(joinWhat);
        mHandler.sendEmptyMessageDelayed(joinWhat, joinDelay);
    }

    /**
     * Runs every 2 s on the query thread. With nothing ever connecting: at the 12th poll
     * queryCount is 11, so it is zeroed and reconnectNum becomes 1; at the 23rd poll reconnectNum
     * becomes 2; the 24th poll ends the cycle through allChannelConnFailure.
     */
    private void queryFramesDecoded() {

        if (reconnectNum > 1) {
            if (!backConnectState && !centerConnectState && !leftConnectState && !rightConnectState) {
                allChannelConnFailure();
                return;
            }
            // If any channel is up, the reconnect count starts over.
            reconnectNum = 0;
        }
        // A null manager means the channel is closed or waiting between exit and rejoin, so it is
        // skipped.
        if (mWebRtcConnectManagerCenter != null) {
            mWebRtcConnectManagerCenter.queryRemoteStreamMsg();
        }
        if (mWebRtcConnectManagerBack != null) {
            mWebRtcConnectManagerBack.queryRemoteStreamMsg();
        }
        if (mWebRtcConnectManagerLeft != null) {
            mWebRtcConnectManagerLeft.queryRemoteStreamMsg();
        }
        if (mWebRtcConnectManagerRight != null) {
            mWebRtcConnectManagerRight.queryRemoteStreamMsg();
        }

        // A reconnect round is counted only after more than 10 polls with no channel connected.
        // While any channel is up, queryCount keeps climbing instead.
        if (queryCount > 10) {
            if (!backConnectState && !centerConnectState && !leftConnectState && !rightConnectState) {
                queryCount = 0;
                reconnectNum++;
            }
        }
        queryCount++;

    }

    /**
     * Replaces any pending poll with one 2000 ms out, so at most one poll is scheduled.
     */
    private void queryFramesDecodedHandle() {
        closeFramesDecodedHandle();
        mQueryVehicleInfoHandler.sendEmptyMessageDelayed(WHAT_QUERYFRAMESDECODED, 2000);
    }

    /**
     * Fetches cabinet and door info for the VIN on an IO thread and delivers it on the main
     * thread. Only a result with code "10000" and non-null data reaches mOnVehicleInfoListener;
     * errors print their stack trace and nothing else.
     */
    private void requestVinInfoForVideo(String vin) {
        Log.i(TAG, "requestVinInfoForVideo: " + vin + hashCode());
        VehicleCabinetInfoRequest param = new VehicleCabinetInfoRequest();
        param.setVin(vin);
        MivabexApiTask.getInstance().getApiService().getVinInfoForVideo(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(result -> {
                    if (result != null && result.getCode().equals("10000") && result.getData() != null) {
                        VehicleCabinetDoorInfos data = result.getData();
                        if (data != null) {
                            if (this.mOnVehicleInfoListener != null && data != null) {
                                this.mOnVehicleInfoListener.getData(data);
                            }
                        }
                    }
                }, (e) -> {
                });

    }

    /**
     * Clears the per-channel state, the pull failures and the once-only success flag before a new
     * connect cycle.
     */
    private void resetDate() {
        lastFramesDecodedCenter = 0;// 判断视频是否连接
        lastFramesDecodedBack = 0;
        lastFramesDecodedLeft = 0;
        lastFramesDecodedRight = 0;
        queryCount = 0;   // 查询次数
        reconnectNum = 0;   // 重连次数
        centerConnectState = false; // 通道状态
        leftConnectState = false;
        rightConnectState = false;
        backConnectState = false;
        isPullStreamSuccess = false;
        mPullStateMap.clear();
    }

    /**
     * Starts a connect cycle: clears state, arms the frame poll 2 s out, and schedules the joins
     * 500 ms apart (center 500, back 1000, left 1500, right 2000).
     */
    public void initWebRtcConnectManager() {
        resetDate();
        queryFramesDecodedHandle();
        openPullStream(JOIN_FRONT_ROOM, EXIT_FRONT_ROOM, 500);
        openPullStream(JOIN_BACK_ROOM, EXIT_BACK_ROOM, 1000);
        openPullStream(JOIN_LEFT_ROOM, EXIT_LEFT_ROOM, 1500);
        openPullStream(JOIN_RIGHT_ROOM, EXIT_RIGHT_ROOM, 2000);
    }

    /**
     * Removes a pending info request before scheduling a new one, so repeated calls keep a single
     * timer. The first request runs after the given delay and later ones every 1000 ms.
     */
    public void requestVinInfoHandle(long delay) {
        mQueryVehicleInfoHandler.removeMessages(WHAT_TIMER_VININFOFORVIDEO);
        mQueryVehicleInfoHandler.sendEmptyMessageDelayed(WHAT_TIMER_VININFOFORVIDEO, delay);
    }


    private OnVehicleInfoListener mOnVehicleInfoListener;

    /**
     * Receives vehicle door info on the main thread.
     */
    public interface OnVehicleInfoListener {
        void getData(VehicleCabinetDoorInfos data);
    }

    public void setOnVehicleInfoListener(OnVehicleInfoListener listener) {
        this.mOnVehicleInfoListener = listener;
    }

    private OnVideoStreamConnectListener mOnVideoStreamConnectListener;

    public void setOnVideoStreamConnectListener(OnVideoStreamConnectListener mOnVideoStreamConnectListener) {
        this.mOnVideoStreamConnectListener = mOnVideoStreamConnectListener;
    }

    /**
     * Told of the first channel success in each cycle, and of failure once all channels are down;
     * on failure the streams are already closed.
     */
    public interface OnVideoStreamConnectListener {
        void allChannelConnFailure();

        void allChannelConnSuccess();
    }

}
