/*
 * Main screen that lists cheats for PlayStation or Xbox and reads a tapped cheat's buttons aloud
 * after a countdown. The platform is chosen in the options menu and remembered in shared
 * preferences. Each resume builds a fresh text-to-speech engine and timer, and each pause stops
 * and releases them, so speech and countdowns run only while the screen is in the foreground.
 * Tapping a row starts a one-second timer whose ticks post the count to the main thread; at zero
 * it hides the count and queues one utterance per button. Nested dialogs edit speech speed and
 * countdown length, and a review prompt appears after a set number of resumes.
 */
package com.ralvolio.games;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ralvolio.games.model.Cheat;
import com.ralvolio.games.model.ControllerButton;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class HomeActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {
    /**
     * Stores a seek bar position from 0 to 9, which becomes a speech rate of (value + 1) / 10.
     */
    private static final String KEY_TTS_SPEECH_SPEED = "com.ralvolio.games.gta5cheatReader.ttsspeechspeedkey";
    private static final String KEY_CHEAT_STATE_LIST = "com.ralvolio.games.gta5cheatReader.cheatstatekey";
    /**
     * Stores a seek bar position from 0 to 9; the countdown shown lasts this value plus one
     * seconds.
     */
    private static final String KEY_COUNTDOWN_TIME = "com.ralvolio.games.gta5cheatReader.countdowntime";

    /**
     * Values stored under KEY_CHEAT_STATE_LIST to pick which platform's cheats are listed.
     */
    private static final int STATE_PS4_CHEAT_LIST = 2010;
    private static final int STATE_XBOX_ONE_CHEAT_LIST = 2011;

    private SharedPreferences prefs;
    private TextToSpeech textToSpeechEngine;
    private CheatListAdapter adapter;
    private AdView adView;
    private ListView cheatsListView;
    private TextView countdownTextView;
    /**
     * Recreated on resume and on every tap, since a cancelled Timer cannot schedule new tasks.
     */
    private Timer timer;
    /**
     * Starts at 0, which matches neither state, so the first setUpAdapter call always builds a
     * list for a stored state.
     */
    private int currentListState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        cheatsListView = findViewById(R.id.cheatsList);
        countdownTextView = findViewById(R.id.countdownTextView);

        adView = findViewById(R.id.adView);
        // The ad listener shows the banner once an ad loads and hides it if loading fails.
        MobileAds.initialize(this, getString(R.string.banner_ad_unit_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.setAdListener(new CustomAdListener(this));
        adView.loadAd(adRequest);

        setUpAdapter();
        cheatsListView.setOnItemClickListener(this);
    }

    @Override
    protected void onResume() {
        // The screen view is tagged with the platform currently stored, with PlayStation as the
        // default.
        GtaApplication.recordScreenView(String.format("home - %s", prefs.getInt(KEY_CHEAT_STATE_LIST, STATE_PS4_CHEAT_LIST) ==
                STATE_PS4_CHEAT_LIST ? "playstation" : "xbox"));
        initializeTextToSpeechEngine();
        showDialogOnLaunch(19);
        timer = new Timer();
        super.onResume();
    }

    private void initializeTextToSpeechEngine() {
        textToSpeechEngine = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status==TextToSpeech.SUCCESS) {
                    // The default speed 4 gives a rate of 0.5, and the stored range 0 to 9 maps to
                    // 0.1 to 1.0. The float type keeps the division from truncating to zero.
                    float speechSpeed = prefs.getInt(KEY_TTS_SPEECH_SPEED, 4);
                    textToSpeechEngine.setLanguage(Locale.US);
                    textToSpeechEngine.setSpeechRate((speechSpeed + 1) / 10);
                }
                else{
                    // When the engine fails to initialize, the user is sent to install speech
                    // data; if no app handles that request, a toast is shown and the event is
                    // recorded.
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    try{
                        startActivity(installIntent);
                    }
                    catch(ActivityNotFoundException anfe){
                        Toast.makeText(HomeActivity.this, "Functionality not available for this device.", Toast.LENGTH_LONG).show();
                        GtaApplication.recordAction("text-to-speech-not-available");
                    }
                }
            }
        });
    }

    /**
     * Counts resumes in preferences until the count equals numberOfLaunches. From then on it shows
     * the review prompt on every resume, without incrementing, until the dialog resets the count
     * or sets the rating flag. With 19, the first 19 resumes raise the count from 0 to 19 and the
     * 20th shows the prompt.
     */
    private void showDialogOnLaunch(int numberOfLaunches) {
        boolean isRateDialogEnabled = prefs.getBoolean(ReviewRequestDialog.KEY_ASK_FOR_RATING, false);

        if(!isRateDialogEnabled) {
            int numberOfLaunchesFromPreviousRun = prefs.getInt(ReviewRequestDialog.KEY_NUM_OF_LAUNCHES, 0);

            if(numberOfLaunchesFromPreviousRun == numberOfLaunches) {
                displayReviewDialog();
            }
            else {
                numberOfLaunchesFromPreviousRun += 1;
                prefs.edit().putInt(ReviewRequestDialog.KEY_NUM_OF_LAUNCHES, numberOfLaunchesFromPreviousRun).apply();
            }
        }
        else {
            GtaApplication.recordAction("disable-review-prompt");
        }
    }

    private void setUpAdapter() {
        // Skips rebuilding when the stored platform is already listed, so choosing the current
        // platform in the menu leaves the list as it is.
        if(prefs.getInt(KEY_CHEAT_STATE_LIST, STATE_PS4_CHEAT_LIST) == currentListState) {
            return;
        }

        if(prefs.getInt(KEY_CHEAT_STATE_LIST, STATE_PS4_CHEAT_LIST) == STATE_PS4_CHEAT_LIST) {
            currentListState = STATE_PS4_CHEAT_LIST;
            adapter = new CheatListAdapter(this, Cheat.getPs4Cheats(this));
        }
        else if(prefs.getInt(KEY_CHEAT_STATE_LIST, STATE_PS4_CHEAT_LIST) == STATE_XBOX_ONE_CHEAT_LIST) {
            currentListState = STATE_XBOX_ONE_CHEAT_LIST;
            adapter = new CheatListAdapter(this, Cheat.getXboxOneCheats(this));
        }
        cheatsListView.setAdapter(adapter);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch(item.getItemId()) {
            case R.id.countdownSettings:
                displayCountdownDialog();
                return true;
            case  R.id.xboxOneMenuId:
                GtaApplication.recordAction("switch-to-xbox");
                // The choice is saved before setUpAdapter, which reads it back from preferences to
                // pick the list. Speech for the old list is then stopped.
                prefs.edit().putInt(KEY_CHEAT_STATE_LIST, STATE_XBOX_ONE_CHEAT_LIST).apply();
                setUpAdapter();
                textToSpeechEngine.stop();
                return true;
            case  R.id.ps4MenuId:
                GtaApplication.recordAction("switch-to-playstation");
                prefs.edit().putInt(KEY_CHEAT_STATE_LIST, STATE_PS4_CHEAT_LIST).apply();
                setUpAdapter();
                textToSpeechEngine.stop();
                return true;
            case R.id.ttsSettings:
                displayTTSDialog();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final Cheat cheat = (Cheat) parent.getItemAtPosition(position);
        // The Handler binds to the main thread's looper because item clicks arrive there, so the
        // runnables it posts may touch the views.
        final Handler handler = new Handler();
        // Speech and any countdown from an earlier tap are stopped first. The Timer is replaced
        // because a cancelled one cannot take the new task.
        textToSpeechEngine.stop();
        timer.cancel();
        timer = new Timer();
        countdownTextView.setVisibility(View.VISIBLE);
        // The stored value defaults to 2, so by default the view starts at 3. After a one-second
        // delay the ticks show 2, 1 and 0 one second apart, and speech begins about three seconds
        // after the tap.
        int seconds = prefs.getInt(KEY_COUNTDOWN_TIME, 2) + 1;
        countdownTextView.setText(String.valueOf(seconds));

        timer.scheduleAtFixedRate(new TimerTask() {
            // The task keeps its own count: the text posted on the last tick may not be shown yet,
            // and the view belongs to the main thread.
            private int remaining = seconds;

            @Override
            public void run() {
                final int time = --remaining;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        countdownTextView.setText(String.valueOf(time));
                    }
                });
                // At zero the speaking is posted to the main thread after the last count text.
                // QUEUE_ADD plays each button's phonetic text in the cheat's order.
                if(time == 0) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            countdownTextView.setVisibility(View.GONE);
                            GtaApplication.recordAction("say-cheat");
                            for (ControllerButton c : cheat.getCheatCode()) {
                                sayText(c.getButtonPhoneticText());
                            }
                        }
                    }, 0);

                    // Cancelling from inside the task stops further ticks, so the count never goes
                    // below zero.
                    timer.cancel();
                }
            }
        }, 1000, 1000);
    }

    @Override
    protected void onPause() {
        // The engine is shut down here and a new one is built in onResume, so no engine is kept
        // while the screen is paused.
        if(textToSpeechEngine != null) {
            textToSpeechEngine.stop();
            textToSpeechEngine.shutdown();
        }
        if(timer != null) {
            timer.cancel();
        }
        // Hiding the count here clears any countdown that the cancel stopped partway.
        countdownTextView.setVisibility(View.GONE);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Releases the banner together with the activity.
        if(adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    private void displayTTSDialog() {
        (new TtsDialog()).show(getFragmentManager(), "ttsDialog");
    }

    private void displayReviewDialog() {
        new ReviewRequestDialog().show(getFragmentManager(), "ReviewRequestDialog");
    }

    private void displayCountdownDialog() {
        (new CountdownDialog()).show(getFragmentManager(), "CountdownDialog");
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void sayText(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            textToSpeechEngine.speak(text, TextToSpeech.QUEUE_ADD, null, null);
        }
        else {
            textToSpeechEngine.speak(text, TextToSpeech.QUEUE_ADD, null);
        }
    }

    private static class CustomAdListener extends AdListener {
        /**
         * The weak reference keeps the ad listener from holding the activity alive after it is
         * gone.
         */
        WeakReference<HomeActivity> homeActivityWeakReference;

        public CustomAdListener(HomeActivity activity) {
            homeActivityWeakReference = new WeakReference<>(activity);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            HomeActivity activity = homeActivityWeakReference.get();
            activity.adView.setVisibility(View.GONE);
        }

        @Override
        public void onAdLoaded() {
            HomeActivity activity = homeActivityWeakReference.get();
            activity.adView.setVisibility(View.VISIBLE);
        }
    }

    public static class TtsDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            // The cast relies on the dialog being shown from HomeActivity, whose private prefs and
            // engine it reads directly.
            final HomeActivity hActivity = ((HomeActivity) getActivity());

            // The seek bar runs from 0 to 9 and starts at the stored speed, or 4 if none is saved.
            final SeekBar seekBar = new SeekBar(getActivity());
            seekBar.setMax(9);
            seekBar.setProgress(hActivity.prefs.getInt(KEY_TTS_SPEECH_SPEED, 4));

            builder.setMessage(R.string.menu_modify_speech_speed)
                    .setView(seekBar)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The new speed is saved and applied to the running engine at once;
                            // for example, progress 9 gives a rate of 1.0. The f suffix keeps the
                            // division in floating point.
                            int speed = seekBar.getProgress();
                            hActivity.prefs.edit().putInt(KEY_TTS_SPEECH_SPEED, speed).apply();
                            hActivity.textToSpeechEngine.setSpeechRate((speed + 1) / 10f);
                            GtaApplication.recordValueAction("change-speech-speed", speed);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);

            return builder.create();
        }
    }

    public static class CountdownDialog extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            final HomeActivity hActivity = ((HomeActivity) getActivity());

            final SeekBar seekBar = new SeekBar(getActivity());
            seekBar.setMax(9);
            seekBar.setProgress(hActivity.prefs.getInt(KEY_COUNTDOWN_TIME, 2));

            builder.setMessage(hActivity.getString(R.string.countdown_time))
                    .setView(seekBar)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the preference changes; the next tap reads it to set its
                            // countdown.
                            int countdown = seekBar.getProgress();
                            hActivity.prefs.edit().putInt(KEY_COUNTDOWN_TIME, countdown).apply();
                            GtaApplication.recordValueAction("change-countdown", countdown);
                        }
                    })
                    .setNegativeButton(R.string.cancel, null);
            return builder.create();
        }
    }
}
