// Stand-in for the leefeng prompt library (not served): a loading dialog that back dismisses.
package me.leefeng.promptlibrary;

import android.app.Activity;
import android.app.Dialog;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class PromptDialog {
    private final Dialog dialog;
    private final TextView textView;

    public PromptDialog(Activity activity) {
        dialog = new Dialog(activity);
        dialog.setCancelable(false);
        LinearLayout layout = new LinearLayout(activity);
        layout.addView(new ProgressBar(activity));
        textView = new TextView(activity);
        layout.addView(textView);
        dialog.setContentView(layout);
    }

    public void showLoading(String text) {
        textView.setText(text);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /** Returns true when the activity may go back, false when back only closed the loading dialog. */
    public boolean onBackPressed() {
        if (dialog.isShowing()) {
            dialog.dismiss();
            return false;
        }
        return true;
    }
}
