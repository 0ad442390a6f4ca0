/*
 * Builds a FrameLayout with a value label at the top and a 0..100 SeekBar below it, and shifts the
 * label along x so that it stays centred over the thumb. The inner SeekBar's listener refreshes
 * the label on each progress change and passes all three callbacks on to the listener set through
 * setOnSeekBarChangeListener, when one is set. The position depends on sizes that exist only after
 * layout, so onLayout refreshes the label as well.
 */
package com.garnevan.aicamera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * SeekBar (0..100) with its current value shown in a label that follows the thumb.
 */
public class SeekBarIndicated extends FrameLayout {
    private final SeekBar seekBar;
    private final TextView indicator;
    private SeekBar.OnSeekBarChangeListener listener;

    public SeekBarIndicated(Context context) {
        this(context, null);
    }

    public SeekBarIndicated(Context context, AttributeSet attrs) {
        super(context, attrs);
        indicator = new TextView(context);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
        seekBar = new SeekBar(context);
        seekBar.setMax(100);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
        // The 20 dp top margin leaves room for the label above the bar.
        params.topMargin = (int) (20 * getResources().getDisplayMetrics().density);
        addView(seekBar, params);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The label is refreshed before the outer listener runs, so it already shows the
                // new value.
                updateIndicator();
                if (listener != null) {
                    listener.onProgressChanged(bar, progress, fromUser);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStartTrackingTouch(bar);
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) {
                    listener.onStopTrackingTouch(bar);
                }
            }
        });
        // During construction the widths are still 0, so this sets the text, and the position
        // becomes right only when onLayout calls it again.
        updateIndicator();
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        this.listener = listener;
    }

    public void setValue(int value) {
        // SeekBar calls onProgressChanged only when the value changes; the extra refresh also
        // covers a value equal to the current one.
        seekBar.setProgress(value);
        updateIndicator();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        updateIndicator();
    }

    private void updateIndicator() {
        indicator.setText(String.valueOf(seekBar.getProgress()));
        // Track length is the bar width minus its padding: a width of 300 with 16 px of padding on
        // each side gives 268.
        int track = seekBar.getWidth() - seekBar.getPaddingLeft() - seekBar.getPaddingRight();
        // The thumb centre lies along the padded track in proportion to progress: with the 268 px
        // track, progress 50 of 100 gives x = left + 16 + 134 = left + 150.
        float x = seekBar.getLeft() + seekBar.getPaddingLeft() + track * seekBar.getProgress() / (float) seekBar.getMax();
        // Half the label width is subtracted so that the label's centre, not its left edge, sits
        // at x.
        indicator.setTranslationX(x - indicator.getWidth() / 2f);
    }
}
