/*
 * Stand-in for DragTopLayout (github.chenupt.dragtoplayout, not served by any registry). A
 * vertical layout of a top panel (first child) over a content view (second child, as tall as this
 * layout). While touch mode is on, a vertical drag moves both: dragging up
 * collapses the top panel, dragging down expands it; on release the panel settles fully
 * collapsed or expanded (whichever is nearer) and the listener hears PanelState.COLLAPSED or
 * EXPANDED when the state changes. With over-drag on, the panel can be pulled below its expanded
 * place; letting go there calls the listener's onRefresh().
 */
package github.chenupt.dragtoplayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

public class DragTopLayout extends ViewGroup {

    /**
     * This stub has no SLIDING state, which the library's PanelState has. A panel in mid-drag is
     * therefore never reported as sliding here, and only COLLAPSED and EXPANDED reach
     * onPanelStateChanged.
     */
    public enum PanelState {
        COLLAPSED, EXPANDED
    }

    public interface PanelListener {
        /** Released while over-dragged below the expanded place. */
        void onRefresh();

        /** The panel settled in a new state. */
        void onPanelStateChanged(PanelState state);

        /** While dragging: how far the panel is expanded, 0 (collapsed) to 1 (expanded). */
        void onSliding(float ratio);
    }

    private PanelListener listener;
    private boolean touchMode = true;
    private boolean overDrag;
    private PanelState panelState = PanelState.EXPANDED;
    /** How far the top panel is pushed up: 0 expanded, its height collapsed, below 0 over-dragged. */
    private int collapseOffset;
    private final int touchSlop;
    private float lastY;
    private float downX;
    private float downY;
    private boolean dragging;

    public DragTopLayout(Context context) {
        this(context, null);
    }

    public DragTopLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void listener(PanelListener listener) {
        this.listener = listener;
    }

    /** Whether drags move the panel (callers turn it on while their list is at its top). */
    public void setTouchMode(boolean touchMode) {
        this.touchMode = touchMode;
    }

    /** Whether the panel may be pulled below its expanded place. */
    public void setOverDrag(boolean overDrag) {
        this.overDrag = overDrag;
    }

    private int topHeight() {
        return getChildCount() > 0 ? getChildAt(0).getMeasuredHeight() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        if (getChildCount() > 0) {
            View top = getChildAt(0);
            top.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    getChildMeasureSpec(heightMeasureSpec, 0, top.getLayoutParams().height));
        }
        if (getChildCount() > 1) {
            getChildAt(1).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        if (panelState == PanelState.COLLAPSED && !dragging) {
            // Stays collapsed when the panel's height changes (e.g. its data arrived).
            collapseOffset = topHeight();
        }
        placeChildren();
    }

    /** Puts the top panel collapseOffset above the top edge and the content right below it. */
    private void placeChildren() {
        int width = getWidth();
        int y = -collapseOffset;
        if (getChildCount() > 0) {
            View top = getChildAt(0);
            top.layout(0, y, width, y + top.getMeasuredHeight());
            y += top.getMeasuredHeight();
        }
        if (getChildCount() > 1) {
            View content = getChildAt(1);
            content.layout(0, y, width, y + content.getMeasuredHeight());
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                dragging = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!touchMode || topHeight() == 0) {
                    return false;
                }
                float dy = ev.getY() - downY;
                float dx = ev.getX() - downX;
                if (Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx)) {
                    boolean canCollapse = dy < 0 && collapseOffset < topHeight();
                    boolean canExpand = dy > 0 && (collapseOffset > 0 || overDrag);
                    if (canCollapse || canExpand) {
                        dragging = true;
                        lastY = ev.getY();
                        return true;
                    }
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastY = ev.getY();
                // Take the gesture so a drag on the panel itself (not a child) can move it.
                return touchMode && topHeight() > 0;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(ev.getY() - lastY) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    moveTo(collapseOffset - (int) (ev.getY() - lastY));
                    lastY = ev.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    settle();
                }
                return true;
            default:
                return true;
        }
    }

    private void moveTo(int offset) {
        int min = overDrag ? -topHeight() / 2 : 0;
        int clamped = Math.max(min, Math.min(topHeight(), offset));
        if (clamped == collapseOffset) {
            return;
        }
        collapseOffset = clamped;
        placeChildren();
        if (listener != null) {
            listener.onSliding(1f - Math.max(0, collapseOffset) / (float) topHeight());
        }
    }

    /** Snaps to collapsed or expanded and reports a changed state. */
    private void settle() {
        boolean refresh = collapseOffset < 0;
        PanelState state = collapseOffset > topHeight() / 2 ? PanelState.COLLAPSED : PanelState.EXPANDED;
        // The offset jumps straight to its end place in this stub, while the library slides the
        // panel there over several frames with ViewDragHelper. So onSliding here goes from the
        // release value to 0 or 1 in a single step.
        collapseOffset = state == PanelState.COLLAPSED ? topHeight() : 0;
        placeChildren();
        if (listener != null) {
            listener.onSliding(state == PanelState.COLLAPSED ? 0f : 1f);
        }
        if (state != panelState) {
            panelState = state;
            if (listener != null) {
                listener.onPanelStateChanged(state);
            }
        }
        if (refresh && listener != null) {
            listener.onRefresh();
        }
    }
}
