/*
 * Shows a list of image addresses full screen in a black ViewPager, one ImageView per page loaded
 * with Glide, starting at the select_index extra; tapping any image closes the screen.
 */
package com.android.jsbcmasterapp.activity.common;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.android.jsbcmasterapp.Res;
import com.bumptech.glide.Glide;

import java.util.List;

/**
 * 全屏查看图片（extras: images 图片地址列表，select_index 起始位置），左右滑动切换
 */
public class FullImagesActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null when the images extra is missing; getCount then reports 0 pages, so instantiateItem
        // is never asked for an item.
        final List<String> images = (List<String>) getIntent().getSerializableExtra("images");
        ViewPager viewPager = new ViewPager(this);
        viewPager.setBackgroundColor(Color.BLACK);
        viewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return images == null ? 0 : images.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the ImageView itself as the page key, so an identity
                // comparison is enough here.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                ImageView imageView = new ImageView(FullImagesActivity.this);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // A failed load shows the img_default mipmap instead.
                Glide.with(FullImagesActivity.this).load(images.get(position)).error(Res.getMipMapID("img_default")).into(imageView);
                imageView.setOnClickListener(v -> finish());
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes each page view the pager lets go of, so only pages near the current one
                // stay attached.
                container.removeView((View) object);
            }
        });
        // Runs after setAdapter so the pager already knows the page count when the start index is
        // applied; the index defaults to 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("select_index", 0));
        setContentView(viewPager);
    }
}
