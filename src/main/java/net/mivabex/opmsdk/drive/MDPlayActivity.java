/*
 * Hosts the drive view for one vehicle in landscape and adds takeover events around its lifetime.
 * initParam reads the intent extras and builds NewDriveView when mdPV is 1 or more, otherwise
 * BleDriveView, then adds it to the root layout. Pause, resume and destroy are forwarded to that
 * view, and its MyListener close callback finishes the activity. Takeover request and success
 * events are added from initData and initViewObservable, the exit request from onStop, and exit
 * success from onDestroy.
 */
package net.mivabex.opmsdk.drive;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.mivabex.md.ui.BaseDriveView;
import com.mivabex.md.ui.BleDriveView;
import com.mivabex.md.ui.MyListener;
import com.mivabex.md.ui.NewDriveView;
import com.mivabex.md.util.LogNUtils;

import net.mivabex.opmsdk.R;
import net.mivabex.opmsdk.base.BaseActivity;
import net.mivabex.opmsdk.base.Domain;
import net.mivabex.opmsdk.models.MDEvent;
import net.mivabex.opmsdk.utils.MDEventUtils;
import net.mivabex.opmsdk.utils.PreferenceData;

public class MDPlayActivity extends BaseActivity implements MyListener {
    private final static String TAG = "MPlayActivity";
    /**
     * Vehicle identifier from the "vin" extra; it tags every takeover event and is passed to the
     * drive view.
     */
    private String mVin;

    /**
     * Built in initParam; the null checks in the lifecycle methods cover callbacks that run before
     * it exists.
     */
    private BaseDriveView mDriveView;

    private int mUserId;

    @Override
    public int getContentLayoutId(Bundle savedInstanceState) {
        return R.layout.activity_md_play;
    }

    @Override
    public void initParam(Bundle savedInstanceState) {
        super.initParam(savedInstanceState);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        mVin = getIntent().getStringExtra("vin");
        // When the extra is absent this defaults to 0, which selects BleDriveView;
        // MdTransparentViewActivity passes 1, which selects NewDriveView.
        int mdPV = getIntent().getIntExtra("mdPV", 0);
        // Defaults to true when absent, and is handed to the view through aebCanClose before the
        // view is attached.
        boolean canCloseAeb= getIntent().getBooleanExtra("canCloseAeb", true);
        mUserId =   PreferenceData.getInstance().getUserId();
        LogNUtils.i(TAG, "initParam userId: "+mUserId+" from: com.example.hostapp" + " , mdPV:"+mdPV);

        FrameLayout mainLayout = findViewById(R.ViewIds.amp_root_layout);

        if (mdPV >= 1) {
            mDriveView = new NewDriveView(this, mVin, false, Domain.environment, this);
        } else {
            mDriveView = new BleDriveView(this, mVin, false, Domain.environment, this);
        }
        mDriveView.aebCanClose(canCloseAeb);
        mainLayout.addView(mDriveView);
    }

    @Override
    public void refreshPage() {

    }

    @Override
    public void initData() {
        super.initData();
        MDEventUtils.addNewEvent(mVin, MDEvent.EventType.REQUEST_TAKEOVER);
    }

    @Override
    public void initViewObservable() {
        super.initViewObservable();
        MDEventUtils.addNewEvent(mVin, MDEvent.EventType.SUCCESS_TAKEOVER);
    }

    @Override
    public void onClose() {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The exit event is logged before the view is torn down. mDriveView stays null if
        // initParam never reached its construction.
        MDEventUtils.addNewEvent(mVin, MDEvent.EventType.SUCCESS_EXIT_TAKEOVER);
        if (mDriveView != null) {
            mDriveView.onDestroy();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // This runs on every stop, including when the screen only goes to the background, so the
        // exit request can be added more than once per session.
        MDEventUtils.addNewEvent(mVin, MDEvent.EventType.REQUEST_EXIT_TAKEOVER);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mDriveView != null) {
            mDriveView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mDriveView != null) {
            mDriveView.onResume();
        }
    }
}
