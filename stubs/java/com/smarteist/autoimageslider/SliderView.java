// Stand-in for the AutoImageSlider library (not served here): a FrameLayout holding a ViewPager
// (child 0) whose pages come from a SliderViewAdapter, and a row of indicator dots (child 1, one
// View per page, background colour = selected/unselected colour). While attached to a window and
// holding more than one page it auto-cycles every AUTO_CYCLE_INTERVAL_MS on the main Handler:
// direction 0 = forward (wrapping to the first page), 1 = backward (wrapping to the last),
// 2 = back and forth (ping-pong between the ends; the default).
package com.smarteist.autoimageslider;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class SliderView extends FrameLayout {
    public static final int AUTO_CYCLE_DIRECTION_RIGHT = 0, AUTO_CYCLE_DIRECTION_LEFT = 1,
            AUTO_CYCLE_DIRECTION_BACK_AND_FORTH = 2;
    /**
     * The interval is fixed at four seconds in this stub, while the library's SliderView lets
     * callers change it with setScrollTimeInSec, a method this stub does not offer.
     */
    public static final long AUTO_CYCLE_INTERVAL_MS = 4000;

    private final ViewPager pager;
    private final LinearLayout indicator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private SliderViewAdapter<?> adapter;
    private int direction = AUTO_CYCLE_DIRECTION_BACK_AND_FORTH;
    private boolean forward = true, attached;
    private int selectedColor = 0xFFFFFFFF, unselectedColor = 0x88FFFFFF;
    private IndicatorAnimations indicatorAnimation = IndicatorAnimations.WORM;
    private SliderAnimations transformAnimation;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() { refresh(); }
    };

    private final PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() { return adapter == null ? 0 : adapter.getCount(); }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View page = adapter.createPage(container, position);
            if (page.getParent() instanceof ViewGroup) ((ViewGroup) page.getParent()).removeView(page);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) { return view == object; }

        @Override
        public int getItemPosition(@NonNull Object object) { return POSITION_NONE; }
    };

    private final Runnable cycle = new Runnable() {
        @Override
        public void run() {
            int count = pagerAdapter.getCount();
            if (count > 1) pager.setCurrentItem(nextPage(pager.getCurrentItem(), count), true);
            handler.postDelayed(this, AUTO_CYCLE_INTERVAL_MS);
        }
    };

    public SliderView(Context context) { this(context, null); }

    public SliderView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        pager.setId(View.generateViewId());
        pager.setAdapter(pagerAdapter);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams ilp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        ilp.bottomMargin = dp(8);
        addView(indicator, ilp);
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) { colorDots(); }
        });
    }

    public void setSliderAdapter(SliderViewAdapter<?> a) {
        if (adapter != null) adapter.unregisterObserver(observer);
        adapter = a;
        if (a != null) a.registerObserver(observer);
        refresh();
        restartCycle();
    }

    /**
     * This stub only stores the animation, and no code reads indicatorAnimation, whereas the
     * library's SliderView applies the chosen animation to its page indicator.
     */
    public void setIndicatorAnimation(IndicatorAnimations animation) { indicatorAnimation = animation; }

    public void setSliderTransformAnimation(SliderAnimations animation) {
        transformAnimation = animation;
        // SIMPLETRANSFORMATION: pages fade slightly as they slide out.
        pager.setPageTransformer(false, animation == null ? null
                : (page, position) -> page.setAlpha(1f - Math.min(1f, Math.abs(position)) * 0.5f));
    }

    public void setAutoCycleDirection(int d) { direction = d; forward = d != AUTO_CYCLE_DIRECTION_LEFT; }

    public void setIndicatorSelectedColor(int color) { selectedColor = color; colorDots(); }

    public void setIndicatorUnselectedColor(int color) { unselectedColor = color; colorDots(); }

    int nextPage(int current, int count) {
        switch (direction) {
            case AUTO_CYCLE_DIRECTION_LEFT:
                return (current - 1 + count) % count;
            case AUTO_CYCLE_DIRECTION_BACK_AND_FORTH:
                if (forward && current >= count - 1) forward = false;
                else if (!forward && current <= 0) forward = true;
                return forward ? current + 1 : current - 1;
            default:
                return (current + 1) % count;
        }
    }

    private void refresh() {
        pagerAdapter.notifyDataSetChanged();
        int count = pagerAdapter.getCount();
        indicator.removeAllViews();
        if (count > 1) {
            for (int i = 0; i < count; i++) {
                View dot = new View(getContext());
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dp(8), dp(8));
                lp.setMargins(dp(3), 0, dp(3), 0);
                indicator.addView(dot, lp);
            }
        }
        colorDots();
    }

    private void colorDots() {
        int current = pager.getCurrentItem();
        for (int i = 0; i < indicator.getChildCount(); i++) {
            GradientDrawable d = new GradientDrawable();
            d.setShape(GradientDrawable.OVAL);
            d.setColor(i == current ? selectedColor : unselectedColor);
            indicator.getChildAt(i).setBackground(d);
        }
    }

    private void restartCycle() {
        handler.removeCallbacks(cycle);
        if (attached) handler.postDelayed(cycle, AUTO_CYCLE_INTERVAL_MS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        restartCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(cycle);
        super.onDetachedFromWindow();
    }

    private int dp(int v) { return Math.round(v * getResources().getDisplayMetrics().density); }
}
