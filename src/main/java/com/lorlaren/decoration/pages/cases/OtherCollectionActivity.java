/*
 * Shows another user's collections: the header title and avatar come from the launching intent's
 * extras, and a ViewPager holds that user's collection fragment and, except when
 * RunTimeConstant.APP_NAME is "zxal", a photo fragment. The radio group moves the pager,
 * TabPagerAdapter is also the pager's page-change listener and holds the radio group, and app bar
 * expanded or collapsed states are forwarded to the fragments. onCreate must finish initViews
 * before getPageIdForTouchDown is asked, because that method reads otherFragment.
 */
package com.lorlaren.decoration.pages.cases;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.haopinjia.base.common.widget.HeadView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.callback.AppBarStateChangeListener;
import com.lorlaren.decoration.pages.AppBaseActivity;
import com.lorlaren.decoration.pages.SingleBigImageActivity;
import com.lorlaren.decoration.pages.adapter.TabPagerAdapter;
import com.lorlaren.decoration.utils.RunTimeConstant;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;

public class OtherCollectionActivity extends AppBaseActivity {

    private HeadView headView;
    private ViewPager viewPager;
    private OtherFragment otherFragment;
    private OtherPhotoFragment otherPhotoFragment;
    /**
     * Read from the extras in onCreate; only useid and username are passed on to the fragments,
     * while the avatar URLs stay in this activity.
     */
    private String useId;
    private String userName;
    private String userUrl;
    private String userUrlLarge;
    private ImageView designerPhotoView;
    private TextView designerNameView;
    /**
     * Pages in pager order: the collection fragment first, then the photo fragment when it is
     * created; dispatchExpandState walks this list.
     */
    private ArrayList<Fragment> fragments = new ArrayList<Fragment>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_collection);
        // Each of the four values is null when its key is absent from the extras.
        Bundle bundle = getIntent().getExtras();
        useId = bundle.getString("useid");
        userName = bundle.getString("username");
        userUrl = bundle.getString("user_url");
        userUrlLarge = bundle.getString("user_url_L");
        // initHeadView uses userName for the title, so the extras are read first.
        initHeadView();
        initViews();

    }

    @Override
    protected String getPageIdForTouchDown() {
        // otherFragment is assigned in initViews, so this answers only after onCreate has run it.
        return otherFragment.getPageId();
    }

    private void initViews() {
        designerPhotoView = (ImageView) findViewById(R.id.designer_photo);
        designerNameView = (TextView) findViewById(R.id.designer_name);
        designerNameView.setText(userName);
        // Without a small avatar URL no image is loaded and the avatar gets no click action.
        if (!TextUtils.isEmpty(userUrl)) {
            // 加载头像
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(null)
                    // 设置图片在加载过程中显示的图片
                    .showImageForEmptyUri(null)
                    // 设置图片Uri为空时显示图片
                    .showImageOnFail(null)
                    // 设置图片加载失败的时候显示图片
                    .cacheInMemory(true)
                    // 设置图片加载后缓存 在内存中
                    .cacheOnDisk(true)
                    // 设置图片加载后缓存 在硬盘
                    .considerExifParams(true)
                    .displayer(new RoundedBitmapDisplayer(5000)) // 设置显示圆角图片 5000像素是圆形 小于是圆角矩形
                    .build();
            ImageLoader.getInstance().displayImage(userUrl, designerPhotoView, options);
            // 设置点击事件
            designerPhotoView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the large avatar URL, falling back to the small one when the large one
                    // is empty.
                    SingleBigImageActivity.start(OtherCollectionActivity.this, TextUtils.isEmpty(userUrlLarge) ? userUrl : userUrlLarge);
                }
            });
        }
        viewPager = (ViewPager) findViewById(R.id.id_viewpager);
        RadioGroup radioGroup = (RadioGroup) this.findViewById(R.id.rg_detail_tab_panel);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Checking a tab moves the pager; in the "zxal" case the group is hidden and only
                // page 0 exists.
                if (checkedId == R.id.rb_tab_1) {
                    viewPager.setCurrentItem(0);

                } else if (checkedId == R.id.rb_tab_2) {
                    viewPager.setCurrentItem(1);
                }
            }
        });
        otherFragment = new OtherFragment();
        // The same argument bundle is given to both fragments.
        Bundle bundle = new Bundle();
        bundle.putString("useid", useId);
        bundle.putString("username", userName);
        otherFragment.setArguments(bundle);
        fragments.add(otherFragment);

        if (!RunTimeConstant.APP_NAME.equals("zxal")) {
            otherPhotoFragment = new OtherPhotoFragment();
            otherPhotoFragment.setArguments(bundle);
            fragments.add(otherPhotoFragment);
        }else{
            radioGroup.setVisibility(View.GONE);
        }

        // The adapter also gets the radio group and is registered as the pager's page-change
        // listener below.
        TabPagerAdapter tabPagerAdapter = new TabPagerAdapter(getSupportFragmentManager(), fragments, radioGroup);
        // 把ViewPager监听器设置为默认的自定义的监听器
        viewPager.setAdapter(tabPagerAdapter);
        viewPager.addOnPageChangeListener(tabPagerAdapter);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbarlayout);
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state) {
                // Only the fully expanded and fully collapsed states are forwarded; any other
                // state leaves the fragments unchanged.
                if (state == State.EXPANDED) {
                    dispatchExpandState(true);
                } else if (state == State.COLLAPSED) {
                    dispatchExpandState(false);
                }
            }
        });
    }

    private void dispatchExpandState(boolean isExpand) {
        // Calls go through the fields only for fragments present in the list, so
        // otherPhotoFragment, which stays null in the "zxal" case, is never reached.
        for (Fragment fragment : fragments) {
            if (fragment instanceof OtherFragment) {
                otherFragment.setAppBarExpanded(isExpand);
            } else if (fragment instanceof OtherPhotoFragment) {
                otherPhotoFragment.setAppBarExpanded(isExpand);
            }
        }
    }

    private void initHeadView() {
        // The title is userName followed by a fixed suffix; an absent username extra yields "null"
        // in front of it.
        String final_title = userName + "的收藏";
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitle(final_title);
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public String getPageId() {
        // Returns null; touch-down statistics use getPageIdForTouchDown, which gives the
        // collection fragment's page id.
        return null;
    }

}
