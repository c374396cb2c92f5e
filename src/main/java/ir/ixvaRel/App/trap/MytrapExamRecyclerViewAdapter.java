/*
 * Lists trap exam results, one row per ExamResultModel, with the title and date passed through
 * FaNum.toPersianDigits. Tapping a row asks the hosting fragment's nav controller to follow the
 * action to the web view destination. It passes the item's trap link as "url" and its title as
 * "title". The list is held by reference: trapExamFragment refills the same list and makes a new
 * adapter for each load.
 */
package ir.ixvaRel.App.trap;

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

public class MytrapExamRecyclerViewAdapter extends RecyclerView.Adapter<MytrapExamRecyclerViewAdapter.ViewHolder> {

    public final List<ExamResultModel> exams;

    public Fragment fragment;

    public MytrapExamRecyclerViewAdapter(List<ExamResultModel> items, Context context, Fragment fragment) {
        exams = items;
        this.fragment = fragment;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_examresult, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final ViewHolder holder, final int position) {
        // The holder keeps the bound model alongside its views.
        holder.exam = exams.get(position);
        holder.titleView.setText(FaNum.toPersianDigits(exams.get(position).getExamTitle()));
        holder.dateView.setText(FaNum.toPersianDigits(exams.get(position).getExamDate()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // findNavController searches upward from the fragment for its NavHost, so the
                // hosting fragment must sit inside a nav host when a row is tapped.
                NavController navController = NavHostFragment.findNavController(fragment);
                Bundle bundle = new Bundle();
                // The destination receives the link under "url" and the exam title under "title",
                // both read at tap time from the captured position.
                bundle.putString("url", exams.get(position).getLinkTrap());
                bundle.putString("title", exams.get(position).getExamTitle());
                navController.navigate(R.id.action_trapExamFragment_to_webviewAct, bundle);
            }
        });
    }

    @Override
    public int getItemCount() {
        return exams.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final View itemView;
        public final TextView titleView, dateView;
        public ExamResultModel exam;

        public ViewHolder(View view) {
            super(view);
            itemView = view;
            titleView = view.findViewById(R.id.item_exam_result_title);
            dateView = view.findViewById(R.id.item_exam_result_date);
        }

    }

}
