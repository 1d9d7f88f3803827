/*
 * Full-screen photo browser: start packs the photo list as a JSON string extra with the start
 * index. onCreate parses it back into a Photo array, which both the pager adapter and the index
 * and description bar read. The initial position and every page change go through showPhotoInfo,
 * so the counter and text follow the shown page.
 */
package com.lorlaren.decoration.pages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.haopinjia.base.common.utils.JsonConverter;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.Photo;
import com.lorlaren.decoration.utils.ImageLoaderManager;

import java.util.List;

/**
 * 看大图：左右滑动浏览传入的图片，并显示每张图的描述
 */
public class PhotoPageActivity extends AppBaseActivity {

    private static final String EXTRA_PHOTOS = "photos";
    private static final String EXTRA_POSITION = "position";

    private ViewPager viewPager;
    private TextView indexView;
    private TextView desView;
    /**
     * Filled once in onCreate; getCount, instantiateItem and showPhotoInfo all index into it.
     */
    private Photo[] photos;

    public static void start(Context context, List<Photo> photos, int position) {
        Intent intent = new Intent(context, PhotoPageActivity.class);
        // The list travels as one JSON string and is parsed back as Photo[], so Photo must survive
        // a round trip through JsonConverter.
        intent.putExtra(EXTRA_PHOTOS, JsonConverter.toJsonString(photos));
        intent.putExtra(EXTRA_POSITION, position);
        context.startActivity(intent);
    }

    @Override
    public String getPageId() {
        return "page_photo_page";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_page);
        // Parsed before the adapter is set, because getCount reads photos.length.
        photos = JsonConverter.parseObjectFromJsonString(getIntent().getStringExtra(EXTRA_PHOTOS), Photo[].class);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        indexView = (TextView) findViewById(R.id.tv_index);
        desView = (TextView) findViewById(R.id.tv_des);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        viewPager.setAdapter(new PhotoPagerAdapter());
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showPhotoInfo(position);
            }
        });
        int position = getIntent().getIntExtra(EXTRA_POSITION, 0);
        viewPager.setCurrentItem(position, false);
        // Called directly because onPageSelected does not fire for a page that is already current;
        // for example, position 0 is current from the start, so no change event occurs.
        showPhotoInfo(position);
    }

    private void showPhotoInfo(int position) {
        // Shown 1-based: position 2 of 5 photos reads "3/5".
        indexView.setText((position + 1) + "/" + photos.length);
        desView.setText(photos[position].getPhoto_des());
    }

    private class PhotoPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return photos.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            // FIT_CENTER keeps the whole image visible at its own aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            Photo photo = photos[position];
            // Large image first; the medium URL is used when the large one is null or empty.
            String url = photo.getPhoto_img_l();
            if (url == null || url.length() == 0) {
                url = photo.getPhoto_img_m();
            }
            ImageLoaderManager.getInstance().show(url, imageView);
            container.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
