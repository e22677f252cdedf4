/*
 * Builds a ViewPager whose adapter creates one zoomable PhotoView per image URL when the pager
 * asks for a page. The view is removed again when the pager drops that page. The back icon
 * finishes through onBackPressed.
 */
package com.weldalia.sweetmechat.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.github.chrisbanes.photoview.PhotoView;
import com.weldalia.sweetmechat.R;

import app.util.ImageLoader;
import app.util.StatusBarUtils;

/**
 * Swipeable full-screen photos: the URLs come in the images extra (String[]), the page first shown
 * in current. The back icon closes the screen.
 */
public class ViewPagerActivity extends BaseActivity {
    public static final String IMAGES_KEY = "images";
    public static final String CURRENT_KEY = "current";

    public String[] images;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window flags are set before setContentView, so the layout is measured under a
        // transparent status bar from the start.
        StatusBarUtils.setTranslucent(this);
        setContentView(R.layout.activity_view_pager);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        images = getIntent().getStringArrayExtra(IMAGES_KEY);
        // A missing extra becomes an empty array, so getCount returns 0 instead of throwing.
        if (images == null) {
            images = new String[0];
        }
        ViewPager viewPager = findViewById(R.id.vp_photos);
        viewPager.setAdapter(new PhotoPagerAdapter());
        // This runs after setAdapter so the index is checked against the real page count. With no
        // extra, the first page is shown.
        viewPager.setCurrentItem(getIntent().getIntExtra(CURRENT_KEY, 0));
    }

    public class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return images.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Each page's key object is the PhotoView itself, because instantiateItem returns the
            // view it added.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // A new PhotoView is created for every page instantiation, and views are not reused
            // between pages.
            PhotoView photoView = new PhotoView(ViewPagerActivity.this);
            ImageLoader.loadImage(ViewPagerActivity.this, images[position], photoView);
            container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return photoView;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
