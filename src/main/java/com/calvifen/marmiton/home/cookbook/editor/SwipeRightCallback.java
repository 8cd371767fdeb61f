/*
 * Draws an orange strip with an icon behind a cookbook editor row while it is dragged to the left,
 * and reports a finished swipe to a SwipeCallback with the row's adapter position. ItemTouchHelper
 * calls getSwipeDirs to decide whether a row may swipe, onChildDraw on every frame of the drag,
 * and onSwiped once the swipe completes. The background, icon and margin are loaded lazily on the
 * first drawn frame, from the application context kept by the constructor.
 */
package com.calvifen.marmiton.home.cookbook.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.calvifen.marmiton.base.R;

public class SwipeRightCallback extends ItemTouchHelper.SimpleCallback {
    private final RecyclerView recyclerView;
    private final SwipeCallback callback;

    /**
     * Filled by init on the first onChildDraw; initiated records that loading succeeded so later
     * frames skip the resource lookups.
     */
    Drawable xMark;
    int xMarkMargin;
    boolean initiated;
    Drawable background;

    private Context context;

    public SwipeRightCallback(Context context, RecyclerView recyclerView, SwipeCallback callback) {
        // Drag flags of 0 disable reordering, and LEFT is the only swipe direction, so dX in
        // onChildDraw is zero or negative.
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        this.callback = callback;
        if (context != null) {
            // Only the application context is stored, so the callback holds no reference to the
            // context passed in.
            this.context = context.getApplicationContext();
        }
    }

    private void init() {
        if (context != null) {
            background = new ColorDrawable(ContextCompat.getColor(context, R.color.orange_middle));
            xMark = ContextCompat.getDrawable(context, R.drawable.vd_dra_ic_sheet_editcontent_white);
            xMarkMargin = (int) context.getResources().getDimension(R.dimen.space_16dp);
            // Set only when a context exists; without one nothing is loaded and initiated stays
            // false.
            initiated = true;
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        return false;
    }

    @Override
    public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // Returning 0 makes system category rows unswipeable; every other row falls back to the
        // LEFT direction given to the constructor.
        if (viewHolder instanceof CookbookEditorAdapter.CategorySystemViewHolder) {
            return 0;
        }
        return super.getSwipeDirs(recyclerView, viewHolder);
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {
        int position = viewHolder.getAdapterPosition();
        // The position may be -1 (RecyclerView.NO_POSITION) if the row was unbound during the
        // swipe; it is passed on unchanged.
        callback.onRightSwipe(this, position);
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, float dX, float dY, int actionState, boolean isCurrentlyActive) {
        View itemView = viewHolder.itemView;

        // A row no longer bound to adapter data gets no background, no icon and no default drawing
        // either.
        if (viewHolder.getAdapterPosition() == -1) {
            return;
        }

        if (!initiated) {
            init();
        }

        // draw and display background without move
        background.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        // For a left swipe dX is negative, so the bounds above run from right + dX to right: on a
        // row ending at 1080 with dX = -120 they cover 960 to 1080, widening as the drag goes on.
        background.draw(c);

        // calculate some positions to draw icon
        int itemHeight = itemView.getBottom() - itemView.getTop();
        int intrinsicWidth = xMark.getIntrinsicWidth();
        int intrinsicHeight = xMark.getIntrinsicHeight();
        // The icon is pinned to the right edge inset by xMarkMargin and centred vertically: for a
        // 200px row and a 48px icon, xMarkTop is top + 76. It ignores dX, so it stays in place
        // while the row slides off it.
        int xMarkLeft = itemView.getRight() - xMarkMargin - intrinsicWidth;
        int xMarkRight = itemView.getRight() - xMarkMargin;
        int xMarkTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
        int xMarkBottom = xMarkTop + intrinsicHeight;

        // draw and display icon over the background without move
        xMark.setBounds(xMarkLeft, xMarkTop, xMarkRight, xMarkBottom);
        xMark.draw(c);

        // then let the default implementation handle the item itself
        super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }

    public interface SwipeCallback {
        /**
         * Receives this callback and the swiped row's adapter position.
         */
        void onRightSwipe(SwipeRightCallback callback, int position);
    }
}
