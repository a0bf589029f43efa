/*
 * Launches HomeActivity through Robolectric's full lifecycle and drains the main looper so posted
 * work runs. It then acts on the real list, menus and dialogs as a user would. Checks read the
 * default SharedPreferences, the shadow of the last TextToSpeech engine and the hits logged under
 * the tag Tracker. Robolectric gives each test a fresh application, so stored values and counts
 * from recorded start empty in every test.
 */
package com.ralvolio.games;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdView;
import com.ralvolio.games.model.Cheat;
import com.ralvolio.games.model.ControllerButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Drives the home screen from its launch, as a user would. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
    /**
     * These must equal the keys the activity stores under, because the tests write and read the
     * preferences directly.
     */
    private static final String KEY_COUNTDOWN = "com.ralvolio.games.gta5cheatReader.countdowntime";
    private static final String KEY_SPEECH_SPEED = "com.ralvolio.games.gta5cheatReader.ttsspeechspeedkey";

    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

    /**
     * setup() runs create, start and resume. The idle that follows runs what those steps posted,
     * so a review prompt raised on resume is already showing when start returns.
     */
    private static ActivityController<HomeActivity> start() {
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return home;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** How many hits the tracker logged that contain the given text. */
    static long recorded(String hit) {
        // Counts matches rather than testing for one, so repeated hits show. Each log line is the
        // tracking id followed by the hit's map in insertion order, with the screen last. A screen
        // view therefore reads "{type=screenview, screen=home - playstation}", and the text passed
        // in can be any part of that.
        return ShadowLog.getLogsForTag("Tracker").stream().filter(log -> log.msg.contains(hit)).count();
    }

    /**
     * The activity makes a new engine on each resume, so this is the current one only after the
     * latest resume.
     */
    private static TextToSpeech tts() {
        return ShadowTextToSpeech.getLastTextToSpeechInstance();
    }

    private static Cheat cheat(HomeActivity home, int position) {
        // Tests tell which console's table is loaded by button 1 of cheat 0: CROSS for the PS4
        // table, A for the Xbox table.
        return (Cheat) ((ListView) home.findViewById(R.id.cheatsList)).getItemAtPosition(position);
    }

    private static void tap(HomeActivity home, int position) {
        ListView list = home.findViewById(R.id.cheatsList);
        // Builds a fresh row for the position and passes the position as the id too. The click
        // listener then runs at once, before this returns.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static SeekBar openSeekBarDialog(HomeActivity home, int menuItemId) {
        shadowOf(home).clickMenuItem(menuItemId);
        idle();
        // The seek bar must be the first child of the dialog's custom-view frame.
        return (SeekBar) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.custom)).getChildAt(0);
    }

    /**
     * The cast means the seek-bar dialogs must be support-library AlertDialogs; the review prompt
     * is found through ShadowAlertDialog instead.
     */
    private static void press(int button) {
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle();
    }

    private static int speechRatePercent(TextToSpeech tts) {
        // TextToSpeech stores the rate it was given, times 100, under KEY_PARAM_RATE in its
        // private mParams bundle, so a rate of 0.5 reads as 50.
        return ReflectionHelpers.<android.os.Bundle>getField(tts, "mParams").getInt(TextToSpeech.Engine.KEY_PARAM_RATE);
    }

    @Test
    public void homeListsTheStoredConsolesCheatsAndRecordsEveryResume() {
        ActivityController<HomeActivity> home = start();
        ListView list = home.get().findViewById(R.id.cheatsList);
        // One row for each of the 8 rows of PS4_CODES, since PlayStation is the console with
        // nothing stored.
        assertEquals(8, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("Max health and armor", ((TextView) row.findViewById(R.id.cheatTitle)).getText().toString());
        assertEquals("Refills health and armor.", ((TextView) row.findViewById(R.id.cheatDescription)).getText().toString());
        // 12 images, the length of PS4_CODES[1].
        assertEquals(12, ((ViewGroup) ((ViewGroup) row.findViewById(R.id.cheatView)).getChildAt(0)).getChildCount());
        assertEquals(ControllerButton.CROSS, cheat(home.get(), 0).getCheatCode()[1]);

        home.pause().resume();
        // Two, one from the resume inside start and one from this resume.
        assertEquals(2, recorded("type=screenview, screen=home - playstation"));
    }

    @Test
    public void switchingConsoleSwapsAndStoresTheListAndStopsSpeech() {
        ActivityController<HomeActivity> home = start();
        shadowOf(home.get()).clickMenuItem(R.id.xboxOneMenuId);
        assertEquals(ControllerButton.A, cheat(home.get(), 0).getCheatCode()[1]);
        // Switching stops the engine and logs one event, without a pause.
        assertTrue(shadowOf(tts()).isStopped());
        assertEquals(1, recorded("action=switch-to-xbox"));

        home.pause().stop().destroy();
        // A fresh activity reads the stored console. Its one resume logs the only Xbox screen
        // view, since every earlier one named PlayStation.
        HomeActivity again = start().get();
        assertEquals(ControllerButton.A, cheat(again, 0).getCheatCode()[1]);
        assertEquals(1, recorded("type=screenview, screen=home - xbox"));

        shadowOf(again).clickMenuItem(R.id.ps4MenuId);
        assertEquals(ControllerButton.CROSS, cheat(again, 0).getCheatCode()[1]);
        assertEquals(1, recorded("action=switch-to-playstation"));
    }

    @Test
    public void tapCountsDownThenReadsTheButtonsInOrderAndATapRestartsIt() throws Exception {
        HomeActivity home = start().get();
        TextView countdown = home.findViewById(R.id.countdownTextView);
        tap(home, 0);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // With nothing stored the display starts at 3, while the countdown dialog opens at 2. A
        // stored 0 shows 1, so the displayed count is the stored value plus one.
        assertEquals("3", countdown.getText().toString());

        // Stored before the second tap, which restarts the countdown with the new value.
        prefs.edit().putInt(KEY_COUNTDOWN, 0).apply();
        tap(home, 6);
        assertEquals("1", countdown.getText().toString());
        // Waits past the length of a count of 1, then idles so the finished countdown's work runs
        // on the main looper.
        Thread.sleep(1500);
        idle();
        assertEquals(View.GONE, countdown.getVisibility());
        // The words of PS4_CODES[6] in order, each the button's phonetic text. QUEUE_ADD lets each
        // word wait for the one before instead of cutting it off.
        assertEquals(Arrays.asList("triangle", "left", "right", "right", "L two", "L one", "square"),
                shadowOf(tts()).getSpokenTextList());
        assertEquals(TextToSpeech.QUEUE_ADD, shadowOf(tts()).getQueueMode());
        assertEquals(1, recorded("action=say-cheat"));
    }

    @Test
    public void pauseStopsSpeechAndTheCountdownAndResumeMakesANewEngine() throws Exception {
        ActivityController<HomeActivity> home = start();
        TextView countdown = home.get().findViewById(R.id.countdownTextView);
        tap(home.get(), 0);
        TextToSpeech engine = tts();
        home.pause();
        // Pause shuts down the engine the tap was using and hides the countdown.
        assertTrue(shadowOf(engine).isShutdown());
        assertEquals(View.GONE, countdown.getVisibility());
        // After this wait a running countdown would have moved past 3. The unchanged text shows it
        // was cancelled, not just hidden.
        Thread.sleep(1200);
        idle();
        assertEquals("3", countdown.getText().toString());

        home.resume();
        // Resume builds a new engine, and a tap starts a new countdown on it.
        assertNotSame(engine, tts());
        tap(home.get(), 0);
        assertEquals(View.VISIBLE, countdown.getVisibility());
    }

    @Test
    public void countdownDialogStoresItsValueOnOkOnly() {
        HomeActivity home = start().get();
        SeekBar seekBar = openSeekBarDialog(home, R.id.countdownSettings);
        // Max 9 gives ten settings, 0 to 9. The dialog opens at the stored value, or at 2 when
        // nothing is stored.
        assertEquals(9, seekBar.getMax());
        assertEquals(2, seekBar.getProgress());
        seekBar.setProgress(5);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(5, prefs.getInt(KEY_COUNTDOWN, -1));
        assertEquals(1, recorded("action=change-countdown, value=5"));

        seekBar = openSeekBarDialog(home, R.id.countdownSettings);
        assertEquals(5, seekBar.getProgress());
        seekBar.setProgress(8);
        // Cancel keeps the stored 5 and logs nothing for 8.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(5, prefs.getInt(KEY_COUNTDOWN, -1));
        assertEquals(0, recorded("action=change-countdown, value=8"));
    }

    @Test
    public void speechSpeedDialogSetsTheRunningEngineAndTheNextOne() {
        // Makes Locale.US available, so a successful init can set it as the language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        ActivityController<HomeActivity> home = start();
        // The shadow engine does not call its init listener, so the test calls it by hand.
        shadowOf(tts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // With nothing stored the dialog opens at 4, which gives a rate of 50.
        assertEquals(50, speechRatePercent(tts()));

        SeekBar seekBar = openSeekBarDialog(home.get(), R.id.ttsSettings);
        assertEquals(4, seekBar.getProgress());
        seekBar.setProgress(9);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(9, prefs.getInt(KEY_SPEECH_SPEED, -1));
        // OK sets the rate on the running engine at once, not just in the preferences.
        assertEquals(100, speechRatePercent(tts()));
        assertEquals(1, recorded("action=change-speech-speed, value=9"));

        home.pause().resume();
        // The engine made on resume reads the stored 9 at init and gets the same rate.
        shadowOf(tts()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals(100, speechRatePercent(tts()));
        assertEquals(Locale.US, shadowOf(tts()).getCurrentLanguage());
    }

    @Test
    public void reviewPromptShowsOnTheTwentiethResumeAndOkOpensTheStore() {
        // The resume inside start raises 18 to 19, one short of the prompt.
        prefs.edit().putInt(ReviewRequestDialog.KEY_NUM_OF_LAUNCHES, 18).apply();
        ActivityController<HomeActivity> home = start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(19, prefs.getInt(ReviewRequestDialog.KEY_NUM_OF_LAUNCHES, -1));

        // With no store app to open the link, OK leaves the prompt on for the next resume.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        // This resume is the 20th, so the prompt shows.
        home.pause().resume();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The failed OK left the flag false, so the next resume shows the prompt again.
        assertFalse(prefs.getBoolean(ReviewRequestDialog.KEY_ASK_FOR_RATING, false));

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        home.pause().resume();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Here a true flag means the prompt is off, and OK opened the app's page in the store.
        assertTrue(prefs.getBoolean(ReviewRequestDialog.KEY_ASK_FOR_RATING, false));
        assertEquals("market://details?id=com.ralvolio.games", shadowOf(home.get()).getNextStartedActivity().getDataString());

        home.pause().resume();
        // Only one disable event over both OK presses.
        assertEquals(1, recorded("action=disable-review-prompt"));
    }

    @Test
    public void reviewCancelResetsTheCountUnlessNeverIsChecked() {
        // The resume inside start makes this the 20th, so the prompt is up when start returns.
        prefs.edit().putInt(ReviewRequestDialog.KEY_NUM_OF_LAUNCHES, 19).apply();
        ActivityController<HomeActivity> home = start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // Cancel with the box unchecked sets the count back to 0 and leaves the prompt on.
        assertEquals(0, prefs.getInt(ReviewRequestDialog.KEY_NUM_OF_LAUNCHES, -1));
        assertFalse(prefs.getBoolean(ReviewRequestDialog.KEY_ASK_FOR_RATING, false));

        prefs.edit().putInt(ReviewRequestDialog.KEY_NUM_OF_LAUNCHES, 19).apply();
        home.pause().resume();
        idle();
        prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((CheckBox) ((ViewGroup) shadowOf(prompt).getView()).getChildAt(0)).setChecked(true);
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(prefs.getBoolean(ReviewRequestDialog.KEY_ASK_FOR_RATING, false));
        // Checked and then cancelled, the prompt is turned off, and the stored count stays at the
        // 19 written before this resume.
        assertEquals(19, prefs.getInt(ReviewRequestDialog.KEY_NUM_OF_LAUNCHES, -1));
    }

    @Test
    public void failedSpeechStartAsksForSpeechDataAndTellsWhenNothingInstallsIt() {
        HomeActivity home = start().get();
        shadowOf(tts()).getOnInitListener().onInit(TextToSpeech.ERROR);
        // An init error asks the platform to install speech data, and shows no toast while that
        // activity can start.
        assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(home).getNextStartedActivity().getAction());
        assertNull(ShadowToast.getLatestToast());

        // Now the install activity cannot start, so the user gets a toast and one event is logged.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(tts()).getOnInitListener().onInit(TextToSpeech.ERROR);
        assertEquals("Functionality not available for this device.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, recorded("action=text-to-speech-not-available"));
    }

    @Test
    public void bannerHidesWhenTheAdFailsShowsWhenItLoadsAndIsDestroyedWithTheScreen() {
        ActivityController<HomeActivity> home = start();
        AdView adView = home.get().findViewById(R.id.adView);
        // loadAd reports a failed load to the listener at once, so GONE right after setup shows
        // that the failure callback hides the banner.
        assertEquals(View.GONE, adView.getVisibility());
        ReflectionHelpers.<AdListener>getField(adView, "adListener").onAdLoaded();
        assertEquals(View.VISIBLE, adView.getVisibility());

        home.pause().stop().destroy();
        // Destroying the activity destroys the banner, which drops its listener.
        assertNull(ReflectionHelpers.getField(adView, "adListener"));
    }

    @Test
    public void screensAndActionsGoThroughTheApplicationToOneTracker() {
        start();
        assertTrue(RuntimeEnvironment.getApplication() instanceof GtaApplication);
        // Each call returns one shared tracker, not a new one.
        assertSame(GtaApplication.getDefaultTracker(), GtaApplication.getDefaultTracker());
        GtaApplication.recordAction("switch-to-xbox");
        GtaApplication.recordValueAction("change-countdown", 7);
        // Action events carry the screen name set by the last screen view, added last after
        // category, action and any value.
        assertEquals(1, recorded("{type=event, category=Action, action=switch-to-xbox, screen=home - playstation}"));
        assertEquals(1, recorded("{type=event, category=Action, action=change-countdown, value=7, screen=home - playstation}"));
    }
}
