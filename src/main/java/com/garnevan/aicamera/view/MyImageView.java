/*
 * An ImageView that draws its image through the base class, with dp-to-pixel helpers based on the
 * display metrics of the constructor's context. After the image is drawn, onDraw builds a paint
 * with the title colour, anti-aliasing and a 5dp stroke width.
 */
package com.garnevan.aicamera.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.garnevan.aicamera.R;

@SuppressLint("AppCompatCustomView")
public class MyImageView extends ImageView {
    private Context context;
    public MyImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;
    }

    public MyImageView(Context context) {
        super(context);
        this.context=context;
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        int width = getWidth();
        int height = getHeight();

        //画笔
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.title_end_color));
        paint.setAntiAlias(true);
        // 5 dp converted at the current density, e.g. density 2.0 gives 10 px.
        paint.setStrokeWidth(dpToPx(5));


    }

    /**
     * dp to pixel
     */
    public int dp2px(float dpVal)
    {
        // applyDimension multiplies by display density and the int cast truncates, e.g. 1.5 dp at
        // density 3.0 gives 4.5, which becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    /**
     * dp to px
     */
    public int dpToPx(float dpVal) {
        // Returns the same value as dp2px.
        return dp2px(dpVal);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        // Measurement is left to ImageView.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }
}
