// Stand-in for the in-house LoadingDialog widget (one class for the a.a.a.f / lib.ui.dialog /
// ui.loading.dialog / widget.dialog.loading names): a small progress dialog with a message;
// showMessage() shows the last message set as a toast; back is allowed only while not loading.
package widget.dialog.loading;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

public class LoadingDialog {
    private final Activity activity;
    private Dialog dialog;
    private TextView textView;
    private String message;

    public LoadingDialog(Activity activity) {
        this.activity = activity;
    }

    public void showLoading(String text) {
        if (activity.isFinishing()) {
            return;
        }
        if (dialog == null) {
            LinearLayout layout = new LinearLayout(activity);
            layout.setOrientation(LinearLayout.HORIZONTAL);
            layout.setGravity(Gravity.CENTER_VERTICAL);
            int pad = (int) (16 * activity.getResources().getDisplayMetrics().density);
            layout.setPadding(pad, pad, pad, pad);
            layout.addView(new ProgressBar(activity));
            textView = new TextView(activity);
            textView.setPadding(pad, 0, 0, 0);
            layout.addView(textView);
            dialog = new Dialog(activity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(layout);
            dialog.setCancelable(false);
        }
        textView.setText(text);
        dialog.show();
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void showMessage() {
        if (message != null) {
            Toast.makeText(activity.getApplicationContext(), message, Toast.LENGTH_SHORT).show();
        }
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                // the activity's window is already gone
            }
        }
    }

    public boolean canGoBack() {
        return dialog == null || !dialog.isShowing();
    }
}
