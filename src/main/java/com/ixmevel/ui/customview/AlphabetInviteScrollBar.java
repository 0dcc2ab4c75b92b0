/*
 * Draws the letters A to Z in equal horizontal bands down the view. A touch's vertical position
 * picks the letter under the finger, and that letter goes to the listener and into the optional
 * notice TextView. The bar tints its background while touched; lifting or cancelling clears the
 * tint and hides the notice. The listener and TextView are both optional and are set by the caller
 * after construction.
 */
package com.ixmevel.ui.customview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Vertical A-Z bar. Touching or sliding over a letter reports it to the listener and shows it in
 * the notice TextView until the finger lifts.
 */
public class AlphabetInviteScrollBar extends View {
    private static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnTouchBarListener onTouchBarListener;
    private TextView textView;

    public AlphabetInviteScrollBar(Context context) {
        super(context);
    }

    public AlphabetInviteScrollBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlphabetInviteScrollBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setOnTouchBarListener(OnTouchBarListener listener) {
        this.onTouchBarListener = listener;
    }

    public void setTextView(TextView textView) {
        this.textView = textView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Each letter gets one 26th of the height; an 520 px tall bar gives 20 px cells.
        float cell = (float) getHeight() / LETTERS.length;
        paint.setColor(Color.parseColor("#424242"));
        paint.setTextAlign(Paint.Align.CENTER);
        // The text is 70% of the smaller of cell height and view width, so letters fit narrow bars
        // as well as short ones.
        paint.setTextSize(Math.min(cell, getWidth()) * 0.7f);
        for (int i = 0; i < LETTERS.length; i++) {
            // Centred horizontally; the baseline sits half the text size below the cell centre,
            // placing the glyph roughly in the middle of its band.
            canvas.drawText(LETTERS[i], getWidth() / 2f, cell * i + (cell + paint.getTextSize()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        // Up and cancel only reset the look; no letter is reported for them.
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            setBackgroundColor(Color.TRANSPARENT);
            if (textView != null) {
                textView.setVisibility(View.INVISIBLE);
            }
            return true;
        }
        // Maps y to a band: with height 520, y 130 gives 130/520*26 = 6.5, truncated to 6, which
        // is "G".
        int index = (int) (event.getY() / getHeight() * LETTERS.length);
        // A finger dragged above or below the bar gives an index outside 0..25, so it is clamped
        // to "A" or "Z".
        index = Math.max(0, Math.min(LETTERS.length - 1, index));
        setBackgroundColor(0x33000000);
        if (textView != null) {
            textView.setText(LETTERS[index]);
            textView.setVisibility(View.VISIBLE);
        }
        // Every down and move event is reported, so the listener can get the same letter many
        // times while the finger stays in one band.
        if (onTouchBarListener != null) {
            onTouchBarListener.onTouch(LETTERS[index]);
        }
        // Consuming the down event is what makes the view receive the following move and up
        // events.
        return true;
    }

    public interface OnTouchBarListener {
        void onTouch(String letter);
    }
}
