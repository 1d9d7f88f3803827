/*
 * Shows one image full screen: start passes its URL in the "url" extra, onCreate loads it into
 * iv_big_image through ImageLoaderManager, and tapping the image closes the page.
 */
package com.lorlaren.decoration.pages;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.utils.ImageLoaderManager;

/**
 * 查看单张大图, 点击关闭
 */
public class SingleBigImageActivity extends AppBaseActivity {

    public static void start(Activity activity, String url) {
        Intent intent = new Intent(activity, SingleBigImageActivity.class);
        intent.putExtra("url", url);
        activity.startActivity(intent);
    }

    @Override
    public String getPageId() {
        // No page id, so the touch-down events sent by AppBaseActivity carry null as the page id.
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_single_big_image);
        ImageView imageView = (ImageView) findViewById(R.id.iv_big_image);
        // The extra key must match the one written in start.
        ImageLoaderManager.getInstance().show(getIntent().getStringExtra("url"), imageView);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
