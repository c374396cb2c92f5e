/*
 * Lists exam report entries for examResultFragment and opens one in a web view on tap. Each row
 * shows the exam title and a date line, with digits converted by FaNum. The click listener reads
 * the link and title from the same list position. It passes them as url and title to the action
 * from examResultFragment to webviewAct, through the fragment's NavController.
 */
package ir.ixvaRel.App.ExamResults;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.ixvaRel.App.FaNum;
import ir.ixvaRel.App.Models.ExamResultModel;
import ir.ixvaRel.App.R;

import java.util.List;

public class MyexamResultRecyclerViewAdapter extends RecyclerView.Adapter<MyexamResultRecyclerViewAdapter.ViewHolder> {
    /**
     * The fragment is needed to look up the NavController inside click handlers.
     */
    public Fragment fragment;
    public final List<ExamResultModel> results;

    public MyexamResultRecyclerViewAdapter(List<ExamResultModel> results, Context context,Fragment fragment) {
        this.results = results;
        this.fragment = fragment;
    }

    public ViewHolder createViewHolder(ViewGroup parent) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_examresult, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return results.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // boundItem records which model this holder currently shows.
        holder.boundItem = results.get(position);
        holder.titleView.setText(FaNum.toPersianDigits(results.get(position).getExamTitle()));
        holder.dateView.setText(FaNum.toPersianDigits("تاریخ: "+results.get(position).getExamDate()));
        // A new listener is set on every bind, so a recycled row opens its current item. Position
        // is captured at bind time, so the list must not change without notifying the adapter.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                NavController controller = NavHostFragment.findNavController(fragment);
                Bundle b = new Bundle();
                b.putString("url",results.get(position).getLink());
                b.putString("title",results.get(position).getExamTitle());
                // The action must be reachable from the current navigation destination, or
                // navigate throws IllegalArgumentException.
                controller.navigate(R.id.action_examResultFragment_to_webviewAct,b);
            }

        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createViewHolder(parent);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView dateView;
        /**
         * This field shadows RecyclerView.ViewHolder's own itemView and is set to the same root
         * view.
         */
        public final View itemView;
        public ExamResultModel boundItem;

        public ViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = view.findViewById(R.id.item_exam_result_title);
            dateView = view.findViewById(R.id.item_exam_result_date);
        }
    }
}
