/*
 * Shows a bottom sheet of a vehicle's cabinet doors and re-polls their state on a dedicated
 * HandlerThread 5 s after most responses. init starts the thread and the first request. Each
 * response handled by getDoorStateList reschedules the next poll through sendDoorStateHandler. It
 * also rebuilds mVehicleList behind a synthetic side -1 entry, then either shows the sheet (first
 * data after init) or pushes the list to the existing adapter. Tapping a row opens a
 * ConfirmDialog, and a confirmed choice goes to the IOpenBackSideDoorViewCallBack with the
 * adapter's control value. Closing or cancelling the sheet calls remove(), which stops polling and
 * quits the thread.
 */
package net.mivabex.opmsdk.detail.open_cabinetdoor;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.dialog.BottomDialog;
import net.mivabex.opmsdk.http.service.MivabexApiTask;
import net.mivabex.opmsdk.models.VehicleCabinetInfoRequest;
import net.mivabex.opmsdk.models.VehicleSmartCabinetInfos;
import net.mivabex.opmsdk.utils.MivabexToastUtils;
import net.mivabex.opmsdk.widgets.RecyclerViewItemDecoration;

public class OpenBackSideDoorDialog {
    private static final String TAG = "OpenBackSideDoorDialog";
    private TextView tvTitle;
    private FragmentActivity activity;
    /**
     * Runs on mHandlerThread's looper and acts only on HANDLER_DOOR_STATE, which fetches again.
     * remove() sets it to null, which turns sendDoorStateHandler into a no-op for responses still
     * in flight.
     */
    public Handler mHandler;
    public static final int HANDLER_DOOR_STATE = 1;
    public static final int HANDLER_NO_DATA = 2;
    public HandlerThread mHandlerThread;
    /**
     * Indexed by a door's side value 0, 1 or 2. getDoorStateList overwrites each matching entry's
     * door name with the element at that index.
     */
    public String[] listBackSideCabinet = {"\u540e\u95e8", "\u4fa7\u67dc\u95e8-\u5de6", "\u4fa7\u67dc\u95e8-\u53f3"};
    /**
     * True from init until the first poll that carries a non-empty door list. That poll shows the
     * sheet, and later ones only update the adapter.
     */
    private boolean isFirst = false;
    /**
     * The first sheet's adapter is built on this same object, and each later qualifying poll
     * clears and refills it in place before calling updateData.
     */
    public ArrayList<VehicleSmartCabinetInfos> mVehicleList = new ArrayList<>();
    private OpenBackSideDoorAdapter openBackSideDoorAdapter;
    private ConfirmDialog confirmDialog;
    private IOpenBackSideDoorViewCallBack iOpenBackSideDoorViewCallBack;
    private VehicleSmartCabinetInfos vehicleSmartCabinetInfos;

    private BottomDialog bottomDialog;
    /**
     * Clearing the field makes isShowDialog report false. Does nothing when no sheet is held.
     */
    private void bottomDismiss() {
        if (this.bottomDialog != null) {
            bottomDialog.dismiss();
            this.bottomDialog = null;
        }
    }


