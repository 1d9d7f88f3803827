/*
 * Stand-in for the company base library's banner Holder (com.haopinjia.base.common, not served by
 * any registry): one banner page; createView makes its view, UpdateUI fills it with a bean.
 */
package com.haopinjia.base.common.pages.banner.holder;

import android.content.Context;
import android.view.View;

public interface Holder {
    View createView(Context context);

    void UpdateUI(Context context, int position, Object bean);
}
