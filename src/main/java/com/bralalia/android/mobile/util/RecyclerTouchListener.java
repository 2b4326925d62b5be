/*
 * Turns single taps on RecyclerView rows into item clicks that carry the adapter position. Each
 * event passes through onInterceptTouchEvent to a GestureDetector that reports true only on a
 * single tap-up; the row under that event then goes to the OnItemClickListener.
 */
package com.bralalia.android.mobile.util;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener itemClickListener;
    GestureDetector gestureDetector;

    public RecyclerTouchListener(Context context, final RecyclerView recyclerView, OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;

        // Only onSingleTapUp returns true, so drags, flings and long presses never count as
        // clicks.
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent motionEvent) {
                return true;
            }
        });
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        // do nothing
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        View child = recyclerView.findChildViewUnder(motionEvent.getX(), motionEvent.getY());

        // Because of the short-circuit order, the detector only sees events that fall on a row
        // while a listener is set.
        if (child != null && itemClickListener != null && gestureDetector.onTouchEvent(motionEvent)) {
            itemClickListener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
        }

        // Returning false never claims the gesture, so scrolling and the rows' own touch handling
        // go on unchanged.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView recyclerView, MotionEvent motionEvent) {
        // do nothing
    }

    public static interface OnItemClickListener {
        void onItemClick(View view, int position);
    }
}
