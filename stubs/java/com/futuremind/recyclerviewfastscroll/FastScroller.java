// Stand-in for the RecyclerViewFastScroll library (not served here): a vertical strip placed beside
// a RecyclerView. Children: 0 = bubble TextView (GONE unless dragging), 1 = handle View.
// Touch anywhere on the view (ACTION_DOWN/MOVE): y / height -> fraction -> adapter position
// (fraction * itemCount, clamped), rv.scrollToPosition(pos), handle moved, bubble shows
// getSectionTitle(pos) when the adapter implements SectionTitleProvider. ACTION_UP/CANCEL hides the
// bubble. When the list scrolls by other means the handle follows and the bubble text is updated
// to the first visible position.
package com.futuremind.recyclerviewfastscroll;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class FastScroller extends LinearLayout {
    private final TextView bubble;
    private final View handle;
    private RecyclerView recyclerView;
    private boolean dragging;

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            if (dragging) return;
            int range = rv.computeVerticalScrollRange() - rv.computeVerticalScrollExtent();
            float fraction = range > 0 ? rv.computeVerticalScrollOffset() / (float) range : 0f;
            moveHandle(fraction);
            int first = firstVisiblePosition(rv);
            if (first >= 0) updateBubble(first);
        }
    };

    public FastScroller(Context context) { this(context, null); }

    public FastScroller(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    /**
     * The bubble and handle colours and sizes are fixed here, and attrs only reaches the
     * LinearLayout superclass; unlike the library, this stub reads none of the fastscroll__ style
     * attributes, such as bubble colour or handle colour.
     */
    public FastScroller(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.TOP);
        setClipChildren(false);

        bubble = new TextView(context);
        bubble.setTextColor(0xFFFFFFFF);
        bubble.setGravity(Gravity.CENTER);
        bubble.setMinWidth(dp(40));
        bubble.setPadding(dp(10), dp(6), dp(10), dp(6));
        GradientDrawable bubbleBg = new GradientDrawable();
        bubbleBg.setColor(0xFF29B6F6);
        bubbleBg.setCornerRadius(dp(20));
        bubble.setBackground(bubbleBg);
        bubble.setVisibility(GONE);
        LayoutParams blp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        blp.rightMargin = dp(4);
        addView(bubble, blp);

        handle = new View(context);
        GradientDrawable handleBg = new GradientDrawable();
        handleBg.setColor(0xFF9E9E9E);
        handleBg.setCornerRadius(dp(4));
        handle.setBackground(handleBg);
        addView(handle, new LayoutParams(dp(8), dp(40)));
        setPadding(dp(2), 0, dp(2), 0);
    }

    public void setRecyclerView(RecyclerView rv) {
        if (recyclerView != null) recyclerView.removeOnScrollListener(scrollListener);
        recyclerView = rv;
        if (rv != null) rv.addOnScrollListener(scrollListener);
    }

    public TextView getBubble() { return bubble; }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                dragging = true;
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                int h = getHeight();
                setScrollerPosition(h > 0 ? event.getY() / h : 0f);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                bubble.setVisibility(GONE);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /** Scrolls the list to the position at this fraction (0..1) of its length; used by the touch path. */
    public void setScrollerPosition(float fraction) {
        fraction = Math.max(0f, Math.min(1f, fraction));
        moveHandle(fraction);
        if (recyclerView == null || recyclerView.getAdapter() == null) return;
        int count = recyclerView.getAdapter().getItemCount();
        if (count == 0) return;
        int pos = Math.min(count - 1, (int) (fraction * count));
        recyclerView.scrollToPosition(pos);
        updateBubble(pos);
        if (dragging && recyclerView.getAdapter() instanceof SectionTitleProvider) bubble.setVisibility(VISIBLE);
    }

    private void updateBubble(int pos) {
        RecyclerView.Adapter<?> adapter = recyclerView == null ? null : recyclerView.getAdapter();
        if (adapter instanceof SectionTitleProvider && pos < adapter.getItemCount()) {
            bubble.setText(((SectionTitleProvider) adapter).getSectionTitle(pos));
        }
    }

    private void moveHandle(float fraction) {
        float room = Math.max(0, getHeight() - handle.getHeight());
        handle.setTranslationY(fraction * room);
        float bubbleRoom = Math.max(0, getHeight() - bubble.getHeight());
        bubble.setTranslationY(fraction * bubbleRoom);
    }

    private static int firstVisiblePosition(RecyclerView rv) {
        RecyclerView.LayoutManager lm = rv.getLayoutManager();
        if (lm instanceof LinearLayoutManager) return ((LinearLayoutManager) lm).findFirstVisibleItemPosition();
        return rv.getChildCount() > 0 ? rv.getChildAdapterPosition(rv.getChildAt(0)) : RecyclerView.NO_POSITION;
    }

    private int dp(int v) { return Math.round(v * getResources().getDisplayMetrics().density); }
}
