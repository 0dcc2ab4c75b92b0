/*
 * Guesses soft keyboard visibility from the layout's own size changes, assuming the window resizes
 * for the keyboard. A height change with unchanged width is read as the keyboard: shrinking means
 * shown, growing means hidden. The listener gets one of the two state constants each time such a
 * change happens.
 */
package com.ixmevel.ui.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * Root layout that tells its listener when the soft keyboard shows (-3) or hides (-2), judged from
 * its height shrinking or growing back at the same width.
 */
public class KeyboardListenRelativeLayout extends RelativeLayout {
    public static final int KEYBOARD_STATE_HIDE = -2;
    public static final int KEYBOARD_STATE_SHOW = -3;

    private IOnKeyboardStateChangedListener onKeyboardStateChangedListener;

    public KeyboardListenRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardListenRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnKeyboardStateChangedListener(IOnKeyboardStateChangedListener listener) {
        this.onKeyboardStateChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // oldh 0 is the first layout, and a width change is taken as a rotation or resize, not the
        // keyboard; with either, or no height change, nothing is reported.
        if (onKeyboardStateChangedListener == null || oldh == 0 || w != oldw || h == oldh) {
            return;
        }
        // Any height loss counts, so a layout that shrinks for another reason is also reported as
        // the keyboard showing.
        onKeyboardStateChangedListener.onKeyboardStateChanged(h < oldh ? KEYBOARD_STATE_SHOW : KEYBOARD_STATE_HIDE);
    }

    public interface IOnKeyboardStateChangedListener {
        void onKeyboardStateChanged(int state);
    }
}
