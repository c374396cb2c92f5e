// Stand-in for the BubbleNavigation library (not served here): a ConstraintLayout whose child views
// (as laid out, index 0..n-1) are the tabs. A click on child i (e.g. getChildAt(i).performClick())
// marks it selected (setSelected(true), the others false) and calls listener.onNavigationChanged(child, i) on the UI
// thread. No tab starts selected.
package com.gauravk.bubblenavigation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.gauravk.bubblenavigation.listener.BubbleNavigationChangeListener;

public class BubbleNavigationConstraintView extends ConstraintLayout {
    private BubbleNavigationChangeListener listener;

    public BubbleNavigationConstraintView(Context context) { super(context); }

    public BubbleNavigationConstraintView(Context context, AttributeSet attrs) { super(context, attrs); }

    public BubbleNavigationConstraintView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        child.setClickable(true);
        child.setOnClickListener(this::onTabClicked);
    }

    private void onTabClicked(View tab) {
        int position = indexOfChild(tab);
        if (position < 0) return;
        setCurrentActiveItem(position);
        if (listener != null) listener.onNavigationChanged(tab, position);
    }

    /** Marks child i selected without notifying the listener. */
    public void setCurrentActiveItem(int position) {
        for (int i = 0; i < getChildCount(); i++) getChildAt(i).setSelected(i == position);
    }

    public void setNavigationChangeListener(BubbleNavigationChangeListener l) { listener = l; }
}
