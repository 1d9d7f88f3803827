/*
 * Horizontal bar of filter tabs. Each addItemToExpandTab call appends a ToggleButton, a display
 * name and a PopOneGridView at the same index, so one tab index ties all three together. Checking
 * a toggle unchecks the others and drops its popup below the bar, and any dismissal of the popup
 * unchecks the toggle again. A selection in a popup relabels its toggle before the caller's
 * listener runs, while resetViewOther rewinds the other popups to position 0 with no callback.
 */
package com.lorlaren.decoration.view.expandtab;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ToggleButton;

import com.lorlaren.decoration.R;
import com.lorlaren.decoration.bean.TypeList;

import java.util.ArrayList;
import java.util.List;

/**
 * 筛选栏: 每个筛选一个开关按钮, 点开后在下方弹出该筛选的选项网格(PopOneGridView).
 * 选中后按钮显示所选项名称(选"全部"即第0项时显示筛选名称).
 */
public class ExpandTabView extends LinearLayout {

    /**
     * These parallel lists are indexed by tab and grow together in addItemToExpandTab, so they
     * always have equal length.
     */
    private final List<ToggleButton> toggles = new ArrayList<ToggleButton>();
    private final List<String> names = new ArrayList<String>();
    private final List<PopOneGridView> pops = new ArrayList<PopOneGridView>();

    public ExpandTabView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
    }

    public ExpandTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    /**
     * 添加一个筛选
     *
     * @param name       筛选名称
     * @param items      选项, 第0项为"全部"
     * @param itemLayout 选项布局 (含tv_name, 可含iv_icon)
     * @param listener   选中回调
     */
    public void addItemToExpandTab(String name, List<TypeList> items, int itemLayout, final PopOneGridView.OnSelectListener listener) {
        // This is the index the new tab will take, captured before the lists grow so the closures
        // below refer to it. For example, the third call gets 2.
        final int tab = toggles.size();
        final ToggleButton toggle = new ToggleButton(getContext());
        toggle.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_white));
        toggle.setTextColor(ContextCompat.getColor(getContext(), R.color.color_text_middle));
        toggle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        toggle.setGravity(Gravity.CENTER);
        toggle.setSingleLine(true);
        final PopOneGridView pop = new PopOneGridView(getContext(), items, itemLayout);
        // Wraps the caller's listener so the toggle label is refreshed first. The listener must
        // not be null, or both callbacks throw.
        pop.setOnSelectListener(new PopOneGridView.OnSelectListener() {
            @Override
            public void getValue(TypeList data, int position) {
                showText(tab);
                listener.getValue(data, position);
            }

            @Override
            public void onPopShow() {
                listener.onPopShow();
            }
        });
        // Every dismissal, whether from a selection, an outside touch or the toggle itself, leaves
        // the toggle unchecked, so button state follows popup visibility.
        pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                toggle.setChecked(false);
            }
        });
        toggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // 同时只打开一个弹框
                    for (int i = 0; i < toggles.size(); i++) {
                        if (i != tab) {
                            // Unchecking another toggle fires its own listener, which dismisses
                            // its popup if it is showing. This keeps at most one popup open.
                            toggles.get(i).setChecked(false);
                        }
                    }
                    pop.show(ExpandTabView.this);
                } else if (pop.isShowing()) {
                    pop.dismiss();
                }
            }
        });
        toggles.add(toggle);
        names.add(name);
        pops.add(pop);
        // Width 0 with weight 1 shares the bar's width equally among all tabs.
        addView(toggle, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        // Labels the toggle at once. With the default selection 0, it shows the filter name.
        showText(tab);
    }

    /**
     * 选中第tab个筛选的第option项并回调getValue
     */
    public void setCurrentItem(int tab, int option) {
        // Goes through select, so it also dismisses the popup, relabels the toggle and calls the
        // listener. Both indices must be in range.
        pops.get(tab).select(option);
    }

    /**
     * 除第tab个外, 其余筛选都回到第0项("全部"), 不回调
     */
    public void resetViewOther(int tab) {
        for (int i = 0; i < pops.size(); i++) {
            if (i != tab) {
                // setSelectedPosition only moves the highlight and fires no getValue, so the label
                // is refreshed here by hand.
                pops.get(i).setSelectedPosition(0);
                showText(i);
            }
        }
    }

    private void showText(int tab) {
        PopOneGridView pop = pops.get(tab);
        // Position 0 shows the filter name, and any other position shows that option's name. For
        // example, selection 3 shows items.get(3).getName().
        String text = pop.getSelectedPosition() == 0 ? names.get(tab) : pop.getItem(pop.getSelectedPosition()).getName();
        ToggleButton toggle = toggles.get(tab);
        // Text on, text off and the current text all get the same string, because ToggleButton
        // swaps in its on/off text whenever its checked state changes.
        toggle.setTextOn(text);
        toggle.setTextOff(text);
        toggle.setText(text);
    }
}
