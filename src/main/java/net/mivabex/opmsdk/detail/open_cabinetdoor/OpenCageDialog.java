/*
 * Shows a bottom sheet with open, stop and close buttons for a cage. Each click highlights the
 * chosen button and passes a control code to ICageControlViewCallBack. While no callback is
 * registered, clicks do nothing, not even the highlight. A click leaves the sheet open; the close
 * icon, a cancel or an outside call to bottomDismiss closes it.
 */
package net.mivabex.opmsdk.detail.open_cabinetdoor;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.dialog.BottomDialog;

public class OpenCageDialog {

    private static final String TAG = "OpenCageDialog";

    private BottomDialog bottomDialog;
    private FragmentActivity activity;
    private LinearLayout llCageOpen;
    private LinearLayout llCageStop;
    private LinearLayout llCageClose;
    public ICageControlViewCallBack iCageControlViewCallBack;
    // Selected button: 1 open, 2 stop, 3 close
    private int chooseCurrent;


    /**
     * Public, so a caller can close the sheet. Clearing bottomDialog makes isShowDialog return
     * false.
     */
    public void bottomDismiss() {
        if(this.bottomDialog != null){
            bottomDialog.dismiss();
            this.bottomDialog = null;
        }
    }


    private void initCageControlView(View rootView){

        ImageView ivClose = rootView.findViewById(R.ViewIds.iv_cage_close);
        llCageOpen = rootView.findViewById(R.ViewIds.ll_cage_open);
        llCageStop = rootView.findViewById(R.ViewIds.ll_cage_stop);
        llCageClose = rootView.findViewById(R.ViewIds.ll_cage_close);

        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                bottomDismiss();
            }
        });

        // Button numbers and sent codes differ. Open sets chooseCurrent 1 and sends 2, stop sets 2
        // and sends 0, and close sets 3 and sends 1.
        llCageOpen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                if (null != iCageControlViewCallBack) {
                    chooseCurrent = 1;
                    settingChooseCageControlBg();
                    iCageControlViewCallBack.cageControl(2);
                }
            }
        });
        llCageStop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != iCageControlViewCallBack) {
                    chooseCurrent = 2;
                    settingChooseCageControlBg();
                    iCageControlViewCallBack.cageControl(0);
                }
            }
        });
        llCageClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != iCageControlViewCallBack) {
                    chooseCurrent = 3;
                    settingChooseCageControlBg();
                    iCageControlViewCallBack.cageControl(1);
                }
            }
        });
    }

    /*
     * Highlights the selected button
     * **/
    private void settingChooseCageControlBg(){

        // When chooseCurrent is 1 to 3, exactly one button gets the check background. When it is
        // 0, all three get the open background.
        llCageOpen.setBackgroundResource(chooseCurrent==1?R.drawable.shape_cage_control_check_bg:R.drawable.shape_cage_control_open_bg);
        llCageStop.setBackgroundResource(chooseCurrent==2?R.drawable.shape_cage_control_check_bg:R.drawable.shape_cage_control_open_bg);
        llCageClose.setBackgroundResource(chooseCurrent==3?R.drawable.shape_cage_control_check_bg:R.drawable.shape_cage_control_open_bg);
    }

    /**
     * Stores the activity and replaces any sheet already held before building a new one on the
     * cage_control_dialog layout.
     */
    public void showCageControlViewDialog(FragmentActivity activity) {

        this.activity  = activity;
        bottomDismiss();
        bottomDialog = (BottomDialog) BottomDialog.create(activity.getSupportFragmentManager())
                .setViewListener(new BottomDialog.ViewListener() {
                    @Override
                    public void bindView(View v) {

                        initCageControlView(v);
                    }
                })
                .setCancelListener(new BottomDialog.CancelListener() {
                    @Override
                    public void cancel() {
                        // A sheet closed by back or an outside touch is dropped, so isShowDialog
                        // reports false and the sheet can be opened again.
                        bottomDismiss();
                    }
                })
                .setLayoutRes(R.layout.cage_control_dialog)
                .setDimAmount(0.9f)
                .setTag("BottomDialog")
                .show();
    }

    public void setICageControlViewCallBack(ICageControlViewCallBack cageControlViewCallBack){

        iCageControlViewCallBack = cageControlViewCallBack;
    }
    public boolean isShowDialog() {

        // True only while a sheet is held and reports getShowsDialog.
        return bottomDialog !=null && bottomDialog.getShowsDialog() ;
    }


    public interface ICageControlViewCallBack{

        /**
         * Called on the main thread from the button's click listener, after the highlight has
         * already changed.
         */
        void cageControl(int id);
    }
}
