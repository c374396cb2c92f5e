// Stand-in for the AHBottomNavigation library (not served here): a horizontal bottom bar built in
// code. Each added item becomes one tab, a TextView (icon as top compound drawable, title as text),
// and the tabs are the bar's direct children in order: tab i is ((ViewGroup) nav).getChildAt(i),
// and performClick() on it selects it. Selecting (tap or setCurrentItem) tints the tab with the
// accent colour, the others with the inactive colour, and calls OnTabSelectedListener.onTabSelected(i, wasSelected)
// on the calling (UI) thread.
package com.aurelhubert.ahbottomnavigation;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

public class AHBottomNavigation extends LinearLayout {
    public enum TitleState { ALWAYS_SHOW }

    public interface OnTabSelectedListener { boolean onTabSelected(int position, boolean wasSelected); }

    /** Position/translation callback hook; the app supplies an empty one. */
    public interface OnNavigationPositionListener { }

    private final List<AHBottomNavigationItem> items = new ArrayList<>();
    private int current = 0;
    private int accentColor = 0xFF29B6F6, inactiveColor = 0xFF747474, defaultBackground = 0xFFFFFFFF;
    private int notificationBackgroundColor = 0xFFF63D2B;
    private boolean colored, forceTint = true, behaviorTranslation, translucentNavigation;
    private TitleState titleState = TitleState.ALWAYS_SHOW;
    private OnTabSelectedListener tabListener;
    private OnNavigationPositionListener positionListener;

    public AHBottomNavigation(Context context) { this(context, null); }

    public AHBottomNavigation(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setBackgroundColor(defaultBackground);
    }

    /** Adds a tab for the item. */
    public void addItem(AHBottomNavigationItem item) {
        items.add(item);
        final TextView tab = new TextView(getContext());
        tab.setGravity(Gravity.CENTER);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        int pad = dp(6);
        tab.setPadding(pad, pad, pad, pad);
        tab.setCompoundDrawablePadding(dp(2));
        try { tab.setText(item.titleRes); } catch (RuntimeException ignored) { }
        tab.setClickable(true);
        tab.setOnClickListener(v -> select(indexOfChild(v), true));
        addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        refresh();
    }

    /** Selects tab i (ignored when out of range) and reports it to the tab listener. */
    public void setCurrentItem(int i) { select(i, true); }

    public int getCurrentItem() { return current; }

    /** Hides the bar. */
    public void hideBottomNavigation() { setVisibility(GONE); }

    /** Shows the bar. */
    public void restoreBottomNavigation() { setVisibility(VISIBLE); }

    private void select(int i, boolean notify) {
        if (i < 0 || i >= items.size()) return;
        boolean wasSelected = i == current;
        current = i;
        refresh();
        if (notify && tabListener != null) tabListener.onTabSelected(i, wasSelected);
    }

    private void refresh() {
        for (int i = 0; i < getChildCount() && i < items.size(); i++) {
            View child = getChildAt(i);
            if (!(child instanceof TextView)) continue;
            TextView tab = (TextView) child;
            boolean sel = i == current;
            int color = sel ? accentColor : inactiveColor;
            tab.setSelected(sel);
            tab.setTextColor(color);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, sel ? 13 : 12);
            Drawable icon = null;
            try { icon = ContextCompat.getDrawable(getContext(), items.get(i).drawableRes); } catch (RuntimeException ignored) { }
            if (icon != null) {
                icon = icon.mutate();
                if (forceTint) icon.setTint(color);
            }
            tab.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
        int bg = defaultBackground;
        if (colored && current < items.size()) {
            try { bg = ContextCompat.getColor(getContext(), items.get(current).colorRes); } catch (RuntimeException ignored) { }
        }
        setBackgroundColor(bg);
    }

    private int dp(int v) { return Math.round(v * getResources().getDisplayMetrics().density); }

    public void setDefaultBackgroundColor(int color) { defaultBackground = color; refresh(); }
    public void setBehaviorTranslationEnabled(boolean enabled) { behaviorTranslation = enabled; }
    public void setAccentColor(int color) { accentColor = color; refresh(); }
    public void setInactiveColor(int color) { inactiveColor = color; refresh(); }
    public void setForceTint(boolean force) { forceTint = force; refresh(); }
    public void setTranslucentNavigationEnabled(boolean enabled) { translucentNavigation = enabled; }
    public void setTitleState(TitleState state) { titleState = state; }
    public void setColored(boolean c) { colored = c; refresh(); }
    public void setNotificationBackgroundColor(int color) { notificationBackgroundColor = color; }
    public void setOnTabSelectedListener(OnTabSelectedListener l) { tabListener = l; }
    public void setOnNavigationPositionListener(OnNavigationPositionListener l) { positionListener = l; }
}
