/*
 * A ColorPanelView whose measured size is forced into a square, using the smaller of the width and
 * height the parent offers.
 */
package com.app.skillist.gesturebar.etc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jaredrummler.android.colorpicker.ColorPanelView;

public class SquareColorPanelView extends ColorPanelView {
    public SquareColorPanelView(Context context) {
        super(context);
    }

    public SquareColorPanelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareColorPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super measures the panel first, and that result is then overwritten; for example, specs
        // of 300 by 200 give 200 by 200. The spec sizes are used whatever their mode.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int size = Math.min(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(size, size);
    }
}
