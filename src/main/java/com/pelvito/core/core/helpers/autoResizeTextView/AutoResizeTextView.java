package com.pelvito.core.core.helpers.autoResizeTextView;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that shrinks its text size until the text fits its width, its height and its maximum
 * number of lines.
 */
public class AutoResizeTextView extends TextView {

    /**
     * Observer of a change of text size made by resizeText. Sizes are in pixels
     * (TypedValue.COMPLEX_UNIT_PX).
     */
    public interface OnTextResizeListener {
        void onTextResize(TextView textView, int unit, float oldSize, float newSize);
    }

    // Smallest size in pixels that resizeText goes down to.
    private static final float MIN_TEXT_SIZE = 8;

    private OnTextResizeListener resizeListener;
    private boolean updateSizeFontWhenLayoutChanged;

    public AutoResizeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnTextResizeListener listener) {
        resizeListener = listener;
    }

    /**
     * When true, every change of the view's layout resizes the text again.
     */
    public void setUpdateSizeFontWhenLayoutChanged(boolean update) {
        updateSizeFontWhenLayoutChanged = update;
    }

    public int getNumMaxLines() {
        return getMaxLines();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (changed && updateSizeFontWhenLayoutChanged) {
            resizeText();
        }
    }

    /**
     * Lowers the text size one pixel at a time until the text fits. A view not laid out yet, or
     * with no text, is left as it is.
     */
    public void resizeText() {
        int width = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        CharSequence text = getText();
        if (width <= 0 || height <= 0 || text == null || text.length() == 0) {
            return;
        }
        float oldSize = getTextSize();
        float size = oldSize;
        TextPaint paint = new TextPaint(getPaint());
        while (size > MIN_TEXT_SIZE && !fits(text, paint, size, width, height)) {
            size--;
        }
        if (size != oldSize) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
            if (resizeListener != null) {
                resizeListener.onTextResize(this, TypedValue.COMPLEX_UNIT_PX, oldSize, size);
            }
        }
    }

    private boolean fits(CharSequence text, TextPaint paint, float size, int width, int height) {
        paint.setTextSize(size);
        StaticLayout layout = new StaticLayout(text, paint, width, Layout.Alignment.ALIGN_NORMAL,
                getLineSpacingMultiplier(), getLineSpacingExtra(), true);
        return layout.getHeight() <= height && layout.getLineCount() <= getMaxLines();
    }
}
