/*
 * Shows profile news as a list of titles, each with a "more" view that opens a dialog with the
 * item's title, date and HTML-rendered content. onBindViewHolder wires that tap to showNewsDialog.
 * showNewsDialog inflates the dialog layout through the fragment's inflater and builds the dialog
 * with the adapter's context. When the content holds a link, it uses extractLinks to make the
 * content view open that link. The constructor keeps a reference to the caller's list, so later
 * changes to that list show once the adapter is notified.
 */
package ir.ixvaRel.App.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import ir.ixvaRel.App.Models.Profile_news_model;
import ir.ixvaRel.App.R;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class profileNewsRecyclerViewAdapter extends RecyclerView.Adapter<profileNewsRecyclerViewAdapter.ViewHolder> {

    public List<Profile_news_model> newsItems = new ArrayList<>();
    public Context context;
    public Fragment fragment;


    public profileNewsRecyclerViewAdapter(List<Profile_news_model> items, Context context, Fragment fragment) {
        this.newsItems = items;
        this.context = context;
        this.fragment = fragment;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.profile_news_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        holder.titleView.setText(newsItems.get(position).getTitle());
        // The tap hands the dialog three fields of the item at the position captured when the row
        // was bound.
        holder.moreView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showNewsDialog(newsItems.get(position).getTitle()
                        , newsItems.get(position).getDate()
                , newsItems.get(position).getContent());
            }
        });

    }

    @Override
    public int getItemCount() {
        return newsItems.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public final TextView titleView;
        public final TextView moreView;

        public ViewHolder(View view) {
            super(view);
            titleView = view.findViewById(R.id.profile_news_title);
            moreView = view.findViewById(R.id.profile_news_more);
        }
    }

    public void showNewsDialog(String title, String date, final String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The layout is inflated with a null parent, so its root layout params are not applied
        // until the builder's dialog takes the view.
        View dialogView = fragment.getLayoutInflater().inflate(R.layout.news_dialog_layout, null);
        builder.setView(dialogView);
        TextView titleView = dialogView.findViewById(R.id.news_dialog_title);
        TextView dateView = dialogView.findViewById(R.id.news_dialog_date);
        TextView contentView = dialogView.findViewById(R.id.news_dialog_content);
        titleView.setText(title);
        dateView.setText(date);

        contentView.setText(Html.fromHtml(content));
        // Only content containing "href" and a URL the pattern finds gets a click handler. A tap
        // opens the first such URL, through a chooser.
        if(content.contains("href") && !extractLinks(content).isEmpty())
        {
            contentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    // extractLinks runs again on the same content, so it returns the same first
                    // match that the check above found.
                    intent.setData(Uri.parse(extractLinks(content).get(0)));
                    Intent showChoose = Intent.createChooser(intent, "باز کردن با");
                    context.startActivity(showChoose);
                }
            });
        }

        // The listener is empty because an AlertDialog button closes the dialog by itself.
        builder.setPositiveButton("باشه", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.create().show();
    }


    /**
     * Collects every match of the pattern, in order of appearance. A match is one of the listed
     * schemes in any letter case, then a colon, then one or more "//" or "\\" pairs, then a run of
     * characters from the class. The double quote is not in the class, so for href="..." the match
     * stops at the closing quote. The result is an empty list, never null, when nothing matches.
     */
    public final List<String> extractLinks(String content) {
        List<String> links = new ArrayList<String>();
        String regex = "((https?|ftp|gopher|telnet|file):((//)|(\\\\))+[\\w\\d:#@%/;$()~_?\\+-=\\\\\\.&]*)";
        Matcher m = Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(content);
        while (m.find()) {
            // The substring from start to end is the whole matched text, the same as group 0.
            String urlStr = content.substring(m.start(0),m.end(0));
            links.add(urlStr);
        }
        return links;
    }

}
