/*
 * Builds a reusable title bar by inflating R.layout.title_layout into this RelativeLayout and
 * wiring three slots, left, middle and right, each holding an ImageView and a TextView. Every
 * constructor leads into init, which reads the TitleLayout styleable attributes for background,
 * icons, texts, sizes and colors and uses defaults for anything unset. Within a slot the icon and
 * the text act as alternatives: showing one hides the other through setViewVisibility, both from
 * XML and from the public setters. Listeners are registered per slot, and this class is the single
 * OnClickListener that dispatches by view id.
 */
package com.garnevan.aicamera.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.annotation.StringRes;

import com.garnevan.aicamera.R;

/**
 * description: 公用标题栏布局
 */
public class TitleLayout extends RelativeLayout implements View.OnClickListener {

    /**
     * Default sizes are in sp and are converted to pixels by sp2px before being passed as
     * fallbacks to getDimensionPixelSize.
     */
    private static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    private static final int DEFAULT_LEFT_TEXT_SIZE = 16;
    private static final int DEFAULT_MIDDLE_TEXT_SIZE = 18;
    private static final int DEFAULT_RIGHT_TEXT_SIZE = 16;
    /**
     * Used only when the backgrounds attribute is absent from the XML.
     */
    private static final int DEFAULT_BACKGROUND_RESOURCE_ID = R.drawable.title_shape;

    /**
     * Each slot's icon and text view come from the inflated layout, and their initial visibility
     * is whatever the layout gives unless an icon or text attribute changes it.
     */
    private ImageView mIvLeft;
    private TextView mTvLeft;
    private TextView mTvMiddle;
    private ImageView mIvMiddle;
    private ImageView mIvRight;
    private TextView mTvRight;

    /**
     * These stay null until set, and onClick checks each one for null, so clicks on a slot without
     * a listener are ignored.
     */
    private OnLeftViewClickListener mOnLeftViewClickListener;
    private OnMiddleViewClickListener mOnMiddleViewClickListener;
    private OnRightViewClickListener mOnRightViewClickListener;

    public TitleLayout(Context context) {
        this(context, null);
    }

