/*
 * Shows a scrollable list of multiple-choice questions, each with a title, a body and four
 * selectable options, and writes the user's choice back into the shared question models. Each bind
 * copies the model's stored answer onto the radio buttons and attaches one click listener to all
 * four options. A tap stores the new answer on the model, or 0 if the chosen option is tapped
 * again, and posts a question_auto_save event with the row position so subscribers can persist it.
 * setReadOnly and setTextSizes change adapter-wide state and rebind every row.
 */
package ir.ixvaRel.App.Questions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.futuremind.recyclerviewfastscroll.SectionTitleProvider;

import ir.ixvaRel.App.EventBus.question_auto_save;
import ir.ixvaRel.App.FaNum;
import ir.ixvaRel.App.Models.QuestionModel;
import ir.ixvaRel.App.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MyquestionfragmentitemRecyclerViewAdapter extends RecyclerView.Adapter implements SectionTitleProvider {

    /**
     * The constructor replaces this list with the caller's list, so answers set here are written
     * into the caller's model objects.
     */
    public List<QuestionModel> questions = new ArrayList<>();
    public List<Integer> radioButtonIds = new ArrayList<>();
    public int titleTextSize;
    public int contentTextSize;
    /**
     * Unboxed with `!readOnly` on every bind, so it must be non-null by then.
     */
    public Boolean readOnly;

    public MyquestionfragmentitemRecyclerViewAdapter(List<QuestionModel> models, Boolean readOnly) {
        questions = models;
        this.readOnly = readOnly;
    }

    public Context context;

    /**
     * Both values go to TextView.setTextSize(float), which reads them as sp. Fields left unset
     * stay 0. notifyDataSetChanged rebinds visible rows so the new sizes apply at once.
     */
    public void setTextSizes(int titleTextSize, int contentTextSize) {

        this.titleTextSize = titleTextSize;
        this.contentTextSize = contentTextSize;

        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return questions.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because the creating overload only ever returns this adapter's
        // ViewHolder.
        onBindViewHolder((ViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return onCreateViewHolder(parent);
    }

    public void setReadOnly(Boolean readOnly) {
        this.readOnly = readOnly;
        this.notifyDataSetChanged();
    }

    /**
     * The option labels are identical for every question, so they are set once here and never
     * touched on bind.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView contentView;
        public final RadioGroup optionGroup;
        public final UncheckableRadioButton option1;
        public final UncheckableRadioButton option2;
        public final UncheckableRadioButton option3;
        public final UncheckableRadioButton option4;

        public ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.question_title);
            contentView = view.findViewById(R.id.questions_content);
            optionGroup = view.findViewById(R.id.question_radio_btn);
            option1 = view.findViewById(R.id.question_one);
            option2 = view.findViewById(R.id.question_two);
            option3 = view.findViewById(R.id.question_three);
            option4 = view.findViewById(R.id.question_four);

            option1.setText(FaNum.toPersianDigits("\u06af\u0632\u06cc\u0646\u06471"));
            option2.setText(FaNum.toPersianDigits("\u06af\u0632\u06cc\u0646\u06472"));
            option3.setText(FaNum.toPersianDigits("\u06af\u0632\u06cc\u0646\u06473"));
            option4.setText(FaNum.toPersianDigits("\u06af\u0632\u06cc\u0646\u06474"));
        }

    }

    public ViewHolder onCreateViewHolder(ViewGroup parent) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.fragment_questionfragmentitem, parent, false);

        // Holds the context of the most recent parent that created a holder.
        context = parent.getContext();

        radioButtonIds.add(R.id.question_one);
        radioButtonIds.add(R.id.question_two);
        radioButtonIds.add(R.id.question_three);
        radioButtonIds.add(R.id.question_four);

        return new ViewHolder(view);
    }

    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The adapter position indexes the questions list directly, so the list order is the
        // display order.
        final QuestionModel questionModel = questions.get(position);
        String question_text = questionModel.getQuestion();

        holder.titleView.setText(FaNum.toPersianDigits("\u0633\u0648\u0627\u0644 " + questionModel.getNumber()));
        holder.titleView.setTextSize(titleTextSize);

        holder.contentView.setText(FaNum.toPersianDigits(question_text));
        holder.contentView.setTextSize(contentTextSize);

        // Disabled buttons receive no clicks, so in read-only mode the listener never runs and
        // answers cannot change.
        holder.option1.setEnabled(!readOnly);
        holder.option2.setEnabled(!readOnly);
        holder.option3.setEnabled(!readOnly);
        holder.option4.setEnabled(!readOnly);

        // حتماً clearCheck قبل برای cycle view holder
        int status = questionModel.getAnswer();

        // Recycled holders keep the previous row's check, so it is cleared first. An answer of 0,
        // or any value outside 1 to 4, falls through the switch and leaves every option unchecked.
        holder.optionGroup.clearCheck();
        switch (status) {
            case 1:
                holder.option1.setChecked(true);
                break;
            case 2:
                holder.option2.setChecked(true);
                break;
            case 3:
                holder.option3.setChecked(true);
                break;
            case 4:
                holder.option4.setChecked(true);
                break;
        }

        // Tapping the already selected option clears the answer
        View.OnClickListener listener = (view) -> {
            RadioButton currentButton = (RadioButton) view;

            // The tapped button's tag is parsed as its option number. It must be non-null and a
            // decimal integer string, or this throws.
            int selectedStatus = Integer.valueOf(currentButton.getTag().toString());

            int status_rec = questionModel.getAnswer();

            // For example, with a stored answer of 2, tapping the option tagged 2 unchecks it and
            // stores 0, while tapping the one tagged 3 stores 3.
            if (status_rec == selectedStatus) {
                currentButton.setChecked(false);
                selectedStatus = 0;
            }

            questionModel.setAnswer(selectedStatus);
            // The event carries the adapter position captured at bind time, not a question id.
            EventBus.getDefault().post(new question_auto_save(position, selectedStatus));
        };


        // Each bind replaces the listeners so they capture this row's model and position rather
        // than a recycled row's.
        holder.option1.setOnClickListener(listener);
        holder.option2.setOnClickListener(listener);
        holder.option3.setOnClickListener(listener);
        holder.option4.setOnClickListener(listener);

    }

    @Override
    public String getSectionTitle(int position) {
        // Supplies the fast-scroll bubble text for a row: the question's number with FaNum's digit
        // conversion.
        return FaNum.toPersianDigits(questions.get(position).getNumber());
    }
}
