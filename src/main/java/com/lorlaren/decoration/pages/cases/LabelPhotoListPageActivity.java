/*
 * Opens a screen that lists items for a given key and id. open() puts both values into the intent,
 * onCreate reads them back and adds a LabelPhotoListPageFragment that gets them as arguments, then
 * sets up a header with a back button and a fixed title.
 */
package com.lorlaren.decoration.pages.cases;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.haopinjia.base.common.widget.HeadView;
import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.AppBaseActivity;

public class LabelPhotoListPageActivity extends AppBaseActivity {

    private HeadView headView;
    private FragmentManager fragmentManager;

    private String key;
    private String id;


    @Override
    public String getPageId() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_case_list_page);
        readExtras();
    }

    /**
     * Both values travel as intent extras named "key" and "id".
     */
    public static void open(Context context, String key, String id) {
        Intent intent = new Intent(context, LabelPhotoListPageActivity.class);
        intent.putExtra("key", key);
        intent.putExtra("id", id);
        context.startActivity(intent);
    }


    private void readExtras() {

        // Expects the extras that open() puts in; the fragment is set up before the header.
        Bundle extras = getIntent().getExtras();
        key = extras.getString("key");
        id = extras.getString("id");
        setupFragment();
        initHeadView();
    }

    private void setupFragment() {
        fragmentManager = getSupportFragmentManager();
        // A recreated activity gets its fragment back from the saved state.
        if (fragmentManager.findFragmentByTag("homePageFragment") != null) {
            return;
        }
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        LabelPhotoListPageFragment fragment = new LabelPhotoListPageFragment();
        Bundle bundle = new Bundle();
        bundle.putString("key", key);
        bundle.putString("id", id);
        fragment.setArguments(bundle);
        // The fixed tag is what the lookup above uses to find an existing fragment.
        transaction.add(R.id.main_content, fragment, "homePageFragment");
        transaction.show(fragment);
        transaction.commit();
    }


    private void initHeadView() {
        headView = (HeadView) findViewById(R.id.head_view);
        headView.setBackgroundResource(R.color.color_theme);
        headView.setLeftBtn(R.mipmap.back_white, new HeadView.OnButtonClickListener() {
            @Override
            public void onClick(View view) {
                // The back button only finishes this activity.
                LabelPhotoListPageActivity.this.finish();
            }
        });
        headView.setTitle("图库");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }
}
