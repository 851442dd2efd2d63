/*
 * Adds a top gap of space px to every list row except the row at adapter position 0.
 */
package net.mivabex.opmsdk.widgets;

import android.graphics.Rect;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表项间距: space px between rows, none above the first.
 */
public class RecyclerViewItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;

    public RecyclerViewItemDecoration(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Only the top edge is set; a view without an adapter position (RecyclerView.NO_POSITION,
        // -1) also gets the gap.
        outRect.top = parent.getChildAdapterPosition(view) == 0 ? 0 : space;
    }
}
