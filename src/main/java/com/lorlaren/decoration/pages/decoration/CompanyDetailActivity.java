/*
 * Hosts a company detail screen: a header with logo, short name and address sits above a draggable
 * panel with four tabs for summary, designers, cases and shops. onCreate registers with EventBus,
 * reads the company id from the intent and builds the views, then loadCompanyDetail fetches the
 * company. Only a success response with data reaches the part of showCompanyInfo that fills the
 * header and creates the tab fragments and pager, so a failed load leaves no tabs. Child fragments
 * post BooleanWrapper events that onCanDrag turns into the drag layout's touch mode, and IntBox
 * events switch the pager to a tab index. Resume and pause report page start and end to analytics.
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
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.haopinjia.base.common.utils.JLog;
import com.haopinjia.base.common.utils.JsonConverter;
import com.haopinjia.base.common.utils.ProgressDialogUtil;
import com.haopinjia.base.common.widget.HeadView;
import com.haopinjia.base.common.widget.ToastView;
import com.lorlaren.analyticslib.AnalyzeAgent;
import com.lorlaren.analyticslib.bean.AnalyEventMap;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.BaseResponse;
import com.lorlaren.decoration.bean.CompanyInfo;
import com.lorlaren.decoration.callback.BooleanWrapper;
import com.lorlaren.decoration.callback.IntBox;
import com.lorlaren.decoration.net.DecorationBiz;
import com.lorlaren.decoration.pages.AppBaseActivity;
import com.lorlaren.decoration.pages.adapter.FragmentListPagerAdapter;

import github.chenupt.dragtoplayout.DragTopLayout;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import rx.Observer;

public class CompanyDetailActivity extends AppBaseActivity {
    /**
     * Key shared by start, readIntent and every child fragment's arguments.
     */
    public final static String COMPANY_ID = "company_id";
    private HeadView headView;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private DragTopLayout dragLayout;
    /**
     * Tab labels, index-matched to fragments: 0 summary, 1 designers, 2 cases, 3 shops.
     */
    private ArrayList<String> titles;
    private ArrayList<Fragment> fragments;
    private SimpleDraweeView companyPhoto;
    private TextView companyName;
    private TextView companyLocation;

    /**
     * Null until a detail response arrives; the panel listener checks it before reading the short
     * name.
     */
    private CompanyInfo companyInfo;
    private String companyId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_detail);
        // Registered before the content is built so fragment events are received; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        readIntent();
        initViews();
    }

    private void readIntent(){
        Intent intent = this.getIntent();
        if(intent!=null){
            // companyId stays null when the extra is missing, and the detail request is then made
            // with null.
            companyId = intent.getStringExtra(COMPANY_ID);
        }
    }

    private void initHead(){
        JLog.v(TAG,"initHead");
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setTitle("装修公司");
        // The back button only finishes the activity; both right buttons are hidden.
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headView.setRightOneBtnGone();
        headView.setRightTwoBtnGone();
    }

    private void initViews(){
        initHead();
        titles = new ArrayList<>();
        titles.add("首页");
        titles.add("设计团队");
        titles.add("装修案例");
        titles.add("公司门店");
        fragments = new ArrayList<>();
        dragLayout = (DragTopLayout) findViewById(R.id.drag_layout);
        tabLayout = (TabLayout) findViewById(R.id.tablayout);
        viewPager = (ViewPager) findViewById(R.id.vp_container);
        companyPhoto = (SimpleDraweeView) findViewById(R.id.iv_company_photo);
        companyName = (TextView) findViewById(R.id.tv_compnay_name);
        companyLocation = (TextView) findViewById(R.id.tv_compnay_location);
        companyLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CompanyLocationActivity.start(CompanyDetailActivity.this, companyInfo);
            }
        });
        loadCompanyDetail();
    }

    private void loadCompanyDetail(){
        // The loading dialog is dismissed by onCompleted or by onError, whichever ends the
        // request.
        ProgressDialogUtil.showLoadingDialog(this, R.string.loading);
        DecorationBiz.getInstance(getApplicationContext()).getCompanyDetail(companyId, new Observer<Object>() {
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
            public void onNext(Object o) {
                BaseResponse<CompanyInfo> response = (BaseResponse<CompanyInfo>)o;
                handleResponse(response);
            }

            public void handleResponse(BaseResponse<CompanyInfo> response){
                // Any code other than "1000" shows the server's description and builds no tabs.
                if("1000".equals(response.getCode())){
                    showCompanyInfo(response.getData());
                }else{
                    ToastView.showAutoDismiss(getApplicationContext(), response.getDescription());
                }
            }
        });
    }

    public void showCompanyInfo(CompanyInfo companyInfo){
        this.companyInfo = companyInfo;
        // Null data is stored and then returns, so no fragments are created and the pager stays
        // without an adapter.
        if(this.companyInfo==null){
            return;
        }
        // An empty logo leaves the image view as it was.
        if(!TextUtils.isEmpty(this.companyInfo.getLogo())){
            companyPhoto.setImageURI(Uri.parse(this.companyInfo.getLogo()));
        }
        companyName.setText(this.companyInfo.getShort_name());
        companyLocation.setText(this.companyInfo.getAddress());

        Bundle summaryBundle = new Bundle();
        summaryBundle.putString(COMPANY_ID,companyId);
        // The summary tab gets the whole company as JSON plus the id, under the "companyinfo" key.
        summaryBundle.putString("companyinfo",JsonConverter.toJsonString(this.companyInfo));
        CompanySummaryFragment companySummaryFragment = new CompanySummaryFragment();
        companySummaryFragment.setArguments(summaryBundle);
        fragments.add(companySummaryFragment);

        Bundle bundle = new Bundle();
        // One Bundle instance is shared as arguments by the designer, case and shop fragments;
        // each reads only the company id from it.
        bundle.putString(COMPANY_ID,companyId);
        CompanyDesignerFragment companyDesignerFragment = new CompanyDesignerFragment();
        companyDesignerFragment.setArguments(bundle);
        fragments.add(companyDesignerFragment);
        CompanyCaseFragment companyCaseFragment = new CompanyCaseFragment();
        companyCaseFragment.setArguments(bundle);
        fragments.add(companyCaseFragment);
        CompanyShopFragment companyShopFragment = new CompanyShopFragment();
        companyShopFragment.setArguments(bundle);
        fragments.add(companyShopFragment);
        // Over-drag is off; onRefresh and onSliding are left empty.
        dragLayout.setOverDrag(false);
        dragLayout.listener(new DragTopLayout.PanelListener() {
            @Override
            public void onRefresh() {

            }

            @Override
            public void onPanelStateChanged(DragTopLayout.PanelState state) {
                // show the company name in the header while the top panel is collapsed
                if (CompanyDetailActivity.this.companyInfo == null) {
                    return;
                } else if (state == DragTopLayout.PanelState.COLLAPSED) {
                    headView.setTitle(CompanyDetailActivity.this.companyInfo.getShort_name());
                } else if (state == DragTopLayout.PanelState.EXPANDED) {
                    headView.setTitle("装修公司");
                }
            }

            @Override
            public void onSliding(float v) {

            }
        });
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setSelectedTabIndicatorHeight(getResources().getDimensionPixelSize(R.dimen.dimen_1));
        tabLayout.setSelectedTabIndicatorColor(getResources().getColor(R.color.color_theme));
        // Keeping 3 pages on each side of the current one holds all four tabs. No tab's view is
        // destroyed on switching, so its list is not reloaded through onViewCreated.
        viewPager.setOffscreenPageLimit(3);
        viewPager.setAdapter(new FragmentListPagerAdapter(getSupportFragmentManager(), fragments) {
            @Override
            public Fragment getItem(int position) {
                // Returns the instances already built, in the same order as titles, rather than
                // new ones.
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles.get(position);
            }
        });
        // Tabs are created from the adapter's page titles, so tab count and labels follow
        // fragments and titles.
        tabLayout.setupWithViewPager(viewPager);

        LinearLayout linearLayout = null;
        // Each direct child of the TabLayout is cast to LinearLayout to draw vertical dividers
        // between tabs; a child of another type would throw ClassCastException.
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            linearLayout = (LinearLayout) tabLayout.getChildAt(i);
            linearLayout.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
            linearLayout.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.layout_divider_vertical));
        }
    }

    public static void start(Activity activity,String companyId){
        Intent intent = new Intent(activity,CompanyDetailActivity.class);
        intent.putExtra(COMPANY_ID,companyId);
        activity.startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onCompanyContentChangeIndex(IntBox indexBox){
        // The value is a tab index in fragments order; for example, 2 shows the case tab.
        viewPager.setCurrentItem(indexBox.getValue());
    }

    @Subscribe
    public void onCanDrag(BooleanWrapper b){
        // Children post AttachUtil's result on scroll and on becoming visible, and it becomes the
        // drag layout's touch mode.
        dragLayout.setTouchMode(b.value);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AnalyzeAgent.getInstance().onPageStart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AnalyEventMap map = new AnalyEventMap();
        // The page end carries the company id, while onResume's page start sends no parameters.
        map.put("id", companyId);
        AnalyzeAgent.getInstance().onPageEnd(getPageId(), map);
    }

    @Override
    public String getPageId() {
        return "page_company_detail";
    }
}
