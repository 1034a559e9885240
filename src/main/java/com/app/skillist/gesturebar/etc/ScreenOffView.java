/*
 * A frame view that holds the screen-off layout. Each key-down it dispatches goes first to the
 * callback set by setLockKeyEventCallbackListener and then on to normal FrameLayout dispatch.
 */
package com.app.skillist.gesturebar.etc;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.app.skillist.gesturebar.R;

public class ScreenOffView extends FrameLayout {

    public interface ScreenOffKeyEventCallback {
        void onKeyEvent(KeyEvent keyEvent);
    }

    private ScreenOffKeyEventCallback keyEventCallback;

    public ScreenOffView(Context context) {
        super(context);
        inflateLayout(context);
    }

    void inflateLayout(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with this view as the parent but is not attached, so it gets
        // FrameLayout params before addView attaches it.
        addView(inflater.inflate(R.layout.view_screen_off, this, false));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            // The callback is called unconditionally, so setLockKeyEventCallbackListener must run
            // before the view can receive a key-down.
            keyEventCallback.onKeyEvent(event);
        }
        // The callback only observes the event; super still decides whether it is consumed, and
        // actions other than key-down reach only super.
        return super.dispatchKeyEvent(event);
    }

    public void setLockKeyEventCallbackListener(ScreenOffKeyEventCallback lockKeyEventCallback){
        this.keyEventCallback = lockKeyEventCallback;
    }
}
