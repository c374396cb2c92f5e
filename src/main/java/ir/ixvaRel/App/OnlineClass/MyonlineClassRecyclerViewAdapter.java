/*
 * Binds a list of online-class models to RecyclerView rows. Each row shows the model's name and a
 * status label whose text and background follow getOnline(). Tapping an online row checks whether
 * a fixed app package has a launch intent: if it has none, a store page for that package opens;
 * otherwise the class link opens through a browser-specific URI scheme, with the plain link as the
 * fallback. The adapter stores the caller's list by reference, so getItemCount and
 * onBindViewHolder read whatever that list holds.
 */
package ir.ixvaRel.App.OnlineClass;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.ixvaRel.App.Models.OnlineClassModel;
import ir.ixvaRel.App.R;

import java.util.ArrayList;
import java.util.List;

public class MyonlineClassRecyclerViewAdapter extends RecyclerView.Adapter<MyonlineClassRecyclerViewAdapter.ViewHolder> {
    public List<OnlineClassModel> items = new ArrayList<>();
    public Context context;

    public MyonlineClassRecyclerViewAdapter(List<OnlineClassModel> items, Context c, Fragment fragment) {
        this.items = items;
        this.context = c;
    }


    @NonNull
    @Override
    public MyonlineClassRecyclerViewAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return inflateViewHolder(parent);
    }


    /**
     * Inflates without attaching, since RecyclerView attaches rows itself; onCreateViewHolder
     * ignores viewType, so every row uses this one layout.
     */
    public MyonlineClassRecyclerViewAdapter.ViewHolder inflateViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_onlineclass, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        holder.titleView.setText(items.get(position).getName());

        if (items.get(position).getOnline()) {
            holder.statusView.setText("در حال برگزاری");
            // Context.getDrawable exists only from API 21, so on older devices only the label text
            // changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.statusView.setBackground(context.getDrawable(R.drawable.round_category_green));
            }
        }
        else {
            holder.statusView.setText("آفلاین");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                holder.statusView.setBackground(context.getDrawable(R.drawable.round_category_w));
            }

        }


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only online rows react; a tap on an offline row does nothing.
                if (items.get(position).getOnline()) {
                    //show online class
                    String currentClassLink = items.get(position).getLink();
                    final String appPackageName = "air.com.adobe.connectpro";
                    Intent intentForLink = null;
                    try {
                        // Any exception from the lookup is swallowed and leaves intentForLink
                        // null, which sends the user to the store page below.
                        intentForLink = context.getPackageManager().getLaunchIntentForPackage(appPackageName);
                    } catch (Exception e) {
                    }
                    if (intentForLink == null) {
                        context.startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("https://cafebazaar.ir/app/" + appPackageName)));
                    } else {
                        Uri uri = Uri.parse("googlechrome://navigate?url=" + currentClassLink);
                        Intent i = new Intent(Intent.ACTION_VIEW, uri);
                        // When no installed activity handles the browser-specific scheme, the raw
                        // class link replaces the data, so any app that handles that link can open
                        // it.
                        if (i.resolveActivity(context.getPackageManager()) == null) {
                            i.setData(Uri.parse(currentClassLink));
                        }
                        context.startActivity(i);
                    }
                }
            }
        });
    }

    /**
     * Looks up the title and status views once per holder, so binding does not search the view
     * tree again.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView titleView,statusView;

        public ViewHolder(View view) {
            super(view);
            itemView = view;
            this.titleView = view.findViewById(R.id.online_class_title);
            this.statusView = view.findViewById(R.id.online_class_status);

        }
    }

}
