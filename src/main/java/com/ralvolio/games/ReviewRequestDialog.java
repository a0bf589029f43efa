/*
 * Builds the review prompt that HomeActivity shows after enough resumes, with a checkbox to stop
 * asking. The answer goes to two shared preference keys that HomeActivity reads on each resume.
 * Once the rating flag is true the prompting ends, and resetting the launch count to zero restarts
 * the wait.
 */
package com.ralvolio.games;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class ReviewRequestDialog extends DialogFragment {
    /**
     * Once true, HomeActivity stops counting launches and never shows this dialog again.
     */
    public static final String KEY_ASK_FOR_RATING = "com.ralvolio.games.gta5cheatReader.askForRating";
    /**
     * Holds the resume count that HomeActivity compares against its threshold.
     */
    public static final String KEY_NUM_OF_LAUNCHES = "com.ralvolio.games.gta5cheatReader.numOfLaunches";

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LinearLayout linearLayout = new LinearLayout(getActivity());
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);

        final float scale = getActivity().getResources().getDisplayMetrics().density;
        // Converts 15 dp to pixels, rounded, and applies it as a left margin only, to indent the
        // checkbox.
        final int margin = (int) (15 * scale + 0.5f);
        layoutParams.setMargins(margin, 0, 0, 0);

        final CheckBox checkBox = new CheckBox(getActivity());
        checkBox.setText(R.string.review_never);

        linearLayout.addView(checkBox, layoutParams);

        builder.setTitle(R.string.rateTitle)
                .setMessage(R.string.rateMessage)
                .setView(linearLayout)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The rating is marked done once the store page opens, so the prompt
                        // does not come back.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // The market scheme asks an installed store app to open the details page
                        // for the package named in the id parameter.
                        intent.setData(Uri.parse("market://details?id=com.ralvolio.games"));
                        try {
                            startActivity(intent);
                            prefs.edit().putBoolean(KEY_ASK_FOR_RATING, true).apply();
                        }
                        catch(ActivityNotFoundException anfe) {
                            // No store app opens the link, so the prompt stays on for a later
                            // launch.
                        }
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A checked box means never ask again, so the flag is set. An unchecked
                        // box resets the count, so the prompt returns only after the full number
                        // of resumes has passed again.
                        if(checkBox.isChecked()) {
                            prefs.edit().putBoolean(KEY_ASK_FOR_RATING, true).apply();
                        }
                        else {
                            prefs.edit().putInt(KEY_NUM_OF_LAUNCHES, 0).apply();
                        }
                    }
                });

        return builder.create();
    }
}
