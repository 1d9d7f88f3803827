/*
 * Shows a designer's profile page. The designer_id extra is read first; then the views are bound
 * and the designer detail is fetched. On success, the header fields are filled and two tabs are
 * built: a DesignerCaseListFragment given the same designer_id and a DesignerInfoFragment given
 * the description. The activity is registered on EventBus from onCreate to onDestroy. In that time
 * the case list's scroll events set whether the top panel can be dragged. The header title follows
 * the panel state. Clicks start a call, a design application or the company page, and analytics
 * page start and end are reported in onResume and onPause.
 */
package com.lorlaren.decoration.pages.decoration;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.haopinjia.base.common.utils.JLog;
import com.haopinjia.base.common.utils.ProgressDialogUtil;
import com.haopinjia.base.common.widget.HeadView;
import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.DesignerDetail;
import com.lorlaren.decoration.callback.BooleanWrapper;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseActivity;
import com.lorlaren.decoration.pages.adapter.FragmentListPagerAdapter;
import com.lorlaren.decoration.pages.freeapply.NewFreeDesignApplyActivity;
import com.haopinjia.base.common.utils.AppUtil;
import com.lorlaren.decoration.utils.sputil.AppInfoSPUtil;

import github.chenupt.dragtoplayout.DragTopLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;

public class DesignerDetailActivity extends AppBaseActivity implements View.OnClickListener {

    private HeadView headView;
    private SimpleDraweeView logoView;
    private TextView nameView;
    private TextView locationView;
    private TextView priceView;
    private SimpleDraweeView companyLogoView;
    private TextView companyNameView;
    private RelativeLayout companyContainer;
    private LinearLayout applyDesignLayout;
    private LinearLayout seekAdviceLayout;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DragTopLayout dragLayout;

    private String designerId;
    /**
     * Stays null until a successful response arrives; the panel listener and the company click
     * both check it before use.
     */
    private DesignerDetail designer;

    private ArrayList<String> tabTitles;
    private ArrayList<Fragment> fragments;

