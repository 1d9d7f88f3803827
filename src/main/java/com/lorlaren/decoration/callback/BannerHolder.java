/*
 * createView builds one ImageView that stretches to fill and keeps it. UpdateUI then casts the
 * item to BannerListBean and loads its picture into that view. createView must run first, or
 * bannerView is null. An item of any other type throws ClassCastException.
 */
package com.lorlaren.decoration.callback;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.haopinjia.base.common.pages.banner.holder.Holder;
import com.lorlaren.decoration.bean.BannerListBean;
import com.lorlaren.decoration.utils.ImageLoaderManager;

public class BannerHolder implements Holder {
    private ImageView bannerView;

    @Override
    public void UpdateUI(Context context, int position, Object bean) {
        loadBanner(context, position, (BannerListBean) bean);
    }

    @Override
    public View createView(Context context) {
        bannerView = new ImageView(context);
        bannerView.setScaleType(ImageView.ScaleType.FIT_XY);
        return bannerView;
    }

    public void loadBanner(Context context, int position, BannerListBean data) {
        ImageLoaderManager.
                getInstance().
                show(data.getPic(), bannerView);
    }
}
