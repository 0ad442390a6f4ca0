/*
 * Supplies ViewPager pages for the usage instructions, building a fresh ImageView for each page
 * from a drawable id in the list. The page view itself is the key object returned by
 * instantiateItem. That is why isViewFromObject compares by identity and destroyItem removes that
 * same view.
 */
package com.garnevan.aicamera.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * Pages of the usage instructions: one full-size picture (drawable id) per page.
 */
public class InstructionPagerAdapter extends PagerAdapter {
    private Context context;
    private List<Integer> pictures;

    public InstructionPagerAdapter(Context context, List<Integer> pictures) {
        this.context = context;
        this.pictures = pictures;
    }

    @Override
    public int getCount() {
        return pictures == null ? 0 : pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setImageResource(pictures.get(position));
        // The view must be added to the container here; the pager only keeps the returned object.
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
