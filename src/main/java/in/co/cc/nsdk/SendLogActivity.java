/*
 * Screen shown after a crash that asks the player whether to report the error. onCreate removes
 * the title bar, sets an empty vertical layout, stores the "logs" extra and opens a dialog the
 * player cannot cancel. Showing it and each button press send an AdsFunnel crash event whose
 * Action value is Show, Report or Cancel, and either button then finishes the activity.
 */
package in.co.cc.nsdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;

import in.co.cc.nsdk.ad.nordedex_adfunnel.AdsFunnel;

import java.util.HashMap;

public class SendLogActivity extends Activity implements View.OnClickListener {
    private String logs;
    private AlertDialog.Builder builder = null;
    private AlertDialog dialog = null;
    private AlertDialog alertDialog;

    private void showConfirmation() {

        builder = new AlertDialog.Builder(this);

        builder.setCancelable(false);
        // Listeners are null here and attached in onShow through getButton, because buttons wired
        // that way do not dismiss the dialog by themselves. Each handler decides when to close.
        builder.setPositiveButton("Report", null);
        builder.setNegativeButton("Cancel", null);
        builder.setTitle("Report Error!");

        builder.setMessage("Oops. Seems like game faced an unhandled error.Would you like to report it to the developer team?");

        dialog = builder.create();
        // Together with setCancelable(false) and setFinishOnTouchOutside(false), this leaves the
        // two buttons as the only way out of the screen.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {

                // getButton returns the buttons only once the dialog is shown, which is why they
                // are wired inside onShow.
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        HashMap<String, String> mCrashMap = new HashMap<>();
                        mCrashMap.put("Action", "Report");
                        AdsFunnel.getInstance().crashReport(mCrashMap);
                        finish();

                    }
                });

                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The dismiss is guarded so that a dialog already closed is not dismissed
                        // again before finish runs.
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dismiss();
                        }
                        HashMap<String, String> mCrashMap = new HashMap<>();
                        mCrashMap.put("Action", "Cancel");
                        AdsFunnel.getInstance().crashReport(mCrashMap);
                        finish();

                    }
                });
            }
        });
        // Showing is skipped while the activity is finishing or the dialog is already up, so each
        // call sends the Show event at most once.
        if (!isFinishing() && !dialog.isShowing()) {
            dialog.show();
            HashMap<String, String> mCrashMap = new HashMap<>();
            mCrashMap.put("Action", "Show");
            AdsFunnel.getInstance().crashReport(mCrashMap);
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {

            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setFinishOnTouchOutside(false);
            LinearLayout layout = new LinearLayout(this);
            layout.setOrientation(LinearLayout.VERTICAL);
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            this.setContentView(layout);
            logs = getIntent().getStringExtra("logs");
            showConfirmation();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    protected void onDestroy() {
        super.onDestroy();
        if (alertDialog != null)
            alertDialog.dismiss();
    }

    @Override
    public void onClick(View view) {
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
