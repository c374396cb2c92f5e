/*
 * Binds a list of online exam models to rows of the fragment_exam_item layout, and uses each
 * exam's status text to decide what a tap on its row does. The owning fragment passes in its list,
 * a context for drawables and toasts, and itself so that taps can reach its NavController.
 * onCreateViewHolder inflates a row and keeps its four text views in a ViewHolder.
 * onBindViewHolder fills those views from the model at that position and installs the click
 * listener. Both navigation branches hand the exam title and id to the next screen in a Bundle.
 */
package ir.ixvaRel.App.OnlineExam;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.ixvaRel.App.FaNum;
import ir.ixvaRel.App.Models.OnlineExamsModel;
import ir.ixvaRel.App.R;

import java.util.ArrayList;
import java.util.List;

public class MyOnlineExamRecyclerViewAdapter extends RecyclerView.Adapter<MyOnlineExamRecyclerViewAdapter.ViewHolder> {

    public Context context;

    /**
     * Used only to look up the NavController when a row leads to another screen, so it must sit
     * inside a NavHostFragment or findNavController throws.
     */
    public Fragment fragment;

    public List<OnlineExamsModel> exams = new ArrayList<>();

    public MyOnlineExamRecyclerViewAdapter(List<OnlineExamsModel> exams, Context context, Fragment fragment) {
        // Only the reference is stored. The fragment clears and refills this same list, so
        // getItemCount and binding read whatever it holds at that moment.
        this.exams = exams;
        this.context = context;
        this.fragment = fragment;
    }


    @Override
    public int getItemCount() {
        return exams.size();
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Digits in the title are converted by FaNum, while the status is shown as is and compared
        // below and on tap against fixed strings.
        holder.title.setText(FaNum.toPersianDigits(exams.get(position).getTitle()));

        holder.status.setText(exams.get(position).getStatus());
        // The green background is set only for the in-progress status, and only on API 21 and
        // later, where Context.getDrawable exists. A reused row gets the plain one back.
        if (exams.get(position).getStatus().equals("درحال برگزاری") && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            holder.status.setBackground(context.getDrawable(R.drawable.round_category_green));
        } else {
            holder.status.setBackgroundResource(R.drawable.round_category);
        }

        // Each time line is label, two spaces, date, " - ", time, with the digits converted
        // afterwards, so a start row reads label, date, dash, time in Persian digits.
        holder.startTime.setText(FaNum.toPersianDigits("آغاز آزمون: " + " " + exams.get(position).getOnlineStartDate() + " - " + exams.get(position).getOnlineStartTime()));
        holder.endTime.setText(FaNum.toPersianDigits("پایان آزمون: " + " " + exams.get(position).getOnlineEndDate() + " - " + exams.get(position).getOnlineEndTime()));


        // The exam status text decides what a tap on the item does
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Statuses are checked in order with equals. Two of them show a long toast, one
                // opens the result screen and one shows a short toast. Any other status, including
                // the in-progress one, opens the questions screen.
                if (exams.get(position).getStatus().equals("پایان مهلت آزمون"))
                    Toast.makeText(context, "مهلت شرکت در آزمون به پایان رسیده است", Toast.LENGTH_LONG).show();
                else if (exams.get(position).getStatus().equals("در انتظار شروع آزمون"))
                    Toast.makeText(context, "آزمون هنوز شروع نشده است", Toast.LENGTH_LONG).show();
                else if (exams.get(position).getStatus().equals("مشاهده کارنامه")) {
                    NavController navController = NavHostFragment.findNavController(fragment);

                    Bundle bundle = new Bundle();
                    bundle.putString("exam_title", exams.get(position).getTitle());
                    bundle.putString("exam_id", exams.get(position).getId());

                    // Both navigate calls use action ids that start from onlineExamFragment2, so
                    // the fragment's current destination must be that one for the action to
                    // resolve.
                    navController.navigate(R.id.action_onlineExamFragment2_to_examQuickResult2, bundle);
                } else if (exams.get(position).getStatus().equals("شرکت کردید")) {
                    Toast.makeText(context, "شما قبلا در آزمون شرکت کردید", Toast.LENGTH_SHORT).show();
                } else {
                    NavController navController = NavHostFragment.findNavController(fragment);

                    Bundle bundle = new Bundle();
                    bundle.putString("exam_title", exams.get(position).getTitle());
                    bundle.putString("exam_id", exams.get(position).getId());

                    navController.navigate(R.id.action_onlineExamFragment2_to_questionsActivity2, bundle);
                }
            }
        });

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return inflateViewHolder(parent);
    }


    public ViewHolder inflateViewHolder(ViewGroup parent) {
        // attachToRoot is false because RecyclerView attaches rows itself. Passing parent still
        // lets the row root's layout params be read.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_exam_item, parent, false);

        return new ViewHolder(view);
    }


    /**
     * Looks up the four text views once per inflated row, so rebinding only sets text, background
     * and the listener.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        public final View rootView;
        public final TextView title;
        public final TextView status;
        public final TextView startTime;
        public final TextView endTime;


        public ViewHolder(View root) {
            super(root);
            rootView = root;
            title = root.findViewById(R.id.online_exam_title);
            status = root.findViewById(R.id.online_exam_status);
            startTime = root.findViewById(R.id.online_exam_start_time);
            endTime = root.findViewById(R.id.online_exam_end_time);
        }
    }
}
