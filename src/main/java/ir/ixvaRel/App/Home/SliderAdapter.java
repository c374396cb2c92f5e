/*
 * Feeds a list of titled image items to an auto-scrolling image slider from the smarteist library.
 * Items are appended through addItem, which redraws the slider. Binding fills a view holder's
 * caption, loads the image with Glide only when the activity context is usable, and makes a tap
 * open the item's link through a system chooser. The two contexts have separate roles:
 * activityContext drives Glide and context starts the chooser.
 */
package ir.ixvaRel.App.Home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.smarteist.autoimageslider.SliderViewAdapter;

import ir.ixvaRel.App.Models.SliderItemModel;
import ir.ixvaRel.App.R;

import java.util.ArrayList;
import java.util.List;

public class SliderAdapter extends SliderViewAdapter<SliderAdapter.SliderAdapterVH> {
    public Context context;
    public Context activityContext;

    /**
     * Backing list read by getCount and onBindViewHolder; it starts empty, so the slider shows no
     * pages until addItem is called.
     */
    public List<SliderItemModel> items = new ArrayList<>();

    public SliderAdapter(Context context, Context activityContext) {
        this.context = context;
        this.activityContext = activityContext;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Appends at the end and notifies the slider so the new page is counted; adding the same item
     * twice gives two separate pages.
     */
    public void addItem(final SliderItemModel sliderItemModel) {
        items.add(sliderItemModel);
        notifyDataSetChanged();
    }

    @Override
    public SliderAdapterVH onCreateViewHolder(ViewGroup viewGroup) {
        // Inflated without a parent, so the inflater ignores the layout_ attributes on the item
        // layout's root view.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.image_slider_layout_item, null);
        return new SliderAdapterVH(view);
    }

    @Override
    public void onBindViewHolder(SliderAdapterVH sliderAdapterVH, final int position) {
        SliderItemModel sliderItemModel = items.get(position);
        sliderAdapterVH.textView.setText(sliderItemModel.getTitle());
        sliderAdapterVH.textView.setTextSize(16);
        sliderAdapterVH.textView.setTextColor(Color.WHITE);
        // Stays false when activityContext is null, so Glide is never called for this page.
        boolean canLoadImage = false;

        // Only load the image while the hosting activity is still alive
        if (activityContext != null) {
            if (activityContext instanceof Activity) {
                Activity activity = (Activity) activityContext;
                // isDestroyed exists only from API 17 (JELLY_BEAN_MR1), so older devices skip the
                // check and always load. On newer ones a destroyed or finishing activity skips the
                // load, because Glide.with rejects a destroyed activity.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || (!activity.isDestroyed() && !activity.isFinishing())) {
                    canLoadImage = true;
                }
            } else {
                // A non-Activity context, such as an application context, has no lifecycle to
                // check, so loading goes ahead.
                canLoadImage = true;
            }
        }
        if (canLoadImage) {
            Glide.with(this.activityContext).load(sliderItemModel.getImageUrl()).into(sliderAdapterVH.imageView);
        }
        sliderAdapterVH.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The link is read from items when the tap happens, using the bound position, and
                // wrapped in createChooser so the user picks the app that opens it.
                intent.setData(Uri.parse(items.get(position).getLink()));
                Intent createChooser = Intent.createChooser(intent, "باز کردن با");
                context.startActivity(createChooser);
            }
        });
    }

    /**
     * Looks up the image and caption views once when the holder is created, so binding does not
     * search the layout again; itemView keeps the root view used as the click target.
     */
    public class SliderAdapterVH extends SliderViewAdapter.ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public View itemView;

        public SliderAdapterVH(View view) {
            super(view);
            imageView = view.findViewById(R.id.iv_auto_image_slider);
            textView = view.findViewById(R.id.tv_auto_image_slider);
            itemView = view;
        }
    }
}
