/*
 * Lets a registered listener observe touches on this layout: onTouch fires when a finger goes down
 * and onRelease when it lifts, and then normal dispatch to the layout and its children continues.
 */
package com.fennolix.framelayouts;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class TouchableWrapper extends RelativeLayout {


    public TouchableWrapper(Context context) {
        super(context);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onTouchListener.onTouch();
                break;
            case MotionEvent.ACTION_UP:
                onTouchListener.onRelease();
        }
        // The listener only observes, so the super result still decides whether the event is
        // consumed.
        return super.dispatchTouchEvent(event);
    }


    public void setTouchListener(OnTouchListener listener) {
        this.onTouchListener = listener;
    }

    private OnTouchListener onTouchListener;

    public interface OnTouchListener {
        void onTouch();
        void onRelease();
    }
}
