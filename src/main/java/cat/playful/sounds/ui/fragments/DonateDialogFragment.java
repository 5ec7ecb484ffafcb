/*
 * Shows a donation prompt whose positive button opens the host MainActivity's purchase dialog and
 * whose negative button just closes it. Entering the screen is logged to analytics on each resume,
 * and a dismissal logs a return to the previous view.
 */
package cat.playful.sounds.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;

import cat.playful.sounds.R;
import cat.playful.sounds.ui.activities.MainActivity;
import cat.playful.sounds.utils.GoogleAnalyticsHelper;

public class DonateDialogFragment extends DialogFragment {
  public static final String TAG = "DonateDialogFragment";
  /**
   * Set by either button and by onDismiss; read only in onPause.
   */
  private boolean isDismissed = false;

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
    builder.setTitle(R.string.title_donate);
    builder.setMessage(R.string.donate_encouragement);
    builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        isDismissed = true;
      }
    });
    builder.setPositiveButton(R.string.donate_ok_button, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int id) {
        // The cast requires this dialog to be hosted by a MainActivity.
        isDismissed = true;
        ((MainActivity) getActivity()).showIabPurchaseDialog();
      }
    });
    return builder.create();
  }

  @Override
  public void onResume() {
    super.onResume();
    GoogleAnalyticsHelper.trackEnterView(GoogleAnalyticsHelper.SCREEN_DONATE);
  }

  @Override
  public void onPause() {
    // Skips the exit log once the dialog has been dismissed, because onDismiss already logs the
    // return to the previous view.
    if (!isDismissed) {
      GoogleAnalyticsHelper.trackExitView();
    }

    super.onPause();
  }

  @Override
  public void onDismiss(DialogInterface dialog) {
    isDismissed = true;
    GoogleAnalyticsHelper.trackPreviousView();
    super.onDismiss(dialog);
  }
}
