/*
 * Shows a grid or list of service tiles, each with a title and an icon, and navigates to the
 * tile's destination when tapped. A tile's uri is used as a Navigation action id and resolved
 * through the NavController of the owning fragment. The download-list action is gated: if the
 * stored preferences show no face file name and the student code does not start with "1", a dialog
 * is shown instead. Its positive button posts select_bottom_pos(0) on the default EventBus, and
 * its negative button only closes the dialog.
 */
package ir.ixvaRel.App.Services;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.ixvaRel.App.EventBus.select_bottom_pos;
import ir.ixvaRel.App.Models.ServiceItem;
import ir.ixvaRel.App.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyServiceRecyclerViewAdapter extends RecyclerView.Adapter {

    public List<ServiceItem> items = new ArrayList<>();
    public Context context;
    /**
     * Used only to look up the NavController, so it must be the fragment hosted in the navigation
     * graph.
     */
    public Fragment fragment;

    public MyServiceRecyclerViewAdapter(List<ServiceItem> item, Context context, Fragment fragment) {
        items = item;
        this.context = context;
        this.fragment = fragment;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView titleView;
        public final ImageView iconView;

        /**
         * Reassigned on every bind, so it always names the item currently shown by this holder.
         */
        public ServiceItem item;

        public ViewHolder(final View view) {
            super(view);

            itemView = view;
            titleView = view.findViewById(R.id.service_item_title);
            iconView = view.findViewById(R.id.service_item_pic);
        }
    }

    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_service, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only returns this adapter's ViewHolder.
        onBindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent);
    }

    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.item = items.get(position);
        holder.titleView.setText(items.get(position).getTitle());

        //icon
        holder.iconView.setImageResource(holder.item.getPic());
        // Scales the icon to fit inside the view, aligned to its start.
        holder.iconView.setScaleType(ImageView.ScaleType.FIT_START);

        // A new listener is set on each bind so the captured position matches the row now shown.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only the download-list action is checked against the user's stored data; every
                // other tile navigates directly.
                if (items.get(position).getUri() == R.id.action_serviceFragmentList2_to_downloadItemFragment2) {

                    SharedPreferences userPref = context.getSharedPreferences("user", Context.MODE_PRIVATE);
                    String face_name = userPref.getString("face_file_name", "");
                    // The defaults make a missing face name empty and a missing code "0". So a
                    // user with neither stored is blocked, as is one with an empty stored code.
                    String s_code = userPref.getString("student_code", "0");

                    // For example, with no face name and code "1234" the user passes and
                    // navigates; with no face name and code "2345" the dialog appears. Any
                    // non-empty face name always passes.
                    if (face_name.equals("") && !s_code.startsWith("1")) {

                        AlertDialog alert = new AlertDialog.Builder(context).create();
                        alert.setMessage("\u0644\u0637\u0641\u0627 \u0628\u0631\u0627\u06cc \u062f\u0633\u062a\u0631\u0633\u06cc \u0628\u0647 \u062f\u0627\u0646\u0644\u0648\u062f\u0647\u0627 \u0639\u06a9\u0633 " +
                                "\u067e\u0631\u0648\u0641\u0627\u06cc\u0644 \u062e\u0648\u062f \u0631\u0627 \u0628\u0627\u0631\u06af\u0630\u0627\u0631\u06cc \u0646\u0645\u0627\u06cc\u06cc\u062f");

                        // The positive button posts select_bottom_pos(0) and does not navigate;
                        // whatever subscribes to that event decides what happens next.
                        alert.setButton(AlertDialog.BUTTON_POSITIVE, "\u0622\u067e\u0644\u0648\u062f \u0639\u06a9\u0633", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                EventBus.getDefault().post(new select_bottom_pos(0));
                            }
                        });
                        // The empty handler still lets the negative button close the dialog, as
                        // AlertDialog buttons dismiss it by default.
                        alert.setButton(AlertDialog.BUTTON_NEGATIVE, "\u0641\u0639\u0644\u0627 \u0646\u0647", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        });

                        alert.show();
                    } else {
                        // This runs only when the user passed the check, and performs the same
                        // navigation as the ungated branch below.
                        NavController navController = NavHostFragment.findNavController(fragment);
                        navController.navigate(items.get(position).getUri());
                    }

                } else {
                    NavController navController = NavHostFragment.findNavController(fragment);
                    navController.navigate(items.get(position).getUri());
                }


            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
