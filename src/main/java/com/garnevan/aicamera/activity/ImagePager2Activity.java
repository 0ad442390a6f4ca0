/*
 * A ViewPager is filled from the static list BeautyLocalFragment.dataList. The adapter keeps that
 * list by reference, not as a copy, and reads it on every count and page request. Each page
 * inflates a PhotoView with a spinner, loads the picture's URL through Glide and hides the spinner
 * on success or failure. Closing goes through EventBus: a tap posts
 * ImagePager2ActivityFinishMessageEvent, and the activity, registered from onCreate to onDestroy,
 * finishes itself on the main thread.
 */
package com.garnevan.aicamera.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.garnevan.aicamera.PhotoView.PhotoView;
import com.garnevan.aicamera.R;
import com.garnevan.aicamera.base.BaseActivity;
import com.garnevan.aicamera.eventBusEvent.ImagePager2ActivityFinishMessageEvent;
import com.garnevan.aicamera.fragment.BeautyLocalFragment;
import com.garnevan.aicamera.utils.ScreenSwitch;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.List;
import java.util.Map;

/**
 * Full-screen viewer of the "wonderful moment" pictures: pages through the picture URLs
 * (BeautyLocalFragment.dataList, key "PicPath") starting at the "position" extra. A tap on a
 * picture closes it.
 */
public class ImagePager2Activity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_detail_pager);
        EventBus.getDefault().register(this);
        Bundle extras = getIntent().getExtras();
        ViewPager pager = findViewById(R.id.pager);
        // Gap of 20 dp between pages, converted to pixels; at density 3 that is 60 px.
        pager.setPageMargin((int) (getResources().getDisplayMetrics().density * 20));
        pager.setAdapter(new ImageAdapter(BeautyLocalFragment.dataList));
        // Missing extras or a missing key start at the first page.
        pager.setCurrentItem(extras == null ? 0 : extras.getInt("position", 0));
    }

    /**
     * MAIN mode delivers the event on the UI thread, so finish runs there whichever thread posted
     * it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onFinishEvent(ImagePager2ActivityFinishMessageEvent event) {
        ScreenSwitch.finish(this);
    }

    @Override
    protected void onDestroy() {
        // Unregistering before super.onDestroy keeps the bus from holding on to the destroyed
        // activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    private class ImageAdapter extends PagerAdapter {
        /**
         * Same list object as BeautyLocalFragment.dataList; each entry's "PicPath" value is the
         * picture URL.
         */
        private final List<Map<String, String>> list;

        ImageAdapter(List<Map<String, String>> list) {
            this.list = list;
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as the key, so an identity comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View page = LayoutInflater.from(ImagePager2Activity.this).inflate(R.layout.image_page_item, container, false);
            PhotoView photoView = page.findViewById(R.id.photoView);
            photoView.enable();
            final ProgressBar spinner = page.findViewById(R.id.loading);
            // Stays visible until the Glide listener reports either outcome.
            spinner.setVisibility(View.VISIBLE);
            // On a load failure, grid_pholder is drawn in place of the picture.
            Glide.with(ImagePager2Activity.this)
                    .load(list.get(position).get("PicPath"))
                    .error(R.drawable.grid_pholder)
                    .listener(new RequestListener<String, GlideDrawable>() {
                        @Override
                        public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                            spinner.setVisibility(View.GONE);
                            // Returning false lets Glide go on and set the error drawable itself.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target, boolean isFromMemoryCache, boolean isFirstResource) {
                            spinner.setVisibility(View.GONE);
                            // Returning false lets Glide put the drawable into the PhotoView as
                            // usual.
                            return false;
                        }
                    })
                    .dontAnimate()
                    .fitCenter()
                    .into(photoView);
            photoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tap does not finish directly; the activity's subscriber receives this
                    // event and finishes.
                    EventBus.getDefault().post(new ImagePager2ActivityFinishMessageEvent());
                }
            });
            // PagerAdapter expects instantiateItem itself to add the page to the container.
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes a page that the ViewPager drops once it leaves the offscreen range.
            container.removeView((View) object);
        }
    }
}
