/*
 * Polls the cabinet door list for a VIN and shows the side and top doors in a bottom dialog. From
 * there the user can confirm an open or close action. init starts a background HandlerThread and
 * makes the first request. Each request runs on the io scheduler and is handled on the main
 * thread, where most results post the next poll 5 s later through mHandler. The first non-empty
 * result opens the dialog with mVehicleList, and later results refresh the adapter that shares
 * that list. A row tap is checked and confirmed through ConfirmDialog before processingControl is
 * called. Closing or cancelling the dialog calls remove, which ends polling.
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

public class OpenRoofSideDoorDialog {

    private static final String TAG = "OpenRoofSideDoorView";

    /**
     * The only message mHandler acts on; each one triggers a fresh door-list request.
     */
    public static final int HANDLER_DOOR_STATE = 1;

    public static final int HANDLER_NO_DATA = 2;

    private VehicleSmartCabinetInfos vehicleSmartCabinetInfos;

    private FragmentActivity activity;

    /**
     * Index 0 names side-1 doors and index 1 names side-4 doors. The adapter compares row names
     * against index 0.
     */
    public String[] listRoofSideCabinet = {"侧柜门", "顶柜门"};

    private BottomDialog bottomDialog;

    private TextView tvTitle;

    private IOpenRoofSideDoorViewCallBack iOpenRoofSideDoorViewCallBack;

    private OpenRoofSideDoorAdapter openRoofSideDoorAdapter;

    /**
     * Runs on mHandlerThread's looper and is null until init and after remove, which makes
     * sendDoorStateHandler a no-op then.
     */
    public Handler mHandler;

    public HandlerThread mHandlerThread;

    /**
     * True from init until the first non-empty response, which then opens the dialog instead of
     * updating the adapter.
     */
    private boolean isFirst = false;

    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place on
     * each response.
     */
    public ArrayList<VehicleSmartCabinetInfos> mVehicleList = new ArrayList<>();

    /**
     * Kept so a tap while a confirm dialog is still showing does not open a second one.
     */
    private ConfirmDialog confirmDialog;

    public interface IOpenRoofSideDoorViewCallBack {

        void processingControl(VehicleSmartCabinetInfos vehicleSmartCabinetInfos, int flag);

    }

    public OpenRoofSideDoorDialog() {

    }

    /**
     * The request is built from the VIN alone. The response is filtered into mVehicleList and
     * either opens the dialog or refreshes the adapter.
     */
    private void getDoorStateList(String vin) {
        VehicleCabinetInfoRequest vehicleCabinetInfoRequest = new VehicleCabinetInfoRequest();
        vehicleCabinetInfoRequest.setVin(vin);
        MivabexApiTask.getInstance().getApiService()
                .getCabinetDoorList(vehicleCabinetInfoRequest)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnError(Throwable::printStackTrace)
                .subscribe(response -> {
                    // Only a response with code "10000" and non-null data changes anything; other
                    // responses leave the list as it is and poll again.
                    if (response != null && response.getCode().equals("10000") && response.getData() != null){
                        if (response.getData().getSmartCabinetInfos() != null
                                && response.getData().getSmartCabinetInfos().size() == 0){
                            // An empty list opens the empty-state dialog and posts no further
                            // poll, so polling stops here until init runs again with a new thread.
                            showRoofSideDoorViewDialog(activity, null);
                        }else{
                            // The next poll is queued before the data is handled, so it is already
                            // queued when the rows refresh.
                            sendDoorStateHandler();
                            if (response.getData() != null && response.getData().getSmartCabinetInfos().size() > 0){
                                ArrayList<VehicleSmartCabinetInfos> cabinetInfos = (ArrayList<VehicleSmartCabinetInfos>) response.getData().getSmartCabinetInfos();
                                Log.d(TAG, "getDoorStateList: " + cabinetInfos.size());
                                // mVehicleList is rebuilt from every non-empty response.
                                if (cabinetInfos.size() > 0){
                                    if (null != mVehicleList && mVehicleList.size() > 0){
                                        // Since the adapter holds this same list, its rows change
                                        // here before updateData notifies it.
                                        mVehicleList.clear();
                                    }
                                    for (int i = 0; i < cabinetInfos.size(); i++) {
                                        VehicleSmartCabinetInfos vehicleSmartCabinetInfos = cabinetInfos.get(i);
                                        // Only side 1 and side 4 records are kept and given
                                        // display names; records with any other side are dropped.
                                        if (vehicleSmartCabinetInfos.getSide() == 1 || vehicleSmartCabinetInfos.getSide() == 4){
                                            vehicleSmartCabinetInfos.setDoorName(vehicleSmartCabinetInfos.getSide() == 1 ? listRoofSideCabinet[0] : listRoofSideCabinet[1]);
                                            mVehicleList.add(vehicleSmartCabinetInfos);
                                        }
                                    }
                                }
                                if (isFirst){
                                    isFirst = false;
                                    // If every record was filtered out, the dialog opens with an
                                    // empty list and shows its empty state.
                                    showRoofSideDoorViewDialog(activity, mVehicleList);
                                }else if (openRoofSideDoorAdapter != null) {
                                    openRoofSideDoorAdapter.updateData(mVehicleList);
                                }
                            }
                        }
                    } else {
                        sendDoorStateHandler();
                    }
                }, throwable -> {
                    // A failed poll is printed and polled again 5 s later.
                    throwable.printStackTrace();
                    sendDoorStateHandler();
                });
    }

    /**
     * Binds the dialog's close icon and either shows the empty-state layout or builds the adapter
     * and its tap handling for the given list.
     */
    private void initRoofSideDoorView(FragmentActivity activity , View v, ArrayList<VehicleSmartCabinetInfos> vehicleSmartCabinetInfos) {

        ImageView ivClose = v.findViewById(R.ViewIds.iv_close);
        RecyclerView singleDoorRV = v.findViewById(R.ViewIds.single_door_rv);
        LinearLayout llSingleDoorRoot = v.findViewById(R.ViewIds.single_door_ll);
        tvTitle = v.findViewById(R.ViewIds.tv_title);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Polling is stopped before the dialog closes, so no further responses arrive for
                // a dismissed dialog.
                remove();
                bottomDismiss();
            }
        });

        // The empty-state branch returns before any adapter is made, so openRoofSideDoorAdapter
        // keeps its previous value.
        if (vehicleSmartCabinetInfos == null || vehicleSmartCabinetInfos.size() == 0){
            singleDoorRV.setVisibility(View.GONE);
            llSingleDoorRoot.setVisibility(View.VISIBLE);
            return;
        }

        singleDoorRV.setVisibility(View.VISIBLE);
        llSingleDoorRoot.setVisibility(View.GONE);

        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        openRoofSideDoorAdapter = new OpenRoofSideDoorAdapter(vehicleSmartCabinetInfos);

        singleDoorRV.setLayoutManager(layoutManager);
        singleDoorRV.addItemDecoration(new RecyclerViewItemDecoration(48));
        singleDoorRV.setAdapter(openRoofSideDoorAdapter);
        openRoofSideDoorAdapter.setOnItemClickListener(new OpenRoofSideDoorAdapter.OpenRoofSideDoorListener() {
            @Override
            public void openRoofSideDoorClickListener(VehicleSmartCabinetInfos vehicleSmartCabinetInfos, VehicleSmartCabinetInfos sideDoorInfos, int flag) {

                // This closes the list dialog but does not call remove, so polling keeps running
                // and still updates the adapter.
                bottomDismiss();

                // 侧柜门磁铁状态
                if (vehicleSmartCabinetInfos.getSide() == 4 && sideDoorInfos.getMagneticState() == 1){
                    MivabexToastUtils.showShortToast(v.getContext(), "侧门打开时不允许操作，关闭侧门后重试");
                    return;
                }
                // 侧柜门已开启状态
                if (vehicleSmartCabinetInfos.getSide() == 1 && vehicleSmartCabinetInfos.getDoorStatus() == 1){
                    MivabexToastUtils.showShortToast(v.getContext(), "侧柜门已开启");
                    return;
                }

                if (confirmDialog != null && confirmDialog.isShowDialog()){
                    return;
                }
                confirmDialog = new ConfirmDialog();
                String insetTitle = "";
                // Any flag other than 0 is treated as open for the top-door title.
                if (flag == 0){
                    insetTitle = "确定关闭顶门吗？";
                }else {
                    insetTitle = "确定打开顶门吗？";
                }
                // Side-door actions always ask about opening, whatever flag holds.
                confirmDialog.setTitleTips(vehicleSmartCabinetInfos.getSide() == 1 ? "确定开启侧门吗？" : insetTitle);
                confirmDialog.setIConfirmCallBack(new ConfirmDialog.IConfirmCallBack<VehicleSmartCabinetInfos>() {
                    @Override
                    public void result(VehicleSmartCabinetInfos vehicleSmartCabinetInfos) {
                        if (iOpenRoofSideDoorViewCallBack != null){
                            // The flag from the row tap is passed on together with the record the
                            // confirm dialog hands back.
                            iOpenRoofSideDoorViewCallBack.processingControl(vehicleSmartCabinetInfos, flag);
                        }
                        confirmDialog.bottomDismiss();
                    }
                });
                confirmDialog.showConfirmViewDialog(activity, vehicleSmartCabinetInfos);
            }
        });

    }

    /**
     * Each call sets the activity and marks the next non-empty response to reopen the dialog. The
     * thread, handler and first request are created only when no thread exists. So the VIN
     * captured in handleMessage stays the one from the call that created the thread.
     */
    public void init(FragmentActivity activity, String vin) {
        this.activity = activity;
        isFirst = true;
        if (mHandlerThread == null){
            mHandlerThread = new HandlerThread("door_state_thread");
            mHandlerThread.start();
            mHandler = new Handler(mHandlerThread.getLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    if (msg.what == HANDLER_DOOR_STATE) {
                        // getDoorStateList only subscribes on the io scheduler, so this background
                        // thread does not wait for the network call.
                        getDoorStateList(vin);
                    }
                }
            };//指定线程Looper handlerThread.getLooper()
            // The first request goes out right away, and later ones follow 5 s after each
            // response.
            getDoorStateList(vin);
        }
    }

    /**
     * @explain 判断弹框是否在显示
     */
    public boolean isShowDialog() {
        // Reports false once bottomDismiss has cleared the reference.
        if (bottomDialog != null) {
            return bottomDialog.getShowsDialog();
        } else {
            return false;
        }
    }
    /**
     * @explain 发送周期启动定时请求车辆状态
     */
    public void sendDoorStateHandler() {
        if (mHandler != null){
            // Removing pending messages first keeps at most one poll queued. For example, three
            // calls within 5 s leave a single request, 5 s after the last call.
            mHandler.removeMessages(HANDLER_DOOR_STATE);
            mHandler.sendEmptyMessageDelayed(HANDLER_DOOR_STATE, 5000);
        }
    }

    /**
     * Clears the handler before quitting its thread, so responses still arriving find mHandler
     * null and post nothing.
     */
    private void remove() {
        if (mHandler != null){
            mHandler.removeMessages(HANDLER_DOOR_STATE);
            mHandler = null;
        }
        if (mHandlerThread != null){
            mHandlerThread.quit();
            mHandlerThread = null;
        }
    }

    /**
     * @explain 展示弹框
     */
    public void showRoofSideDoorViewDialog(FragmentActivity activity, ArrayList<VehicleSmartCabinetInfos> vehicleSmartCabinetInfos) {
        // Any dialog already showing is dismissed first, so only one list dialog exists at a time.
        bottomDismiss();
        bottomDialog = (BottomDialog) BottomDialog.create(activity.getSupportFragmentManager())
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {
                        initRoofSideDoorView(activity, v, vehicleSmartCabinetInfos);
                    }
                })
                .setCancelListener(new BottomDialog.CancelListener() {
                    @Override
                    public void cancel() {
                        // Cancelling ends polling the same way the close icon does.
                        remove();
                        bottomDismiss();
                    }
                })
                .setLayoutRes(R.layout.open_roof_side_door_view_dialog)
                .setDimAmount(0.9f)
                .setTag("BottomDialog")
                .show();
    }

    public void setIOpenRoofSideDoorViewCallBack(IOpenRoofSideDoorViewCallBack iOpenRoofSideDoorViewCallBack) {
        this.iOpenRoofSideDoorViewCallBack = iOpenRoofSideDoorViewCallBack;
    }

    /**
     * @explain 关闭弹框
     */
    private void bottomDismiss() {
        // Nulling the reference makes repeat calls harmless and makes isShowDialog return false.
        if (bottomDialog != null) {
            bottomDialog.dismiss();
            bottomDialog = null;
        }
    }

    /**
     * @explain 设置弹框标题
     */
    public void setTextViewTitle(String title) {
        // Has effect only after a list dialog has been bound, since tvTitle is set in
        // initRoofSideDoorView.
        if (tvTitle != null) {
            tvTitle.setText(title);
        }
    }


}
