/*
 * Adds a tap-to-clear icon to an EditText, drawn as its right compound drawable and shown only
 * while the field has focus and holds text. Focus and text-change callbacks toggle the icon, while
 * onTouchEvent hit-tests each finger lift against the icon's area, empties the text and, if
 * enabled, posts a LoginClearDataEvent on the default EventBus. The left, top and bottom drawables
 * captured at construction are reapplied on every toggle.
 */
package com.garnevan.aicamera.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.garnevan.aicamera.R;
import com.garnevan.aicamera.eventBusEvent.LoginClearDataEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * 一个带清空button的EditText
 */
public class ClearEditText extends EditText implements
        View.OnFocusChangeListener, TextWatcher {
    /**
     * 删除按钮的引用
     */
    private Drawable mClearDrawable;
    /**
     * 控件是否有焦点
     */
    private boolean mHasFocus;
    private Drawable[] mCompoundDrawables;
    private boolean mIsAdd;

    public ClearEditText(Context context) {
        this(context, null);
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        //这里构造方法也很重要，不加这个很多属性不能再XML里面定义
        this(context, attrs, android.R.attr.editTextStyle);
    }


    public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr,
                         int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        // The array is ordered left, top, right, bottom and is kept so later toggles restore the
        // other three sides.
        mCompoundDrawables = getCompoundDrawables();
        // 获取EditText的DrawableRight,假如没有设置我们就使用默认的图片
        mClearDrawable = mCompoundDrawables[2];
        if (mClearDrawable ==null) {
            mClearDrawable = ContextCompat.getDrawable(context, R.drawable.login_ic_clear);
        }
        if (mClearDrawable != null) {
            // setCompoundDrawables draws with the drawable's own bounds, so they must be set here
            // or the icon would have zero size.
            mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(),
                    mClearDrawable.getIntrinsicHeight());
        }
        // 默认设置隐藏图标
        setClearIconVisibility(false);
        // 设置焦点改变的监听
        setOnFocusChangeListener(this);
        // 设置输入框里面内容发生改变的监听
        addTextChangedListener(this);
    }

    private boolean mSendClearEventNotification = false;

    /**
     * 设置是否发送清空事件的通知.
     *
     * @param sendClearEventNotification 发送清空事件的通知
     */
    public void setSendClearEventNotification(boolean sendClearEventNotification) {
        this.mSendClearEventNotification = sendClearEventNotification;
    }

    /**
     * 清除图标的显示与隐藏
     *
     * @param isVisibility 显示隐藏标志位。
     */
    private void setClearIconVisibility(boolean isVisibility) {
        Drawable right = isVisibility ? mClearDrawable : null;
        setCompoundDrawables(mCompoundDrawables[0],
                mCompoundDrawables[1], right, mCompoundDrawables[3]);
    }

    /**
     * 设置小图标的宽和高
     */
    public void setClearIconBounds(int width, int heith) {
        // TextView measures compound drawables when they are set, so new bounds take effect in
        // layout at the next icon toggle.
        mClearDrawable.setBounds(0, 0, width, heith);
    }

    /**
     * 当ClearEditText焦点发生变化的时候，判断里面字符串长度设置清除图标的显示与隐藏
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        this.mHasFocus = hasFocus;
        if (hasFocus) {
            setClearIconVisibility(getText().length() > 0);
        } else {
            setClearIconVisibility(false);
        }
    }

    /**
     * 当输入框里面内容发生变化的时候回调的方法
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int count,
                              int after) {
        // Text changes while unfocused, such as setText from code, leave the icon hidden until
        // focus returns.
        if (mHasFocus) {
            setClearIconVisibility(s.length() > 0);
        }
    }

    /**
     * 因为我们不能直接给EditText设置点击事件，所以我们用记住我们按下的位置来模拟点击事件 当我们抬起的位置 在 EditText的宽度 - 图标到控件右边的间距 -
     * 图标的宽度 和 EditText的宽度 - 图标到控件右边的间距之间，且在上下内边距之间，我们就算点击了图标
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (mClearDrawable != null) {
                float x = event.getX();
                float y = event.getY();
                int width = this.getWidth();
                int height = this.getHeight();
                //判断点击的位置
                boolean isInnerWidth = (x > (width - getTotalPaddingRight() + getCompoundDrawablePadding()))
                        && (x < (width - getPaddingRight()));
                // Vertically any point between the top and bottom padding counts, not just the
                // icon's own height.
                boolean isInnerHeight = (y > getPaddingTop())
                        && (y < (height - getPaddingBottom()));


                boolean isClean = isInnerWidth && isInnerHeight;
                if (isClean) {
                    // Emptying the text fires onTextChanged, which hides the icon while focused.
                    setText("");
                    event.setAction(MotionEvent.ACTION_CANCEL);//避免后续抬起、点击事件的触发

                    if (mSendClearEventNotification) {
                        EventBus.getDefault().post(new LoginClearDataEvent());
                    }
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
