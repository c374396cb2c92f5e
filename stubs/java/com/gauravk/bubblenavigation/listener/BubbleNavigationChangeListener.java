// Stand-in for the BubbleNavigation library (not served here): callback for a tapped tab.
package com.gauravk.bubblenavigation.listener;

import android.view.View;

public interface BubbleNavigationChangeListener {
    void onNavigationChanged(View view, int position);
}
