/*
 * Stand-in for the company base library's HeadView (com.haopinjia.base.common, not served by any
 * registry): the screens' title bar; a left image button (id head_left_img), a centred title
 * (tv_title), a right text button (head_right_text) and a right image button. The ids are declared
 * in stubs/res/values/sdk.xml.
 */
package com.haopinjia.base.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.haopinjia.base.common.utils.DensityUtil;
import com.lorlaren.decoration.R;

public class HeadView extends RelativeLayout {

    public interface OnButtonClickListener {
        void onClick(View view);
    }

    private ImageView leftImage;
    private TextView titleView;
    private TextView rightText;
    private ImageView rightImage;

    public HeadView(Context context) {
        this(context, null);
    }

    public HeadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int height = DensityUtil.dp2px(context, 48);
        int padding = DensityUtil.dp2px(context, 12);
        setMinimumHeight(height);

        leftImage = new ImageView(context);
        leftImage.setId(R.id.head_left_img);
        leftImage.setPadding(padding, padding, padding, padding);
        LayoutParams leftParams = new LayoutParams(height, height);
        leftParams.addRule(ALIGN_PARENT_LEFT);
        leftParams.addRule(CENTER_VERTICAL);
        addView(leftImage, leftParams);

        rightImage = new ImageView(context);
        rightImage.setId(View.generateViewId());
        rightImage.setPadding(padding, padding, padding, padding);
        LayoutParams rightImageParams = new LayoutParams(height, height);
        rightImageParams.addRule(ALIGN_PARENT_RIGHT);
        rightImageParams.addRule(CENTER_VERTICAL);
        addView(rightImage, rightImageParams);

        rightText = new TextView(context);
        rightText.setId(R.id.head_right_text);
        rightText.setGravity(Gravity.CENTER);
        rightText.setTextColor(Color.WHITE);
        rightText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightText.setPadding(padding, 0, padding, 0);
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.HeadView);
        rightText.setText(attributes.getString(R.styleable.HeadView_headRightText));
        attributes.recycle();
        LayoutParams rightTextParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        rightTextParams.addRule(LEFT_OF, rightImage.getId());
        rightTextParams.addRule(CENTER_VERTICAL);
        addView(rightText, rightTextParams);

        titleView = new TextView(context);
        titleView.setId(R.id.tv_title);
        titleView.setGravity(Gravity.CENTER);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, height);
        titleParams.addRule(CENTER_IN_PARENT);
        titleParams.leftMargin = height;
        titleParams.rightMargin = height;
        addView(titleView, titleParams);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /** Shows the image on the left; a tap calls the listener. */
    public void setLeftBtn(int imageResId, final OnButtonClickListener listener) {
        leftImage.setImageResource(imageResId);
        leftImage.setVisibility(VISIBLE);
        leftImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
            }
        });
    }

    /** Hides the right text button (head_right_text). */
    public void setRightOneBtnGone() {
        rightText.setVisibility(GONE);
    }

    /** Hides the right image button. */
    public void setRightTwoBtnGone() {
        rightImage.setVisibility(GONE);
    }
}
