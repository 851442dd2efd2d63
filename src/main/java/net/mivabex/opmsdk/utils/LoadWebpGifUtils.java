package net.mivabex.opmsdk.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.integration.webp.decoder.WebpDrawable;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

public class LoadWebpGifUtils {

    /**
     * Loads a drawable resource into the view and shows defaultIconID if loading fails.
     */
    public static void loadWebpGif(Context context, int iconID, ImageView imageView, int defaultIconID) {

        Glide.with(context).load(iconID).addListener(new RequestListener<Drawable>() {
            @Override
            public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                imageView.setImageResource(defaultIconID);
                // Returning true marks the failure as handled, so Glide's own failure handling
                // does not replace the fallback with its (empty) error drawable.
                return true;
            }

            @Override
            public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                if (resource instanceof WebpDrawable) {
                    // An animated WebP loops forever instead of using the loop count in the file.
                    ((WebpDrawable) resource).setLoopCount(WebpDrawable.LOOP_FOREVER);
                }
                // Returning false lets Glide place the resource into the view itself.
                return false;
            }
        }).into(imageView);

    }
}
