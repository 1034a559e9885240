/*
 * A frame view that inflates the edge screen layout as its only child. It passes each key-down
 * event it dispatches to the callback registered through setKeyEventCallbackListener, then
 * continues normal dispatch.
 */
package com.app.skillist.gesturebar.etc;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.app.skillist.gesturebar.R;

public class EdgeScreenView extends FrameLayout {

    public interface EdgeKeyEventCallback {
        void onKeyEvent(KeyEvent keyEvent);
    }

    private EdgeKeyEventCallback keyEventCallback;

    public EdgeScreenView(Context context) {
        super(context);
        inflateLayout(context);
    }

    void inflateLayout(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating against this view with attachToRoot false gives the child FrameLayout layout
        // params, and addView then attaches it.
        addView(inflater.inflate(R.layout.view_edge_screen, this, false));
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if(event.getAction() == KeyEvent.ACTION_DOWN){
            // The callback is called unconditionally, so it must be registered before the view
            // receives any key-down.
            keyEventCallback.onKeyEvent(event);
        }
        // Other actions, such as key-up, skip the callback, and the result from super alone
        // decides whether the event counts as handled.
        return super.dispatchKeyEvent(event);
    }

    public void setKeyEventCallbackListener(EdgeKeyEventCallback keyEventCallback){
        this.keyEventCallback = keyEventCallback;
    }
}
