/*
 * Binds the quick-result rows built by ExamQuickResult. Each item's title, percent and score go
 * into the three text views of quick_result_item, with digits passed through
 * FaNum.toPersianDigits. Row 0 is the header row the fragment inserts, and it alone keeps a
 * rounded background on its score and percent cells.
 */
package ir.ixvaRel.App.ExamQuickResult;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import ir.ixvaRel.App.FaNum;
import ir.ixvaRel.App.Models.ExamQuickResultModel;
import ir.ixvaRel.App.R;

import java.util.ArrayList;
import java.util.List;

public class quickResultAdapter extends RecyclerView.Adapter<quickResultAdapter.ViewHolder> {
    /**
     * The constructor stores the caller's list reference, so the fragment's later clear and refill
     * show up after the next rebind.
     */
    public List<ExamQuickResultModel> items = new ArrayList<>();
    public Context context;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView scoreView;
        public final TextView percentView;

        public ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.quick_result_item_title);
            scoreView = view.findViewById(R.id.quick_result_score);
            percentView = view.findViewById(R.id.quick_result_percent);
        }
    }
    public quickResultAdapter(List<ExamQuickResultModel> items,Context context) {
        this.items = items;
        this.context = context;
    }
    /**
     * The row is inflated with attachToRoot false because RecyclerView attaches the view itself.
     * onCreateViewHolder delegates here for every view type.
     */
    public ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.quick_result_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Position 0 is the header row the fragment inserts, and only that row gets the rounded
        // background; a reused row loses it. Context.getDrawable(int) needs API 21, hence the
        // Lollipop check.
        if (position == 0){
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP){
                holder.scoreView.setBackground(context.getDrawable(R.drawable.round_category));
                holder.percentView.setBackground(context.getDrawable(R.drawable.round_category));
            }
        } else {
            // Clearing the background on every non-header row matters because a recycled holder
            // may have been row 0 before.
            holder.scoreView.setBackground(null);
            holder.percentView.setBackground(null);
        }
        // All three columns go through the digit conversion, header labels included.
        holder.titleView.setText(FaNum.toPersianDigits(items.get(position).getTitle()));
        holder.percentView.setText(FaNum.toPersianDigits(items.get(position).getPercent()));
        holder.scoreView.setText(FaNum.toPersianDigits(items.get(position).getScore()));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

}
