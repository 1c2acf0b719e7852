package com.mivalio.mapfiles;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.SupportMapFragment;

/**
 * A map fragment that tells its listener when a finger goes down on the map and when the last
 * one comes up, while the map still gets every touch.
 */
public class TouchableMapFragment extends SupportMapFragment {

    /**
     * Null until setTouchListener is called. While null, touches still reach the map but no
     * callback fires.
     */
    private TouchListener touchListener;

    /**
     * Touches of the map.
     */
    public interface TouchListener {
        void onTouch();

        void onRelease();
    }

    public void setTouchListener(TouchListener touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The map's own view goes inside the wrapper, so the wrapper's dispatchTouchEvent sees
        // every touch before the map does.
        TouchableWrapper wrapper = new TouchableWrapper(inflater.getContext());
        wrapper.addView(super.onCreateView(inflater, container, savedInstanceState));
        return wrapper;
    }

    /**
     * Lays over the map's view and watches the touches on their way to it.
     */
    private class TouchableWrapper extends FrameLayout {

        TouchableWrapper(Context context) {
            super(context);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            if (touchListener != null) {
                // getActionMasked sets apart the down and up of extra fingers
                // (ACTION_POINTER_DOWN/UP). Those fire nothing, so onTouch comes from the first
                // finger and onRelease from the last.
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        touchListener.onTouch();
                        break;
                    case MotionEvent.ACTION_UP:
                    // A cancelled gesture also counts as a release, so onTouch is matched by
                    // onRelease even when the gesture is taken away.
                    case MotionEvent.ACTION_CANCEL:
                        touchListener.onRelease();
                        break;
                }
            }
            // The event goes on to the map whatever the listener did, so panning and zooming keep
            // working.
            return super.dispatchTouchEvent(event);
        }
    }
}