    public TitleLayout(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The one- and two-argument constructors chain here. All paths end in init, which must run
     * before any setter or getter because the child view fields are assigned there.
     */
    public TitleLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Needs API 21 because the four-argument RelativeLayout constructor exists only from that
     * level.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public TitleLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // Passing this as root attaches the layout's children directly to the title bar, which is
        // why findViewById below can find them.
        LayoutInflater.from(context).inflate(R.layout.title_layout, this);

        mIvLeft = findViewById(R.id.iv_title_left);
        mTvLeft = findViewById(R.id.tv_title_left);
        mTvMiddle = findViewById(R.id.tv_title_middle);
        mIvMiddle = findViewById(R.id.iv_title_middle);
        mIvRight = findViewById(R.id.iv_title_right);
        mTvRight = findViewById(R.id.tv_title_right);

        // When attrs is null, as with the one-argument constructor, every lookup returns its
        // default, giving white text, the default sizes and the default background.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleLayout);

        //Background
        Drawable background = typedArray.getDrawable(R.styleable.TitleLayout_backgrounds);
        if (background == null)
            setBackgroundResource(DEFAULT_BACKGROUND_RESOURCE_ID);
        else
            setBackground(background);

        //LeftView
        Drawable leftIcon = typedArray.getDrawable(R.styleable.TitleLayout_leftIcon);
        // An icon from XML makes the image visible but does not hide the text by itself.
        if (leftIcon != null) {
            mIvLeft.setImageDrawable(leftIcon);
            mIvLeft.setVisibility(VISIBLE);
        }
        CharSequence leftText = typedArray.getText(R.styleable.TitleLayout_leftText);
        // Text is applied after the icon, so when XML sets both leftIcon and leftText the icon is
        // first made visible and then hidden again, leaving only the text shown.
        if (leftText != null) {
            mTvLeft.setText(leftText);
            setViewVisibility(mTvLeft, mIvLeft);
        }
        // getDimensionPixelSize already returns pixels, so the size is applied with
        // COMPLEX_UNIT_PX, since applying it as sp would scale it twice. With no attribute and a
        // scaledDensity of 3.0, the 16 sp fallback becomes 48 px.
        int leftTextSize = typedArray.getDimensionPixelSize(R.styleable.TitleLayout_leftTextSize, sp2px(context, DEFAULT_LEFT_TEXT_SIZE));
        mTvLeft.setTextSize(TypedValue.COMPLEX_UNIT_PX, leftTextSize);
        // A ColorStateList is kept so XML may supply a selector with state colors, and only a
        // missing value falls back to white.
        ColorStateList leftTextColor = typedArray.getColorStateList(R.styleable.TitleLayout_leftTextColor);
        if (leftTextColor == null)
            leftTextColor = ColorStateList.valueOf(DEFAULT_TEXT_COLOR);
        mTvLeft.setTextColor(leftTextColor);

        //middleView
        Drawable middleIcon = typedArray.getDrawable(R.styleable.TitleLayout_middleIcon);
        if (middleIcon != null) {
            mIvMiddle.setImageDrawable(middleIcon);
            mIvMiddle.setVisibility(VISIBLE);
        }
        CharSequence middleText = typedArray.getText(R.styleable.TitleLayout_middleText);
        if (middleText != null) {
            mTvMiddle.setText(middleText);
            setViewVisibility(mTvMiddle, mIvMiddle);
        }
        int middleTextSize = typedArray.getDimensionPixelSize(R.styleable.TitleLayout_middleTextSize, sp2px(context, DEFAULT_MIDDLE_TEXT_SIZE));
        mTvMiddle.setTextSize(TypedValue.COMPLEX_UNIT_PX, middleTextSize);
        ColorStateList middleTextColor = typedArray.getColorStateList(R.styleable.TitleLayout_middleTextColor);
        if (middleTextColor == null)
            middleTextColor = ColorStateList.valueOf(DEFAULT_TEXT_COLOR);
        mTvMiddle.setTextColor(middleTextColor);

        //RightView
        Drawable rightIcon = typedArray.getDrawable(R.styleable.TitleLayout_rightIcon);
        if (rightIcon != null) {
            mIvRight.setImageDrawable(rightIcon);
            mIvRight.setVisibility(VISIBLE);
        }
        CharSequence rightText = typedArray.getText(R.styleable.TitleLayout_rightText);
        if (rightText != null) {
            mTvRight.setText(rightText);
            setViewVisibility(mTvRight, mIvRight);
        }
        int rightTextSize = typedArray.getDimensionPixelSize(R.styleable.TitleLayout_rightTextSize, sp2px(context, DEFAULT_RIGHT_TEXT_SIZE));
        mTvRight.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightTextSize);
        ColorStateList rightTextColor = typedArray.getColorStateList(R.styleable.TitleLayout_rightTextColor);
        if (rightTextColor == null)
            rightTextColor = ColorStateList.valueOf(DEFAULT_TEXT_COLOR);
        mTvRight.setTextColor(rightTextColor);

