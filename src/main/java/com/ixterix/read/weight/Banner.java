/*
 * setImages, setImageLoader and setOnBannerListener only store values. start then builds one
 * ImageView per image URL, loads each through the loader, attaches them to a fresh adapter and
 * schedules auto-play. Auto-play is a Runnable on a main-looper Handler that moves the ViewPager
 * one page forward and reposts itself. Callers pause and resume it with stopAutoPlay and
 * startAutoPlay.
 */
package com.ixterix.read.weight;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.ixterix.read.gloadbal.GlideImageLoader;
import com.ixterix.read.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Image carousel: one page per image, turns by itself every few seconds, reports a tap with the
 * page's position.
 */
public class Banner extends FrameLayout {

    /**
     * Milliseconds between page turns.
     */
    private static final int DELAY_TIME = 3000;

    private ViewPager viewPager;
    /**
     * Holds the caller's list without copying it; it is read only when start runs.
     */
    private List<String> images = new ArrayList<>();
    private List<ImageView> imageViews = new ArrayList<>();
    private GlideImageLoader imageLoader;
    private OnBannerListener listener;
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * With 0 or 1 pages the task does nothing and stops rescheduling itself. Example with 3 pages:
     * from page 2, (2 + 1) % 3 = 0, so it wraps back to the first page.
     */
    private final Runnable task = new Runnable() {
        @Override
        public void run() {
            if (imageViews.size() > 1) {
                viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % imageViews.size());
                handler.postDelayed(task, DELAY_TIME);
            }
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        viewPager = new ViewPager(context);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public Banner setImages(List<String> images) {
        this.images = images;
        return this;
    }

    public Banner setImageLoader(GlideImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setOnBannerListener(OnBannerListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Builds the pages from the images set so far and starts turning them.
     */
    public Banner start() {
        // Clearing first lets start be called again with new images without keeping old pages.
        imageViews.clear();
        for (int i = 0; i < images.size(); i++) {
            final int position = i;
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // The loader must be set before start. Without one, the pages stay blank but still
            // react to taps.
            if (imageLoader != null) {
                imageLoader.displayImage(getContext(), images.get(i), imageView);
            }
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it can be set after start.
                    if (listener != null) {
                        listener.OnBannerClick(position);
                    }
                }
            });
            imageViews.add(imageView);
        }
        viewPager.setAdapter(new BannerPagerAdapter());
        startAutoPlay();
        return this;
    }

    public void startAutoPlay() {
        // Removing first keeps a single pending task, so repeated calls do not speed up the turns.
        handler.removeCallbacks(task);
        handler.postDelayed(task, DELAY_TIME);
    }

    public void stopAutoPlay() {
        handler.removeCallbacks(task);
    }

    /**
     * With wrap_content (or inside a scroll view) the height follows the width, 5:2.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: a width of 1000 px gives an exact height of 1000 * 2 / 5 = 400 px. An EXACTLY
        // height from the parent is kept as it is.
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec) * 2 / 5, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Serves the prebuilt ImageViews, using each view as its own key, hence the identity check in
     * isViewFromObject.
     */
    private class BannerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View view = imageViews.get(position);
            // The same view instance is reused, so destroyItem must have removed it before the
            // pager asks for that position again.
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
