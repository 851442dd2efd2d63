package net.mivabex.opmsdk.scan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.huawei.hms.hmsscankit.OnResultCallback;
import com.huawei.hms.hmsscankit.RemoteView;
import com.huawei.hms.ml.scan.HmsScan;

import net.mivabex.opmsdk.R;

/**
 * Full-screen scanner that returns the first decoded code to the caller through setResult.
 */
public class ScanMivabexActivity extends Activity {

    private RemoteView remoteView;

    private FrameLayout frameLayout;

    private ImageView flushBtn;

    private ImageView imgBtn;

    private static final String TAG = "ScanKitActivity";

    private ImageView backBtn;

    /**
     * Set the display size of the scanning frame. The unit is dp.
     */
    public final int SCAN_FRAME_SIZE = 240;

    /**
     * Result returned by the scanning function when you use the customized view.
     */
    public static final String SCAN_RESULT = "scanResult";

    /**
     * Screen height.
     */
    public int mScreenHeight;

    /**
     * Screen width.
     */
    public int mScreenWidth;

    /**
     * Request code for picking a photo; onActivityResult only forwards to super.
     */
    public static final int REQUEST_CODE_PHOTO = 0X1113;

    private void setBackOperation() {
        backBtn = findViewById(R.ViewIds.ask_back);
        backBtn.setOnClickListener(view -> {
            finish();
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView, or the window feature cannot be applied.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_scan_kit);

        frameLayout = findViewById(R.ViewIds.rim);

        // Converts the 240 dp frame size to pixels; at density 3.0 the frame is 720 px square.
        float density = getResources().getDisplayMetrics().density;

        mScreenWidth = getResources().getDisplayMetrics().widthPixels;
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;

        // Set the scanning area.
        Rect rect = new Rect();
        // Centres the frame: on a 1080 px wide screen at density 3.0, left is 540 - 360 = 180 and
        // right is 900.
        rect.left = mScreenWidth / 2 - (int) (SCAN_FRAME_SIZE * density) / 2;
        rect.right = mScreenWidth / 2 + (int) (SCAN_FRAME_SIZE * density) / 2;
        rect.top = mScreenHeight / 2 - (int) (SCAN_FRAME_SIZE * density) / 2;
        rect.bottom = mScreenHeight / 2 + (int) (SCAN_FRAME_SIZE * density) / 2;

        /*
         * Initialize the RemoteView instance, and set callback for the scanning result.
         */
        remoteView = new RemoteView.Builder().setContext(this).setBoundingBox(rect).setFormat(0).build();

        // When the scanning function is called, this API is used to return the scanning result to the callback.
        remoteView.setOnResultCallback(new OnResultCallback() {
            @Override
            public void onResult(HmsScan[] result) {
                // Display the scanning result when decoding is not null.
                if (result != null && result.length > 0 && result[0] != null && !TextUtils.isEmpty(result[0].getOriginalValue())) {
                    Intent intent = new Intent();
                    // The whole HmsScan object is put under SCAN_RESULT, so callers read it as a
                    // parcelable, not as a string.
                    intent.putExtra(SCAN_RESULT, result[0]);
                    setResult(RESULT_OK, intent);
                    ScanMivabexActivity.this.finish();
                }
            }
        });

        // Call the lifecycle management method of the remoteView.
        remoteView.onCreate(savedInstanceState);

        // Add the customized view to the activity.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Added after the callback is set, so the first decoded frame already has a receiver.
        frameLayout.addView(remoteView, params);

        setBackOperation();
    }

    /*
     * On destroy.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Call the lifecycle management method of the remoteView.
        remoteView.onDestroy();
    }

    /*
     * On pause.
     */
    @Override
    public void onPause() {
        super.onPause();
        // Call the lifecycle management method of the remoteView.
        remoteView.onPause();
    }

    /*
     * On resume.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Call the lifecycle management method of the remoteView.
        remoteView.onResume();
    }

    /*
     * On start.
     */
    @Override
    public void onStart() {
        super.onStart();
        // Call the lifecycle management method of the remoteView.
        remoteView.onStart();
    }

    /*
     * On stop.
     */
    @Override
    public void onStop() {
        super.onStop();
        // Call the lifecycle management method of the remoteView.
        remoteView.onStop();
    }
}
