// Stand-in for the AutoImageSlider library (not served here): adapter for SliderView pages. Each
// page is made by onCreateViewHolder + onBindViewHolder; notifyDataSetChanged() makes an attached
// SliderView rebuild its pages and indicator dots (safe to call before any SliderView is attached).
package com.smarteist.autoimageslider;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public abstract class SliderViewAdapter<VH extends SliderViewAdapter.ViewHolder> {
    private final DataSetObservable observable = new DataSetObservable();

    public abstract int getCount();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindViewHolder(VH viewHolder, int position);

    public void notifyDataSetChanged() { observable.notifyChanged(); }

    void registerObserver(DataSetObserver o) { observable.registerObserver(o); }

    void unregisterObserver(DataSetObserver o) { observable.unregisterObserver(o); }

    /** Creates and binds the page view for a position. */
    View createPage(ViewGroup parent, int position) {
        VH vh = onCreateViewHolder(parent);
        onBindViewHolder(vh, position);
        return vh.itemView;
    }

    public static abstract class ViewHolder {
        public final View itemView;

        public ViewHolder(View itemView) { this.itemView = itemView; }
    }
}
