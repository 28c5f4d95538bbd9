package com.selmetra.kumpulanlagunickyastriaterbaik;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewTreeObserver;

import java.lang.ref.WeakReference;

/**
 * GridLayoutManager which can adjust on the fly the amount of grid columns
 * according to the ratio between their width and standard cell size.
 */
public class ColumnGridLayoutManager extends GridLayoutManager {

    /**
     * Last count applied through setSpanCount, and the base for each recalculation.
     */
    protected int spanCount;

    protected WeakReference<RecyclerView> recyclerViewRef =
                new WeakReference<>(null);

    /**
     * @see GridLayoutManager#GridLayoutManager(Context, int)
     */
    public ColumnGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    /**
     * Custom method for getting the right amount of columns for this grid.
     * By default, the method simply returns the provided column count parameter;
     * on devices where a standard cell size applies, the column count whose
     * cell width is closest to that size is returned.
     *
     * @param colCount
     *          The column count to be adjusted.
     * @return
     *          An adjusted column count, according to cell size.
     */
    protected final int calculateSpanCount(int colCount) {

        // Result is never below colCount and at most colCount + 8. Without a view or with a zero
        // width it is colCount unchanged.
        int adjColCount = colCount;
        RecyclerView rv = recyclerViewRef.get();
        if (rv == null) {
            return adjColCount;
        }

        /**
         * If the recyclerView has no width, it will probably
         * be created within a fragment.
         * In such a case, calculate the amount of columns
         * as soon as the global layout has ended and reset
         * the span count.
         *
         * @see ColumnLayoutListener
         */
        if (rv.getWidth() == 0) {
            // The count is recomputed once layout gives the view a width.
            rv.getViewTreeObserver().addOnGlobalLayoutListener(
                        new ColumnLayoutListener(rv));
            return adjColCount;
        }


        Context ctx = rv.getContext();

        if (DeviceInfo.isLargeScreen(ctx)) {

            int rvWidth = rv.getWidth();
            // Target cell width: the screen split into colCount columns. colCount must be positive
            // or this division throws.
            int dim = DeviceInfo.getScreenWidth(ctx) / adjColCount;

            int prevDiff = Integer.MAX_VALUE;
            int minDiff = Integer.MAX_VALUE;

            // Tries colCount to colCount + 8 columns, keeping the closest cell width and stopping
            // once the gap grows. E.g. screen 1200, colCount 2 gives dim 600; rvWidth 1200 gives
            // gaps 0 for 2 and 200 for 3, so 2 is kept.
            for (int i = 0; i < 9; i++) {

                int currColCount = colCount + i;
                int nextDim = rvWidth / currColCount;

                int currDiff = Math.abs(nextDim - dim);

                if (currDiff < minDiff) {
                    adjColCount = currColCount;
                    minDiff = currDiff;
                } else if (currDiff > prevDiff){
                    break;
                }

                prevDiff = currDiff;
            }

        }

        return adjColCount;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        // Set before calculating; with an empty reference the count would come back unchanged.
        this.recyclerViewRef = new WeakReference<>(view);
        setSpanCount(calculateSpanCount(spanCount));
    }

    @Override
    public void onDetachedFromWindow(RecyclerView view, RecyclerView.Recycler recycler) {
        super.onDetachedFromWindow(view, recycler);
        // Once detached, recalculation returns its input unchanged.
        this.recyclerViewRef = new WeakReference<>(null);
    }

    @Override
    public void setSpanCount(int spanCount) {

        super.setSpanCount(spanCount);
        // Keeps the field equal to the count actually applied.
        this.spanCount = spanCount;
    }

    /**
     *
     * This implementation of a global layout listener perform the following tasks:
     *  1. removes itself from the {@link ViewTreeObserver} notifications;
     *  2. resets the span count.
     *
     * The first point is necessary to ensure that this instance is executed only
     * once: since the span count is recalculated from inside it, it is necessary
     * to avoid unpleasant animations, which are caused by the continuous
     * post of layout updates.
     */
    protected final class ColumnLayoutListener
            implements ViewTreeObserver.OnGlobalLayoutListener {

        private RecyclerView recyclerView;

        public ColumnLayoutListener(RecyclerView rv) {
            this.recyclerView = rv;
        }


        @SuppressWarnings("deprecation")
        @Override
        public final void onGlobalLayout() {

            View v = this.recyclerView;

            // removeGlobalOnLayoutListener is the pre-JELLY_BEAN name of the same call.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                v.getViewTreeObserver().
                        removeGlobalOnLayoutListener(this);
            } else {
                v.getViewTreeObserver().
                        removeOnGlobalLayoutListener(this);
            }

            GridLayoutManager glm =
                        (GridLayoutManager) this.recyclerView.getLayoutManager();
            // The cast requires the view to still use a GridLayoutManager at this point.
            glm.setSpanCount(calculateSpanCount(spanCount));
        }
    }
}
