/*
 * Builds a ViewPager of image views from the "image_urls" extra and opens it at "selected_index",
 * which defaults to 0. Each page gets a transition name from its index, and every page change is
 * written to ImageDataManager's position.
 */
package com.dalrivo.express.imageviewer;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;

import com.dalrivo.express.model.data.ImageDataManager;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

/**
 * A post's photos, one a page, opened at the tapped one. The page shown is recorded so that the
 * card can map the shared element back on return.
 */
public class ImageViewerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be present; getCount reads its size.
        final List<String> imageUrls = getIntent().getStringArrayListExtra("image_urls");
        ViewPager viewPager = new ViewPager(this);
        setContentView(viewPager);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return imageUrls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView imageView = new SimpleDraweeView(container.getContext());
                imageView.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);
                // Example: the third photo is named name2, matching its index in the list.
                ViewCompat.setTransitionName(imageView, "name" + position);
                imageView.setImageURI(imageUrls.get(position));
                // The view itself is the page key, which isViewFromObject compares by identity.
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Pages outside the range the pager keeps are removed from the container.
                container.removeView((View) object);
            }
        });
        // Added before setCurrentItem, so moving to a start page other than 0 is recorded too.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                ImageDataManager.getInstance().setPosition(position);
            }
        });
        viewPager.setCurrentItem(getIntent().getIntExtra("selected_index", 0));
    }
}
