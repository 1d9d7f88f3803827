/*
 * Stand-in for DragTopLayout's helper class (github.chenupt.dragtoplayout, not served by any
 * registry): isAdapterViewAttach(list) tells whether a list is scrolled to its top, so the top
 * panel may be dragged down.
 */
package github.chenupt.dragtoplayout;

import android.view.View;
import android.widget.AbsListView;

public class AttachUtil {

    /** True for an empty list, or when its first row is shown whole at the top. */
    public static boolean isAdapterViewAttach(AbsListView listView) {
        if (listView.getChildCount() == 0) {
            return true;
        }
        View first = listView.getChildAt(0);
        return listView.getFirstVisiblePosition() == 0 && first.getTop() >= listView.getPaddingTop();
    }
}
