/*
 * Stand-in for the company base library's TagFlow.OnTagSelectListener (com.haopinjia.base.common,
 * not served by any registry): told which tags of a FlowTagLayout are selected.
 */
package com.haopinjia.base.common.widget.TagFlow;

import java.util.List;

public interface OnTagSelectListener {
    void onItemSelect(FlowTagLayout parent, List<Integer> selectedList);
}
