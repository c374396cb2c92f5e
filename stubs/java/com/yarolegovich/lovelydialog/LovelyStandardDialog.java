// Stand-in for the LovelyDialog library (not served here): an android.app.Dialog holding a vertical
// layout of a coloured header strip, title TextView c, message TextView d (both GONE until the
// caller shows them) and one positive Button (GONE until a(label, listener) sets it).
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

public class LovelyStandardDialog {
    public final TextView c;   // title
    public final TextView d;   // message
    private final View header;
    private final Button positiveButton;
    private final Dialog dialog;

    public LovelyStandardDialog(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        int pad = Math.round(16 * context.getResources().getDisplayMetrics().density);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(0xFFFFFFFF);

        header = new View(context);
        header.setBackgroundColor(0xFF3F51B5);
        root.addView(header, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, pad * 3));

        c = new TextView(context);
        c.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        c.setTypeface(Typeface.DEFAULT_BOLD);
        c.setTextColor(0xFF212121);
        c.setPadding(pad, pad, pad, 0);
        c.setVisibility(View.GONE);
        root.addView(c);

        d = new TextView(context);
        d.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        d.setTextColor(0xFF616161);
        d.setPadding(pad, pad / 2, pad, pad / 2);
        d.setVisibility(View.GONE);
        root.addView(d);

        positiveButton = new Button(context);
        positiveButton.setVisibility(View.GONE);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        lp.setMargins(pad, 0, pad, pad / 2);
        root.addView(positiveButton, lp);

        dialog.setContentView(root);
    }

    /** Colours the header with the given colour resource. */
    public LovelyStandardDialog b(int colorRes) {
        header.setBackgroundColor(ContextCompat.getColor(dialog.getContext(), colorRes));
        return this;
    }

    /** Sets the positive button: a click calls l, then dismisses the dialog. */
    public LovelyStandardDialog a(String label, View.OnClickListener l) {
        positiveButton.setText(label);
        positiveButton.setVisibility(View.VISIBLE);
        positiveButton.setOnClickListener(v -> {
            if (l != null) l.onClick(v);
            dialog.dismiss();
        });
        return this;
    }

    /** Shows the dialog and returns it. */
    public Dialog a() {
        dialog.show();
        return dialog;
    }
}
