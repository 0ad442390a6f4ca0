/*
 * Provides a RecyclerView divider decoration that paints the theme's list divider, or a drawable
 * passed to setDrawable, along the edge of each child. onDraw first checks for a layout manager
 * and a divider, then calls drawVertical or drawHorizontal based on the orientation given at
 * construction. Both paths clip to the padding when the list clips to padding. Both also place the
 * divider inside each child's decorated bounds, shifted by the child's translation.
 */
package com.garnevan.aicamera.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.RecyclerView;

public class DisPlayUtils {

    public static class SpacesItemDecoration extends DividerItemDecoration {

        /**
         * Only the listDivider theme attribute is read, at index 0.
         */
        private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

        private Drawable mDivider;
        private int mOrientation;
        /**
         * Reused for every child, so drawing a frame allocates no new Rect.
         */
        private final Rect mBounds = new Rect();

        /**
         * Default divider will be used
         */
        public SpacesItemDecoration(Context context, int orientation) {
            super(context, orientation);
            mOrientation = orientation;
            final TypedArray a = context.obtainStyledAttributes(ATTRS);
            mDivider = a.getDrawable(0);
            a.recycle();
            // A missing divider is only logged; onDraw then draws nothing until setDrawable
            // supplies one.
            if (mDivider == null) {
                Log.w("DisPlayUtils", "@android:attr/listDivider was not set in the theme used for this "
                        + "DividerItemDecoration. Please set that attribute all call setDrawable()");
            }
        }

        @Override
        public void setDrawable(Drawable drawable) {
            super.setDrawable(drawable);
            // The field is updated as well because this class draws with its own field rather than
            // the parent's.
            mDivider = drawable;
        }

        @Override
        public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
            if (parent.getLayoutManager() == null || mDivider == null) {
                return;
            }
            // Any orientation other than VERTICAL is drawn as horizontal.
            if (mOrientation == DividerItemDecoration.VERTICAL) {
                drawVertical(c, parent);
            } else {
                drawHorizontal(c, parent);
            }

        }

        private void drawVertical(Canvas canvas, RecyclerView parent) {
            // save and restore keep the padding clip from affecting later drawing on the same
            // canvas.
            canvas.save();
            final int left;
            final int right;
            if (parent.getClipToPadding()) {
                left = parent.getPaddingLeft();
                right = parent.getWidth() - parent.getPaddingRight();
                canvas.clipRect(left, parent.getPaddingTop(), right,
                        parent.getHeight() - parent.getPaddingBottom());
            } else {
                left = 0;
                right = parent.getWidth();
            }

            final int childCount = parent.getChildCount();
            // The loop stops before the last child, so no divider is drawn under the final visible
            // item.
            for (int i = 0; i < childCount - 1; i++) {
                final View child = parent.getChildAt(i);
                parent.getDecoratedBoundsWithMargins(child, mBounds);
                final int bottom = mBounds.bottom + Math.round(child.getTranslationY());
                // The divider fills the bottom of the child's decorated bounds instead of the
                // space below it. For example, bottom 200 and an intrinsic height of 2 give a band
                // from 198 to 200.
                final int top = bottom - mDivider.getIntrinsicHeight();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            canvas.restore();
        }

        private void drawHorizontal(Canvas canvas, RecyclerView parent) {
            canvas.save();
            final int top;
            final int bottom;
            if (parent.getClipToPadding()) {
                top = parent.getPaddingTop();
                bottom = parent.getHeight() - parent.getPaddingBottom();
                canvas.clipRect(parent.getPaddingLeft(), top,
                        parent.getWidth() - parent.getPaddingRight(), bottom);
            } else {
                top = 0;
                bottom = parent.getHeight();
            }
            final int childCount = parent.getChildCount();
            // Unlike the vertical case, every child gets a divider on its right edge, including
            // the last one.
            for (int i = 0; i < childCount; i++) {
                final View child = parent.getChildAt(i);
                parent.getLayoutManager().getDecoratedBoundsWithMargins(child, mBounds);
                final int right = mBounds.right + Math.round(child.getTranslationX());
                final int left = right - mDivider.getIntrinsicWidth();
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(canvas);
            }
            canvas.restore();
        }
    }
}
