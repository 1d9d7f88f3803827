/*
 * Shows the designer description passed under "description" in a scrollable TextView; a missing or
 * empty value leaves the layout's own text in place.
 */
package com.lorlaren.decoration.pages.decoration;

import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.TextView;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.pages.AppBaseFragment;

public class DesignerInfoFragment extends AppBaseFragment {

    @Override
    public String getPageId() {
        return null;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.layout_designer_info;
    }

    @Override
    protected void initView(View view) {
        TextView descriptionView = (TextView) view.findViewById(R.id.tv_designer_description);
        // Lets a description longer than the view scroll inside the TextView itself instead of
        // being cut off.
        descriptionView.setMovementMethod(ScrollingMovementMethod.getInstance());
        Bundle bundle = getArguments();
        if (bundle != null) {
            String description = bundle.getString("description");
            if (!TextUtils.isEmpty(description)) {
                descriptionView.setText(description);
            }
        }
    }
}
