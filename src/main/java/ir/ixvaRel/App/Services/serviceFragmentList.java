/*
 * Builds the services screen: a fixed set of five service tiles shown in a RecyclerView through
 * MyServiceRecyclerViewAdapter. onCreate settles the column count, and onCreateView rebuilds the
 * tile list, picks a grid or linear layout from that count and attaches the adapter. The fragment
 * passes itself to the adapter so tile taps can navigate through its NavController.
 */
package ir.ixvaRel.App.Services;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ir.ixvaRel.App.Models.ServiceItem;
import ir.ixvaRel.App.R;

import java.util.ArrayList;
import java.util.List;

public class serviceFragmentList extends Fragment {

    public int columnCount = 2;
    public List<ServiceItem> items = new ArrayList<>();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // A "column-count" argument is read here, but the next line sets the count to 2
            // regardless.
            columnCount = getArguments().getInt("column-count");
        }
        // Because of this assignment, the grid branch in onCreateView always runs with two
        // columns.
        columnCount = 2;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_service_list, container, false);

        Context context = view.getContext();
        RecyclerView recyclerView = view.findViewById(R.id.service_rv);

        //Add Fragment Items
        items.clear();
        // The order in which items are added is their display order. Ids 0 to 4 match that order.
        ServiceItem item = new ServiceItem();
        ServiceItem item2 = new ServiceItem();
        ServiceItem item3 = new ServiceItem();
        ServiceItem item4 = new ServiceItem();
        ServiceItem item5 = new ServiceItem();
        item.setId(0);
        item.setTitle("\u0622\u0632\u0645\u0648\u0646 \u0622\u0646\u0644\u0627\u06cc\u0646");
        // Each uri is a Navigation action id that the adapter passes to navigate. The
        // download-list action set on item2 is the one the adapter checks before navigating.
        item.setUri(R.id.action_serviceFragmentList2_to_onlineExamFragment2);
        item.setPic(R.drawable.exam_presence_icon);
        items.add(item);

        item2.setId(1);
        item2.setTitle("\u0644\u06cc\u0633\u062a \u062f\u0627\u0646\u0644\u0648\u062f \u0647\u0627");
        item2.setUri(R.id.action_serviceFragmentList2_to_downloadItemFragment2);
        item2.setPic(R.drawable.download_icon);
        items.add(item2);


        item3.setId(2);
        item3.setUri(R.id.action_serviceFragmentList2_to_examResultFragment);
        item3.setTitle("\u06a9\u0627\u0631\u0646\u0627\u0645\u0647 \u062a\u0641\u0636\u06cc\u0644\u06cc");
        item3.setPic(R.drawable.exam_detailed_icon);
        items.add(item3);

        item4.setId(3);
        item4.setUri(R.id.action_serviceFragmentList2_to_trapExamFragment);
        item4.setTitle("\u06a9\u0627\u0631\u0646\u0627\u0645\u0647 \u062a\u0644\u0647");
        item4.setPic(R.drawable.exam_trap_icon);
        items.add(item4);

        item5.setId(4);
        item5.setUri(R.id.action_serviceFragmentList2_to_onlineClassFragment);
        item5.setTitle("\u062e\u062f\u0645\u0627\u062a \u0622\u0646\u0644\u0627\u06cc\u0646");
        item5.setPic(R.drawable.virtual_class_icon);
        items.add(item5);


        // A count of 1 or less gives a single-column linear list; anything higher gives a grid
        // with that many columns.
        if (columnCount <= 1) {
            recyclerView.setLayoutManager(new LinearLayoutManager(context));
        } else {
            recyclerView.setLayoutManager(new GridLayoutManager(context, columnCount));
        }
        // The adapter gets this same items list, not a copy, along with this fragment for finding
        // its NavController.
        recyclerView.setAdapter(new MyServiceRecyclerViewAdapter(items, context, this));
        return view;
    }


    @Override
    public void onDetach() {
        super.onDetach();
    }

}