        // Recycle typedArray
        typedArray.recycle();
    }

    /**
     * 设置左边ImageView的ImageResource
     */
    public void setLeftImageResource(@DrawableRes int resId) {
        // Showing the icon hides the text if it was visible. The text keeps its content and can be
        // brought back by a text setter.
        mIvLeft.setImageResource(resId);
        setViewVisibility(mIvLeft, mTvLeft);
    }

    /**
     * 设置左边TextView的字符串资源ID
     */
    public void setLeftText(@StringRes int resId) {
        mTvLeft.setText(resId);
        setViewVisibility(mTvLeft, mIvLeft);
    }

    /**
     * 设置左边TextView的字符串
     */
    public void setLeftText(CharSequence text) {
        mTvLeft.setText(text);
        setViewVisibility(mTvLeft, mIvLeft);
    }

    /**
     * 设置左边TextView的字体大小
     */
    public void setLeftTextSize(float size) {
        // TextView reads the single-argument size in sp, unlike init, which works in pixels; use
        // the two-argument overload for other units.
        mTvLeft.setTextSize(size);
    }

    /**
     * 设置左边TextView的字体大小
     */
    public void setLeftTextSize(int unit, float size) {
        mTvLeft.setTextSize(unit, size);
    }

    /**
     * 设置左边TextView的字体颜色
     */
    public void setLeftTextColor(@ColorInt int color) {
        mTvLeft.setTextColor(color);
    }

    /**
     * 设置中间ImageView的图片资源
     */
    public void setMiddleImageResource(@DrawableRes int resId) {
        mIvMiddle.setImageResource(resId);
        setViewVisibility(mIvMiddle, mTvMiddle);
    }

    /**
     * 设置中间TextView字符串资源ID
     */
    public void setMiddleText(@StringRes int resId) {
        mTvMiddle.setText(resId);
        setViewVisibility(mTvMiddle, mIvMiddle);
    }

    /**
     * 设置中间TextView的字符串
     */
    public void setMiddleText(CharSequence text) {
        mTvMiddle.setText(text);
        setViewVisibility(mTvMiddle, mIvMiddle);
    }

    /**
     * 设置中间TextView的字体大小
     */
    public void setMiddleTextSize(float spValue) {
        mTvMiddle.setTextSize(spValue);
    }

    /**
     * 设置中间TextView的字体大小
     */
    public void setMiddleTextSize(int unit, float size) {
        mTvMiddle.setTextSize(unit, size);
    }

    /**
     * 设置中间TextView的字体颜色
     */
    public void setMiddleTextColor(@ColorInt int color) {
        mTvMiddle.setTextColor(color);
    }

    /**
     * 设置右边ImageView的图片资源
     */
    public void setRightImageResource(@DrawableRes int resId) {
        mIvRight.setImageResource(resId);
        setViewVisibility(mIvRight, mTvRight);
    }

    /**
     * 设置右边TextView的字符串资源ID
     */
    public void setRightText(@StringRes int resId) {
        mTvRight.setText(resId);
        setViewVisibility(mTvRight, mIvRight);
    }

    /**
     * 设置右边TextView的字符串
     */
    public void setRightText(CharSequence text) {
        mTvRight.setText(text);
        setViewVisibility(mTvRight, mIvRight);
    }

    /**
     * 设置右边TextView的字体大小
     */
    public void setRightTextSize(float size) {
        mTvRight.setTextSize(size);
    }

    /**
     * 设置右边TextView的字体大小
     */
    public void setRightTextSize(int unit, float size) {
        mTvRight.setTextSize(unit, size);
    }

    /**
     * 设置右边TextView的字体颜色
     */
    public void setRightTextColor(@ColorInt int color) {
        mTvRight.setTextColor(color);
    }


    /**
     * 设置左边View（图片和文字）的点击监听事件
     */
    public void setOnLeftViewClickListener(OnLeftViewClickListener onLeftViewClickListener) {
        // The slot's views route clicks here only once a listener is set. Passing null keeps them
        // routed, but onClick then does nothing for this slot.
        this.mOnLeftViewClickListener = onLeftViewClickListener;
        mIvLeft.setOnClickListener(this);
        mTvLeft.setOnClickListener(this);
    }

    /* ** 设置中间View（图片和文字）的点击事件 */
    public void setOnMiddleViewClickListener(OnMiddleViewClickListener onMiddleViewClickListener) {
        this.mOnMiddleViewClickListener = onMiddleViewClickListener;
        mIvMiddle.setOnClickListener(this);
        mTvMiddle.setOnClickListener(this);
    }

    /* ** 设置右边View（图片和文字）的点击事件 */
    public void setOnRightViewClickListener(OnRightViewClickListener onRightViewClickListener) {
        this.mOnRightViewClickListener = onRightViewClickListener;
        mIvRight.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
    }

    /**
     * 设置两个View的可视性
     *
     * @param appearedView 要出现的View
     * @param goneView     要消失的View
     */
    private void setViewVisibility(View appearedView, View goneView) {
        // Only a currently VISIBLE partner is set to GONE, so an INVISIBLE partner stays
        // INVISIBLE, while the appeared view is always forced VISIBLE.
        appearedView.setVisibility(VISIBLE);
        if (goneView.getVisibility() == VISIBLE)
            goneView.setVisibility(GONE);
    }

    /**
     * 获取左边的Icon 若要设置一直隐藏或者显示 请调用 {@code getLeftImageView().setVisibility(View.xxx);}
     */
    public ImageView getLeftImageView() {
        return mIvLeft;
    }

    /**
     * 获取左边的TextView
     */
    public TextView getLeftTextView() {
        return mTvLeft;
    }

    /**
     * 获取中间的Icon
     */
    public ImageView getMiddleImageView() {
        return mIvMiddle;
    }

    /**
     * 获取中间View
     */
    public TextView getMiddleTextView() {
        return mTvMiddle;
    }

    /**
     * 获取右边的Icon 若要设置一直隐藏或者显示 请调用 {@code getRightImageView().setVisibility(View.xxx);}
     */
    public ImageView getRightImageView() {
        return mIvRight;
    }

    /**
     * 获取右边的View
     */
    public TextView getRightTextView() {
        return mTvRight;
    }

    /**
     * description: sp转px
     */
    private static int sp2px(Context context, float spValue) {
        Resources resources = context.getResources();
        float fontScale = resources.getDisplayMetrics().scaledDensity;
        // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 18 sp at a
        // scaledDensity of 2.75 gives 49.5, plus 0.5 is 50.
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * dp转px
     */
    public static int dp2px(Context context, float dp) {
        Resources resources = context.getResources();
        // Uses density rather than scaledDensity, so the result ignores the user's font scale
        // setting, with the same rounding as sp2px.
        float fontScale = resources.getDisplayMetrics().density;
        return (int) (dp * fontScale + 0.5f);
    }

    /**
     * description: View的点击监听
     */
    @Override
    public void onClick(View v) {
        // Both views of a slot share one case, so either the icon or the text triggers that slot's
        // listener, which receives the tapped view itself.
        switch (v.getId()) {
            case R.id.iv_title_left:
            case R.id.tv_title_left:
                if (mOnLeftViewClickListener != null) {
                    mOnLeftViewClickListener.onLeftViewClick(v);
                }
                break;
            case R.id.tv_title_middle:
            case R.id.iv_title_middle:
                if (mOnMiddleViewClickListener != null) {
                    mOnMiddleViewClickListener.onMiddleViewClick(v);
                }
                break;

            case R.id.tv_title_right:
            case R.id.iv_title_right:
                if (mOnRightViewClickListener != null) {
                    mOnRightViewClickListener.onRightViewClick(v);
                }
                break;
            default:
                break;
        }
    }

    /**
     * description: 左边View的点击监听事件
     */
    public interface OnLeftViewClickListener {
        /**
         * Each slot has its own single-method interface, so callers can register a separate lambda
         * for each slot.
         */
        void onLeftViewClick(View v);
    }

    /**
     * description: 中间View的点击监听事件
     */
    public interface OnMiddleViewClickListener {
        void onMiddleViewClick(View v);
    }

    /**
     * description: 右边View的点击监听事件
     */
    public interface OnRightViewClickListener {
        void onRightViewClick(View v);
    }
}