    @Override
    public String getPageId() {
        return "page_designer_detail";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_designer_detail);
        // Registered before the tabs exist, so the case list's first BooleanWrapper events are not
        // lost.
        EventBus.getDefault().register(this);
        // Must precede initViews, because initViews ends by requesting the detail with designerId;
        // without the extra, null is sent.
        readDesignerId();
        initViews();
    }

    private void readDesignerId() {
        Intent intent = getIntent();
        if (intent != null) {
            designerId = intent.getStringExtra("designer_id");
        }
    }

    private void initHead() {
        JLog.v(TAG, "initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitle("设计师详情");
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
    }

    private void initViews() {
        initHead();
        logoView = (SimpleDraweeView) findViewById(R.id.iv_designer_photo);
        nameView = (TextView) findViewById(R.id.tv_designer_name);

        locationView = (TextView) findViewById(R.id.tv_designer_location);

        priceView = (TextView) findViewById(R.id.tv_designer_price);

        companyLogoView = (SimpleDraweeView) findViewById(R.id.iv_company_photo);

        companyNameView = (TextView) findViewById(R.id.tv_comapny_name);
        companyContainer = (RelativeLayout) findViewById(R.id.rl_company_container);
        companyContainer.setOnClickListener(this);

        applyDesignLayout = (LinearLayout) findViewById(R.id.ll_apply_design);
        applyDesignLayout.setOnClickListener(this);

        seekAdviceLayout = (LinearLayout) findViewById(R.id.ll_seek_advice);
        seekAdviceLayout.setOnClickListener(this);

        tabLayout = (TabLayout) findViewById(R.id.tablayout);

        viewPager = (ViewPager) findViewById(R.id.vp_container);

        dragLayout = (DragTopLayout) findViewById(R.id.drag_layout);
        dragLayout.setOverDrag(false);
        // Once the detail is loaded, the title shows the designer's name when the panel is
        // collapsed and the generic title when it is expanded.
        dragLayout.listener(new DragTopLayout.PanelListener() {
            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState state) {
                if (designer != null) {
                    if (state == DragTopLayout.PanelState.COLLAPSED) {
                        headView.setTitle(designer.getName());
                    } else if (state == DragTopLayout.PanelState.EXPANDED) {
                        headView.setTitle("设计师详情");
                    }
                }
            }

            @Override
            public void onRefresh() {

            }

            @Override
            public void onSliding(float v) {

            }
        });

        // Titles are matched to fragments by index, so this order must match the order of
        // fragments.add calls in showDesigner: cases first, then the profile.
        tabTitles = new ArrayList<>();
        tabTitles.add("案例作品");
        tabTitles.add("TA的简介");
        fragments = new ArrayList<>();

        // Called last so every view field is bound before the response handler writes to them.
        loadDesignerDetail();
    }

    private void loadDesignerDetail() {
        // The dialog is closed in onCompleted on success or in onError on failure.
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);
        DecorationBiz.getInstance(getApplicationContext()).getDesignerDetail(designerId, new Observer<BaseResponse<DesignerDetail>>() {
            @Override
            public void onCompleted() {
                ProgressDialogUtil.dismissLoadingDialog();
            }

            @Override
            public void onError(Throwable e) {
                ProgressDialogUtil.dismissLoadingDialog();
                ToastView.showNetWorkExceptionAutoDissmiss(getApplicationContext(), e);
            }

            @Override
            public void onNext(BaseResponse<DesignerDetail> response) {
                // A success with null data reaches showDesigner, which stores null and leaves the
                // views untouched.
                if ("1000".equals(response.getCode())) {
                    showDesigner(response.getData());
                } else {
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            }
        });
    }

    private void showDesigner(DesignerDetail designer) {
        this.designer = designer;
        if (this.designer != null) {
            if (!TextUtils.isEmpty(this.designer.getLogo())) {
                logoView.setImageURI(Uri.parse(this.designer.getLogo()));
            }
            nameView.setText(this.designer.getName());
            locationView.setText(this.designer.getProvince() + " " + this.designer.getCity());
            // A price of "0" or an empty price shows the negotiable label; otherwise the unit is
            // appended, so "300" becomes "300元/㎡".
            if ("0".equals(this.designer.getPrice()) || TextUtils.isEmpty(this.designer.getPrice())) {
                priceView.setText("面议");
            } else {
                priceView.setText(this.designer.getPrice() + "元/㎡");
            }

            // Without a company id the company row is hidden and the drag layout is asked to
            // redraw, because its header content changed height.
            if (TextUtils.isEmpty(this.designer.getCompany_id())) {
                companyContainer.setVisibility(View.GONE);
                dragLayout.postInvalidate();
            } else {
                companyContainer.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(this.designer.getCompany_logo())) {
                    companyLogoView.setImageURI(Uri.parse(this.designer.getCompany_logo()));
                }
                companyNameView.setText(this.designer.getCompany_name());
            }

            // Fragments are created only after the detail arrives, because the profile tab needs
            // the description from the response.
            DesignerCaseListFragment caseListFragment = new DesignerCaseListFragment();
            Bundle bundle = new Bundle();
            bundle.putString("designer_id", designerId);
            caseListFragment.setArguments(bundle);
            fragments.add(caseListFragment);

            DesignerInfoFragment infoFragment = new DesignerInfoFragment();
            bundle = new Bundle();
            bundle.putString("description", this.designer.getDescription());
            infoFragment.setArguments(bundle);
            fragments.add(infoFragment);

            tabLayout.setTabMode(TabLayout.MODE_FIXED);
            tabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.dimen_1));
            tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_theme));
            // With two tabs, a limit of 1 keeps both fragments alive while switching between them.
            viewPager.setOffscreenPageLimit(1);
            // The overrides read this activity's own fragments and tabTitles lists by position, so
            // both lists must have the same size.
            FragmentListPagerAdapter adapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments) {
                @Override
                public Fragment getItem(int position) {
                    return fragments.get(position);
                }

                @Override
                public int getCount() {
                    return fragments.size();
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return tabTitles.get(position);
                }
            };
            viewPager.setAdapter(adapter);

            tabLayout.setupWithViewPager(viewPager);

            // Each direct child of the TabLayout is cast to LinearLayout and given middle
            // dividers, which draws the vertical divider between the tabs it holds.
            for (int i = 0; i < tabLayout.getChildCount(); i++) {
                LinearLayout linearLayout = (LinearLayout) tabLayout.getChildAt(i);
                linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
                linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));
            }
        }
    }

    /**
     * Writes the extra under the key that readDesignerId reads.
     */
    public static void open(Activity activity, String designId) {
        Intent intent = new Intent(activity, DesignerDetailActivity.class);
        intent.putExtra("designer_id", designId);
        activity.startActivity(intent);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_seek_advice:
                // Logs the call event with this page's id before dialing the phone number stored
                // in the app info preferences.
                AnalyEventMap eventMap = new AnalyEventMap();
                eventMap.put("page_id", getPageId());
                AnalyzeAgent.getInstance().onCustomEvent("service_call_phone", getPageId(), eventMap);
                AppUtil.dialPhoneNumber(getApplicationContext(), AppInfoSPUtil.getAppInfo(getApplicationContext()).getApp_tel());
                break;
            case R.id.ll_apply_design:
                // Starts the application form with two empty strings as its arguments.
                NewFreeDesignApplyActivity.start(this, "", "");
                break;
            case R.id.rl_company_container:
                // Before the detail loads, designer is null and a tap on the company row does
                // nothing.
                if (designer != null) {
                    CompanyDetailActivity.start(this, designer.getCompany_id());
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate so the destroyed activity no longer receives
        // BooleanWrapper events.
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onCanDrag(BooleanWrapper value) {
        // The flag comes from the case list's scroll listener and decides whether the drag layout
        // reacts to touches.
        dragLayout.setTouchMode(value.value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page view started in onResume and tags it with the designer id.
        AnalyEventMap eventMap = new AnalyEventMap();
        eventMap.put("id", designerId);
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), eventMap);
    }
}
