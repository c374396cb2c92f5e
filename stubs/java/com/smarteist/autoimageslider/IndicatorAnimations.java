// Stand-in for the AutoImageSlider library (not served here): indicator animation styles (the
// stand-in's dots simply change colour).
package com.smarteist.autoimageslider;

public enum IndicatorAnimations { WORM }
