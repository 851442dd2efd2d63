/* Stand-in for the Huawei scan kit (not served; the camera is a device). Its camera reads one frame
 * from the image file named by the system property CAMERA_IMAGE while the view is resumed, decodes
 * the QR codes in it with zxing and reports them to the callback on the main thread. */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.huawei.hms.ml.scan.HmsScan;

import java.io.FileInputStream;
import java.io.IOException;

public class RemoteView extends FrameLayout {
    public static final String CAMERA_IMAGE = "scankit.camera.image";
    private OnResultCallback callback;
    private boolean resumed;

    private RemoteView(Context context) {
        super(context);
    }

    public static class Builder {
        private Activity activity;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * The box is ignored here; in the Huawei scan kit it limits the scanned area.
         */
        public Builder setBoundingBox(Rect rect) {
            return this;
        }

        /**
         * Formats are ignored; only QR codes are decoded, whatever is asked.
         */
        public Builder setFormat(int format, int... formats) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(activity);
        }
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
        post(this::captureFrame);
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
        callback = null;
    }

    private void captureFrame() {
        String path = System.getProperty(CAMERA_IMAGE);
        Bitmap frame = null;
        if (path != null) {
            try (FileInputStream in = new FileInputStream(path)) {
                frame = BitmapFactory.decodeStream(in);
            } catch (IOException e) {
                return;
            }
        }
        if (!resumed || callback == null || frame == null) return;
        int[] pixels = new int[frame.getWidth() * frame.getHeight()];
        frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
        try {
            Result[] found = new QRCodeMultiReader().decodeMultiple(new BinaryBitmap(new HybridBinarizer(
                    new RGBLuminanceSource(frame.getWidth(), frame.getHeight(), pixels))));
            HmsScan[] scans = new HmsScan[found.length];
            for (int i = 0; i < found.length; i++) scans[i] = new HmsScan(found[i].getText());
            callback.onResult(scans);
        } catch (NotFoundException e) {
            // no code in sight: the camera keeps looking at nothing new
        }
    }
}