    /**
     * Fetches the cabinet doors for the vehicle and rebuilds mVehicleList. Success requires code
     * "10000" and a non-null data body; any other response or a failed request is polled again
     * 5 s later.
     */
    private void getDoorStateList(String vin) {

        // Called on the main thread from init or on mHandlerThread from the handler. subscribeOn
        // moves the request to the io scheduler, and observeOn delivers the result on the main
        // thread in both cases.
        VehicleCabinetInfoRequest vehicleCabinetInfoRequest = new VehicleCabinetInfoRequest();
        vehicleCabinetInfoRequest.setVin(vin);

        MivabexApiTask.getInstance().getApiService().getCabinetDoorList(vehicleCabinetInfoRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(data -> {
                    if (data != null && data.getCode().equals("10000") && data.getData() != null) {

                        // A non-null but empty list shows the sheet in its no-data state and
                        // returns before sendDoorStateHandler, so no further poll is queued on
                        // this path. A null list falls through instead: the poll is rescheduled,
                        // nothing is shown, and isFirst stays set for a later response.
                        if(data.getData().getSmartCabinetInfos() != null && data.getData().getSmartCabinetInfos().isEmpty()) {
                            showBackSideDoorViewDialog(activity, null);
                            return;
                        }

                        // Scheduled before the list is rebuilt, so every response with code
                        // "10000" and a data body queues the next poll, except the empty-list case
                        // above.
                        sendDoorStateHandler();

                        if (data.getData() != null) {

                            if (data.getData().getSmartCabinetInfos() != null && !data.getData().getSmartCabinetInfos().isEmpty()) {
                                ArrayList<VehicleSmartCabinetInfos> vehicleSmartCabinetInfos = (ArrayList<VehicleSmartCabinetInfos>) data.getData().getSmartCabinetInfos();
                                Log.d(TAG, "getDoorStateList: " + vehicleSmartCabinetInfos.size());
                                // Responses with fewer than three doors leave mVehicleList
                                // untouched. The show or update below then uses the previous
                                // contents, which is an empty list (the no-data view) if no
                                // earlier poll had three or more.
                                if (vehicleSmartCabinetInfos.size() >= 3) {
                                    if (mVehicleList != null && !mVehicleList.isEmpty()) {
                                        mVehicleList.clear();
                                    }
                                    // Example: doors reported with sides 2, 0, 1 give four
                                    // entries: the side -1 entry first, then the three doors in
                                    // response order, each renamed from listBackSideCabinet. A
                                    // door with any other side value is dropped.
                                    VehicleSmartCabinetInfos vsci = new VehicleSmartCabinetInfos();
                                    vsci.setDoorName("\u5168\u90e8\u67dc\u95e8");
                                    vsci.setSide(-1);
                                    mVehicleList.add(vsci);
                                    for (int i = 0; i < vehicleSmartCabinetInfos.size(); i++) {
                                        VehicleSmartCabinetInfos vehicleSmartCabinetInfo = vehicleSmartCabinetInfos.get(i);
                                        if (vehicleSmartCabinetInfo.getSide() == 0) {
                                            vehicleSmartCabinetInfo.setDoorName(listBackSideCabinet[0]);
                                            mVehicleList.add(vehicleSmartCabinetInfo);
                                        }
                                        if (vehicleSmartCabinetInfo.getSide() == 1) {
                                            vehicleSmartCabinetInfo.setDoorName(listBackSideCabinet[1]);
                                            mVehicleList.add(vehicleSmartCabinetInfo);
                                        }
                                        if (vehicleSmartCabinetInfo.getSide() == 2) {
                                            vehicleSmartCabinetInfo.setDoorName(listBackSideCabinet[2]);
                                            mVehicleList.add(vehicleSmartCabinetInfo);
                                        }

                                    }
                                }

                                if (isFirst) {
                                    isFirst = false;
                                    showBackSideDoorViewDialog(activity, mVehicleList);
                                } else if (openBackSideDoorAdapter != null) {
                                    // openBackSideDoorAdapter is only created when the sheet bound
                                    // a non-empty list. If the first sheet showed the no-data view,
                                    // later polls leave that view as it is.
                                    openBackSideDoorAdapter.updateData(mVehicleList);
                                }

                            }
                        }


                    } else {
                        // A code other than "10000" or a missing data body skips the list handling
                        // and only queues the next poll.
                        sendDoorStateHandler();
                    }
                }, throwable -> {
                    // A failed poll is printed and polled again 5 s later.
                    throwable.printStackTrace();
                    sendDoorStateHandler();
                });
    }

    /**
     * Invoked through the ViewListener set in showBackSideDoorViewDialog each time the sheet binds
     * its layout.
     */
    private void initBackSideDoorView(FragmentActivity activity, View rootView, ArrayList<VehicleSmartCabinetInfos> vehicleSmartCabinetInfos) {

        ImageView ivClose = rootView.findViewById(R.ViewIds.iv_close);
        RecyclerView rvSideDoor = rootView.findViewById(R.ViewIds.single_door_rv);
        LinearLayout llHasData = rootView.findViewById(R.ViewIds.single_door_ll);
        tvTitle = rootView.findViewById(R.ViewIds.tv_title);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // remove() runs before the dismiss so no poll stays queued. This button and the
                // sheet's cancel listener are the two paths here that stop polling.
                remove();
                bottomDismiss();
            }
        });

        // On this path the method returns before an adapter is created, so openBackSideDoorAdapter
        // keeps whatever it held before, which is null on the first sheet.
        if(vehicleSmartCabinetInfos == null || vehicleSmartCabinetInfos.size() == 0) {
            rvSideDoor.setVisibility(View.GONE);
            llHasData.setVisibility(View.VISIBLE);
            return;
        } else {

            rvSideDoor.setVisibility(View.VISIBLE);
            llHasData.setVisibility(View.GONE);
        }


        LinearLayoutManager layout = new LinearLayoutManager(activity);
        openBackSideDoorAdapter = new OpenBackSideDoorAdapter(vehicleSmartCabinetInfos);
        rvSideDoor.setLayoutManager(layout);
        rvSideDoor.addItemDecoration(new RecyclerViewItemDecoration(48));
        rvSideDoor.setAdapter(openBackSideDoorAdapter);

        openBackSideDoorAdapter.setOnItemClickListener(new OpenBackSideDoorAdapter.OpenBackSideDoorListener() {
            @Override
            public void openBackSideDoorClickListener(VehicleSmartCabinetInfos openVehicleSmartCabinetInfos, VehicleSmartCabinetInfos currentVehicleSmartCabinetInfos, int control) {

                // The sheet is dismissed before the checks below, so a refused tap closes it and
                // shows only a toast. Polling keeps running because remove() is not called here.
                bottomDismiss();

                // No operation is allowed while the side door is open
                if (openVehicleSmartCabinetInfos.getSide() == 4 && currentVehicleSmartCabinetInfos.getMagneticState() == 1) {
                    MivabexToastUtils.showShortToast(rootView.getContext(), "\u4fa7\u95e8\u6253\u5f00\u65f6\u4e0d\u5141\u8bb8\u64cd\u4f5c\uff0c\u5173\u95ed\u4fa7\u95e8\u540e\u91cd\u8bd5");
                    return;
                }

                // A side 1 entry whose doorStatus is already 1 is refused with a toast.
                if (openVehicleSmartCabinetInfos.getSide() == 1 && openVehicleSmartCabinetInfos.getDoorStatus() == 1) {
                    MivabexToastUtils.showShortToast(rootView.getContext(), "\u4fa7\u67dc\u95e8\u5df2\u5f00\u542f");
                    return;
                }

                // A confirm dialog is already showing
                if (null != confirmDialog && confirmDialog.isShowDialog()) {

                    return;
                }

                // A new ConfirmDialog is built for each accepted tap. Its title wraps the tapped
                // entry's door name in two fixed strings.
                confirmDialog = new ConfirmDialog();
                confirmDialog.setTitleTips("\u786e\u5b9a\u5f00\u542f" + openVehicleSmartCabinetInfos.getDoorName()+"\u5417\uff1f");
                confirmDialog.setIConfirmCallBack(new ConfirmDialog.IConfirmCallBack<VehicleSmartCabinetInfos>() {
                    @Override
                    public void result(VehicleSmartCabinetInfos info) {

                        // info comes back from ConfirmDialog and control from the adapter's click.
                        // Without a registered callback, confirming only closes the dialog.
                        if (iOpenBackSideDoorViewCallBack != null) {
                            iOpenBackSideDoorViewCallBack.processingControl(info, control);
                        }

                        confirmDialog.bottomDismiss();
                    }
                });

                confirmDialog.showConfirmViewDialog(activity, openVehicleSmartCabinetInfos);
            }
        });

    }


    /**
     * Stores the activity and sets isFirst so the next poll with doors shows the sheet. The
     * thread, handler and first request are created only when no thread exists. A second call
     * while the thread runs therefore keeps polling the vin captured by the first call's handler.
     */
    public void init(FragmentActivity activity, String vin) {

        this.activity = activity;
        isFirst = true;

        if (mHandlerThread == null) {

            mHandlerThread = new HandlerThread("door_state_thread");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(@NonNull Message msg) {
                    super.handleMessage(msg);

                    switch (msg.what) {
                        case HANDLER_DOOR_STATE:
                            // Runs on mHandlerThread, 5 s after sendDoorStateHandler queued the
                            // message.
                            getDoorStateList(vin);
                            break;

                    }

                }
            };

            getDoorStateList(vin);
        }
    }

    /**
     * Clears a queued poll, drops mHandler and quits the looper. Because both fields become null,
     * a later init builds a fresh thread and starts polling again.
     */
    private void remove() {

        if (mHandler != null) {
            mHandler.removeMessages(HANDLER_DOOR_STATE);
            mHandler = null;
        }
        if (mHandlerThread != null) {

            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    public void sendDoorStateHandler() {

        if (mHandler != null) {
            // Removing first keeps at most one poll queued, so several calls within 5 s push the
            // next poll back instead of stacking requests.
            mHandler.removeMessages(HANDLER_DOOR_STATE);
            // Poll the door state again after 5s
            mHandler.sendEmptyMessageDelayed(HANDLER_DOOR_STATE, 5000);
        }
    }


    /**
     * tvTitle is assigned only when the sheet binds its views. Before that the call is ignored.
     */
    public void setTextViewTitle(String title) {

        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }

    public boolean isShowDialog() {

        // bottomDialog is null after any dismiss made through bottomDismiss, so this is false once
        // the sheet is closed that way.
        return bottomDialog !=null && bottomDialog.getShowsDialog() ;
    }


    /**
     * Replaces any sheet already held. A null or empty list binds the no-data view, and a cancel
     * stops polling the same way the close button does.
     */
    public void showBackSideDoorViewDialog(FragmentActivity activity, ArrayList<VehicleSmartCabinetInfos> vehicleSmartCabinetInfos) {

        bottomDismiss();
        bottomDialog = (BottomDialog) BottomDialog.create(activity.getSupportFragmentManager())
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        initBackSideDoorView(activity ,v, vehicleSmartCabinetInfos);
                    }
                })
                .setCancelListener(new BottomDialog.CancelListener() {
                    @Override
                    public void cancel() {

                        remove();
                        bottomDismiss();
                    }
                })
                .setLayoutRes(R.layout.open_roof_side_door_view_dialog)
                .setDimAmount(0.9f)
                .setTag("BottomDialog")
                .show();
    }

    public interface IOpenBackSideDoorViewCallBack {

        /**
         * Receives the entry confirmed in ConfirmDialog and the control value the adapter reported
         * for that tap.
         */
        void processingControl(VehicleSmartCabinetInfos vehicleSmartCabinetInfos, int control);
    }

    public void setIOpenBackSideDoorViewCallBack(IOpenBackSideDoorViewCallBack IOpenBackSideDoorViewCallBack) {

        iOpenBackSideDoorViewCallBack = IOpenBackSideDoorViewCallBack;
    }

}
