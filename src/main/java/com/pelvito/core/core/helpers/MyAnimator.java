package com.pelvito.core.core.helpers;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animation that resizes a view's width or height in a straight line, from its layout-param value
 * at construction to a target, setting the param and requesting a layout on every frame.
 */
public class MyAnimator extends Animation {
    private View view;
    private int toDimension;
    private final int fromDimension;
    private Type type;

    public enum Type {
        WIDTH,
        HEIGHT
    }

    public MyAnimator(View view, int toDimension, Type type, long duration) {

        this.view = view;
        // Read once from the layout params, not the measured size, so MATCH_PARENT or WRAP_CONTENT
        // would start from their negative constants.
        this.fromDimension = type == Type.WIDTH ? view.getLayoutParams().width : view.getLayoutParams().height;
        this.toDimension = toDimension;
        this.type = type;

        this.setDuration(duration);
    }

    @Override
    public void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Linear step truncated toward zero: from 100 to 300 at time 0.25 gives 100 + (int)50.0 =
        // 150.
        int dimension = fromDimension + (int) ((toDimension - fromDimension) * interpolatedTime);
        switch (type){
            case WIDTH:
                view.getLayoutParams().width = dimension;
                break;
            case HEIGHT:
                view.getLayoutParams().height = dimension;
                break;
        }
        view.requestLayout();
    }
}
