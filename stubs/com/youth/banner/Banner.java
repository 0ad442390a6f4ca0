// Stand-in for the Banner 1.4 library: a plain ViewPager carousel with title/indicator bar, auto-play and slide clicks.
package com.youth.banner;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.youth.banner.listener.OnBannerListener;
import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private final ViewPager mPager;
    private final LinearLayout mBar, mDots;
    private final TextView mTitle, mNum;
    private int mStyle = BannerConfig.CIRCLE_INDICATOR, mGravity = BannerConfig.CENTER, mDelay = 2000;
    private boolean mAutoPlay = true;
    private ImageLoader mLoader;
    private List<?> mImages = new ArrayList<>();
    private List<String> mTitles = new ArrayList<>();
    private OnBannerListener mListener;
    private Class<? extends ViewPager.PageTransformer> mTransformer;

    private final Runnable mAdvance = new Runnable() {
        @Override
        public void run() {
            int n = mImages.size();
            if (n > 1) {
                // Unlike Banner 1.4, whose adapter adds a copy of the first and last slide so the
                // loop goes on smoothly, this stub has exactly one page per image, so the step
                // from the last page back to 0 jumps without animation: with 3 images the order is
                // 0, 1, 2, then a jump to 0.
                int next = (mPager.getCurrentItem() + 1) % n;
                mPager.setCurrentItem(next, next != 0);
                postDelayed(this, mDelay);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPager = new ViewPager(context);
        mPager.setId(View.generateViewId());
        addView(mPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        int pad = dp(6);
        mBar = new LinearLayout(context);
        mBar.setGravity(Gravity.CENTER_VERTICAL);
        mBar.setPadding(pad * 2, pad, pad * 2, pad);
        mTitle = new TextView(context);
        mTitle.setTextColor(0xFFFFFFFF);
        mTitle.setSingleLine(true);
        mBar.addView(mTitle, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        mNum = new TextView(context);
        mNum.setTextColor(0xFFFFFFFF);
        mBar.addView(mNum);
        mDots = new LinearLayout(context);
        mBar.addView(mDots);
        addView(mBar, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPage(position);
            }
        });
    }

    private int dp(int v) {
        return (int) (v * getResources().getDisplayMetrics().density);
    }

    public Banner setBannerStyle(int style) {
        mStyle = style;
        return this;
    }

    public Banner setImageLoader(ImageLoader loader) {
        mLoader = loader;
        return this;
    }

    public Banner setImages(List<?> images) {
        mImages = images == null ? new ArrayList<>() : images;
        return this;
    }

    public Banner setBannerAnimation(Class<? extends ViewPager.PageTransformer> transformer) {
        mTransformer = transformer;
        return this;
    }

    public Banner setBannerTitles(List<String> titles) {
        mTitles = titles == null ? new ArrayList<String>() : titles;
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        mDelay = delayTime;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        mAutoPlay = autoPlay;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        mGravity = gravity;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        mListener = listener;
        return this;
    }

    /** Builds the slides and the bar from the settings above, then starts auto-play. */
    public Banner start() {
        boolean title = mStyle >= BannerConfig.NUM_INDICATOR_TITLE && !mTitles.isEmpty();
        boolean circles = mStyle == BannerConfig.CIRCLE_INDICATOR || mStyle >= BannerConfig.CIRCLE_INDICATOR_TITLE;
        mTitle.setVisibility(title ? VISIBLE : GONE);
        mNum.setVisibility(mStyle == BannerConfig.NUM_INDICATOR || mStyle == BannerConfig.NUM_INDICATOR_TITLE ? VISIBLE : GONE);
        mBar.setBackgroundColor(title ? 0x44000000 : 0);
        mBar.setGravity(Gravity.CENTER_VERTICAL | (title ? Gravity.END : mGravity == BannerConfig.LEFT ? Gravity.START
                : mGravity == BannerConfig.RIGHT ? Gravity.END : Gravity.CENTER_HORIZONTAL));
        mDots.removeAllViews();
        for (int i = 0; circles && mImages.size() > 1 && i < mImages.size(); i++) {
            View dot = new View(getContext());
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            dot.setBackground(d);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(6), dp(6));
            lp.setMargins(dp(3), 0, dp(3), 0);
            mDots.addView(dot, lp);
        }
        if (mTransformer != null) {
            try {
                mPager.setPageTransformer(true, mTransformer.getDeclaredConstructor().newInstance());
            } catch (ReflectiveOperationException ignored) {
                // A transformer without a public no-argument constructor is skipped.
            }
        }
        mPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return mImages.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, final int position) {
                ImageView iv = new ImageView(getContext());
                iv.setScaleType(ImageView.ScaleType.FIT_XY);
                if (mLoader != null) mLoader.displayImage(getContext(), mImages.get(position), iv);
                iv.setOnClickListener(v -> {
                    if (mListener != null) mListener.OnBannerClick(position);
                });
                container.addView(iv);
                return iv;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        showPage(0);
        restartAutoPlay();
        return this;
    }

    private void showPage(int position) {
        // A title list shorter than the images just leaves the previous title showing here,
        // whereas Banner 1.4 throws when a title style gets a different number of titles than
        // images.
        if (position < mTitles.size()) mTitle.setText(mTitles.get(position));
        mNum.setText((position + 1) + "/" + mImages.size());
        for (int i = 0; i < mDots.getChildCount(); i++) {
            ((GradientDrawable) mDots.getChildAt(i).getBackground()).setColor(i == position ? 0xFFFFFFFF : 0x88FFFFFF);
        }
    }

    private void restartAutoPlay() {
        removeCallbacks(mAdvance);
        if (mAutoPlay) postDelayed(mAdvance, mDelay);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Auto-play pauses while a finger is down.
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) removeCallbacks(mAdvance);
        else if (ev.getActionMasked() == MotionEvent.ACTION_UP || ev.getActionMasked() == MotionEvent.ACTION_CANCEL) restartAutoPlay();
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(mAdvance);
        super.onDetachedFromWindow();
    }
}
