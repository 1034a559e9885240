package com.app.skillist.gesturebar.etc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.jaredrummler.android.colorpicker.ColorPanelView;

public class SquareColorPanelView extends ColorPanelView {
    public SquareColorPanelView(Context paramContext) {
        super(paramContext);
    }

    public SquareColorPanelView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
    }

    public SquareColorPanelView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);
    }

    @Override
    protected void onMeasure(int paramInt1, int paramInt2) {
        super.onMeasure(paramInt1, paramInt2);
        int i = Math.min(View.MeasureSpec.getSize(paramInt1), View.MeasureSpec.getSize(paramInt2));
        setMeasuredDimension(i, i);
    }
}
