// Stand-in for the AHBottomNavigation library (not served here): one bottom-bar entry
// (title string resource, icon drawable resource, colour resource used when the bar is "colored").
package com.aurelhubert.ahbottomnavigation;

public class AHBottomNavigationItem {
    public final int titleRes, drawableRes, colorRes;

    public AHBottomNavigationItem(int titleRes, int drawableRes, int colorRes) {
        this.titleRes = titleRes;
        this.drawableRes = drawableRes;
        this.colorRes = colorRes;
    }
}
