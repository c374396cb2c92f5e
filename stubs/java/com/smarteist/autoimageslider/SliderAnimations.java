// Stand-in for the AutoImageSlider library (not served here): page transition styles.
package com.smarteist.autoimageslider;

public enum SliderAnimations { SIMPLETRANSFORMATION }
