/*
 * Asks the user to confirm prank mode for one sound and choose three options. It then starts the
 * prank activity, passing the sound from the fragment arguments and the checkbox values as extras.
 * The isDismissed flag links the button handlers, onPause and onDismiss. onPause records an
 * analytics exit only while the dialog is still open; after it closes, onDismiss reports a return
 * to the previous view instead.
 */
package cat.playful.sounds.ui.fragments;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;

import cat.playful.sounds.R;
import cat.playful.sounds.database.entities.Sound;
import cat.playful.sounds.ui.activities.PrankModeActivity;
import cat.playful.sounds.utils.GoogleAnalyticsHelper;

public class PrankModeDialogFragment extends DialogFragment {
    public static final String TAG = "PrankModeDialogFragment";

    /**
     * Used both as the fragment argument key and as the activity extra key. The caller must store
     * a Serializable Sound under it, because the positive button casts the value to Sound.
     */
    public static final String EXTRA_SOUND = "sound";

    /**
     * Set by either button and by onDismiss, so a pause after closing does not record a second
     * exit.
     */
    private boolean isDismissed = false;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        builder.setTitle(R.string.prankmode_explanation_dialog_title);

        View view = View.inflate(getContext(), R.layout.dialog_prank_mode, null);
        final CheckBox hideScreenCheckBox = view.findViewById(R.id.prankmode_hide_screen);
        final CheckBox delayCheckBox = view.findViewById(R.id.prankmode_delay);
        final CheckBox oneTimeCheckBox = view.findViewById(R.id.prankmode_one_time);
        builder.setView(view);

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isDismissed = true;
                    }
                });

        builder.setPositiveButton(R.string.prankmode_ok_button, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        isDismissed = true;
                        Intent playIntent = new Intent(getContext(), PrankModeActivity.class);
                        // The sound is passed through exactly as stored in the arguments.
                        playIntent.putExtra(EXTRA_SOUND, getArguments().getSerializable(EXTRA_SOUND));
                        playIntent.putExtra("hideScreen", hideScreenCheckBox.isChecked());
                        playIntent.putExtra("delay", delayCheckBox.isChecked());
                        playIntent.putExtra("oneTime", oneTimeCheckBox.isChecked());
                        startActivity(playIntent);
                        // The label comes from getAnalyticsParameters. For example, hide on and
                        // the others off gives "Hide: true / Delay: false / Onetime: false", and
                        // the sound id is the value.
                        GoogleAnalyticsHelper.trackEvent(
                                GoogleAnalyticsHelper.EVENT_ENTER_PRANK_MODE,
                                getAnalyticsParameters(hideScreenCheckBox.isChecked(), delayCheckBox.isChecked(),
                                        oneTimeCheckBox.isChecked()),
                                ((Sound) getArguments().getSerializable(EXTRA_SOUND)).getId());
                    }
                });

        return builder.create();
    }

    @NonNull
    private String getAnalyticsParameters(boolean hideScreen, boolean delay, boolean oneTime) {
        // The %b format prints each flag as true or false.
        return String.format(GoogleAnalyticsHelper.PARAM_PRANK_MODE_PARAMETERS, hideScreen, delay, oneTime);
    }

    @Override
    public void onResume() {
        super.onResume();
        GoogleAnalyticsHelper.trackEnterView(GoogleAnalyticsHelper.SCREEN_PRANK_MODE_DIALOG);
    }

    @Override
    public void onPause() {
        // While the dialog is still open, a pause counts as leaving this screen.
        if (!isDismissed) {
            GoogleAnalyticsHelper.trackExitView();
        }
        super.onPause();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // The flag is set before super is called, so any later onPause skips the exit event. The
        // previous view is reported as entered again instead.
        isDismissed = true;
        GoogleAnalyticsHelper.trackPreviousView();
        super.onDismiss(dialog);
    }
}
