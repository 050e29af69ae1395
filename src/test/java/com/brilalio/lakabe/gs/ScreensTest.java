/*
 * Robolectric tests that drive MainActivity through its screens and check what each step leaves in
 * SharedPreferences, in MainActivity's static fields and in the fragment shown. Each test calls
 * startMain first, then uses the helpers inherited from AppTest to click views, read dialogs and
 * open fragments. The game, colour, opponent, level, code and password live in static fields on
 * MainActivity, so a test that builds a second activity can compare it with what the first one
 * set. The last test checks layout geometry under a landscape qualifier.
 */
package com.brilalio.lakabe.gs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilalio.lakabe.gs.security.Caesar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.Function;

/** Stored settings, the licence check, About and the settings screens. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest extends AppTest {
    /**
     * Key passed to Caesar.decrypt to read back the name and code that the app keeps in
     * preferences.
     */
    private static final String KEY = "SunJava8Code70LakaBe";

    @Test
    public void firstStartStoresTheDefaultsAndALaterStartReadsThemBack() {
        SharedPreferences prefs = startMain().getPrefs();
        assertEquals("LakaBe", Caesar.decrypt(prefs.getString("APP_NAME", ""), KEY));
        // The stored name must differ from the plain one, so it is never written as clear text.
        assertFalse(prefs.getString("APP_NAME", "").equals("LakaBe"));
        assertEquals(1, prefs.getInt(MainActivity.COLOR_LAKABE, 0));
        // Saved before the static field is overwritten below, so the second start can be checked
        // against it.
        String code = MainActivity.code;
        assertEquals(code, Caesar.decrypt(prefs.getString(MainActivity.CODE_LAKABE, ""), KEY));

        // commit writes synchronously, so these values are stored before the next activity is
        // built.
        prefs.edit().putInt(MainActivity.GAME_LAKABE, 1).putInt(MainActivity.COLOR_LAKABE, 2)
                .putInt(MainActivity.OPPONENT_LAKABE, 2).putInt(MainActivity.LEVEL_LAKABE, 7)
                .putBoolean(MainActivity.MPIHINANA_LAKABE, false).commit();
        // Overwriting the static code lets the check further down show that the second start reads
        // it back from preferences instead of keeping the field.
        MainActivity.code = "empty_code";
        Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(1, MainActivity.currentGame);
        assertEquals(2, MainActivity.currentColor);
        assertEquals(2, MainActivity.currentOpponent);
        assertEquals(7, MainActivity.currentLevel);
        assertFalse(MainActivity.isMpihinana);
        assertEquals(code, MainActivity.code);
        // No password has been accepted, so the static password keeps its placeholder.
        assertEquals("empty_password", MainActivity.password);
    }

    @Test
    public void withoutACreditTheLockedButtonsLeadToAbout() {
        startMain();
        // Both locked buttons show the same dialog and then lead to About; popping the back stack
        // returns to Home before the next button is tried.
        for (int button : new int[]{R.id.btnOnePlayer, R.id.btnPaika}) {
            click(button);
            assertTrue(dialogText().startsWith("Mbola misy sakana"));
            press(R.id.btnOk);
            assertTrue(shown() instanceof AboutFragment);
            activity.getFragmentActivity().popBackStackImmediate();
        }
        // After opening two players, the server choice only shows a toast, while the client choice
        // leads to SettingsTwoFragment.
        click(R.id.btnTwoPlayers);
        click(R.id.btnServer);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Mbola tsy activé"));
        click(R.id.btnClient);
        assertTrue(shown() instanceof SettingsTwoFragment);
    }

    @Test
    public void aboutShowsTheCodeRefusesAWrongPasswordAndOpensTheLinks() {
        startMain();
        click(R.id.btnAbout);
        assertEquals(MainActivity.code, ((TextView) activity.findViewById(R.id.codeText)).getText().toString());

        EditText password = activity.findViewById(R.id.passwordText);
        // A wrong password sent with the Done action must show the error dialog, empty the field
        // and leave the static password unchanged.
        password.setText("123456789");
        password.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("Misy fahadisoana ny teny miafina!", dialogText());
        assertEquals("", password.getText().toString());
        assertEquals("empty_password", MainActivity.password);

        // links and apps are parallel arrays: the i-th link must start a VIEW intent for the store
        // page of the i-th package.
        int[] links = {R.id.linkSoratraMasina, R.id.linkBrilalio3, R.id.linkBrilalio5, R.id.linkImerina};
        String[] apps = {"com.baiboly.lakabe.gs", "com.brilalio.tetika.gs", "com.brilalio.paika.gs", "com.imerina.lakabe.gs"};
        for (int i = 0; i < links.length; i++) {
            click(links[i]);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals("market://details?id=" + apps[i], view.getDataString());
        }
        click(R.id.btnBack);
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void onePlayerSettingsHoldTheLevelAndStoreTheChoices() {
        startMain();
        // Opened directly, because without a credit the one-player button only leads to About.
        open(new SettingsOneFragment(activity));
        TextView level = activity.findViewById(R.id.numberLevel);
        // Minus from the starting level still shows 1, so 1 is the floor; twelve plus presses from
        // there would reach 13, yet the label shows 12, so 12 is the ceiling.
        click(R.id.btnMinus);
        assertEquals("1", level.getText().toString());
        for (int i = 0; i < 12; i++) click(R.id.btnPlus);
        assertEquals("12", level.getText().toString());
        // These three radio choices must be stored as game 1, colour 2 and opponent 2.
        click(R.id.lalaoVela);
        click(R.id.lohaMaitso);
        click(R.id.cpuMaitso);
        click(R.id.btnPlay);
        SharedPreferences prefs = activity.getPrefs();
        assertEquals(1, prefs.getInt(MainActivity.GAME_LAKABE, 0));
        assertEquals(2, prefs.getInt(MainActivity.COLOR_LAKABE, 0));
        assertEquals(2, prefs.getInt(MainActivity.OPPONENT_LAKABE, 0));
        assertEquals(12, prefs.getInt(MainActivity.LEVEL_LAKABE, 0));
        assertEquals(12, MainActivity.currentLevel);
        assertTrue(shown() instanceof GameFragment);

        // Coming back from the game, the opponent radio must still be checked, so the screen
        // restores the stored choice.
        activity.getFragmentActivity().popBackStackImmediate();
        assertTrue(((RadioButton) activity.findViewById(R.id.cpuMaitso)).isChecked());
        click(R.id.btnBack);
        assertTrue(shown() instanceof HomeFragment);
    }

    @Test
    public void twoPlayersShowTheBluetoothPanelOnlyForABluetoothSide() {
        startMain();
        click(R.id.btnTwoPlayers);
        View panel = activity.findViewById(R.id.lakabe_blue_connect);
        // The Bluetooth panel starts hidden, appears once netMena is picked, and Play then stays
        // on SettingsTwoFragment instead of starting a game.
        assertEquals(View.INVISIBLE, panel.getVisibility());
        click(R.id.netMena);
        assertEquals(View.VISIBLE, panel.getVisibility());
        click(R.id.btnPlay);
        assertTrue(shown() instanceof SettingsTwoFragment);

        // Picking Olona hides the panel again, and Play then opens the game.
        click(R.id.Olona);
        assertEquals(View.INVISIBLE, panel.getVisibility());
        click(R.id.lalaoVela);
        click(R.id.btnPlay);
        assertTrue(shown() instanceof GameFragment);
        assertEquals(1, activity.getPrefs().getInt(MainActivity.GAME_LAKABE, 0));
        // Default 9 rather than 0, so a missing key cannot pass as opponent 0.
        assertEquals(0, activity.getPrefs().getInt(MainActivity.OPPONENT_LAKABE, 9));
    }

    @Test
    public void theEditorPlacesUpToTwentyTwoPiecesAColourAndPlaysItsBoard() {
        startMain();
        open(new SettingsEditFragment(activity));
        click(R.id.btnDraw);
        assertTrue(shown() instanceof EditFragment);
        // Playing straight after opening the editor must be refused with the piece-count dialog.
        click(R.id.btnPlay);
        assertEquals("Tsy mety ny isam-bato!", dialogText());
        press(R.id.btnOk);

        // Full gives each colour 22; with 45 cells in all, that leaves one empty. Random leaves
        // between 22 and 44 empty cells, and Clear empties all 45.
        click(R.id.btnFull);
        assertEquals(22, pieces(1));
        assertEquals(22, pieces(2));
        click(R.id.btnRandom);
        assertTrue(pieces(0) >= 22 && pieces(0) < 45);
        click(R.id.btnClear);
        assertEquals(45, pieces(0));
        click(R.id.btnRed);
        // Cells are filled row by row, five per row, so i = 22 lands on row 4, column 2; that
        // twenty-third red is refused with a toast and red stays at 22.
        for (int i = 0; i < 23; i++) cell(i / 5, i % 5).performClick();
        assertEquals("Feno ny vato mena", ShadowToast.getTextOfLatestToast());
        assertEquals(22, pieces(1));
        // Removing cell (0,0) drops red from 22 to 21 before one green goes on (8,4).
        click(R.id.btnRemove);
        cell(0, 0).performClick();
        click(R.id.btnGreen);
        cell(8, 4).performClick();
        assertEquals("21", ((TextView) activity.findViewById(R.id.tmp2Count)).getText().toString());

        // The edited board must reach the game unchanged, and after OK is pressed (0,0) is empty,
        // (0,1) red, (8,4) green with 21 reds; going back must show the editor still holding that
        // board.
        click(R.id.btnPlay);
        assertTrue(shown() instanceof GameFragment);
        press(R.id.btnOk);
        assertEquals(0, cell(0, 0).getColor());
        assertEquals(1, cell(0, 1).getColor());
        assertEquals(2, cell(8, 4).getColor());
        assertEquals(21, pieces(1));
        click(R.id.btnBack);
        assertTrue(shown() instanceof EditFragment);
        assertEquals(2, cell(8, 4).getColor());
        assertEquals(21, pieces(1));
    }

    @Test
    public void aRecreatedActivityRebuildsTheScreensItHeld() {
        startMain();
        // Each screen is opened, the activity recreated and the back stack popped once; the
        // fragment then shown must be the type opened before, with its back button visible.
        for (Function<MainActivity, Fragment> screen : Arrays.<Function<MainActivity, Fragment>>asList(
                EditFragment::new, SettingsEditFragment::new, AboutFragment::new)) {
            Class<?> type = open(screen.apply(activity)).getClass();
            controller.recreate();
            // recreate builds a new instance, so activity must be read again from the controller
            // before any lookup.
            activity = controller.get();
            idle(0);
            activity.getFragmentActivity().popBackStackImmediate();
            assertEquals(type, shown().getClass());
            assertTrue(activity.findViewById(R.id.btnBack).isShown());
        }
    }

    /** Each view lies whole inside the window, and player1's row below player2's. */
    private void onScreen(int... ids) {
        View window = activity.getWindow().getDecorView();
        // at is reused for every view, and each view's edges are compared with the decor view's
        // width and height.
        int[] at = new int[2], player2 = new int[2];
        for (int id : ids) {
            View view = activity.findViewById(id);
            view.getLocationInWindow(at);
            assertTrue(at[0] >= 0 && at[1] >= 0 && at[0] + view.getWidth() <= window.getWidth()
                    && at[1] + view.getHeight() <= window.getHeight());
        }
        activity.findViewById(R.id.player1).getLocationInWindow(at);
        activity.findViewById(R.id.player2).getLocationInWindow(player2);
        // Window y grows downward, so a larger y for player1 puts its row below player2's.
        assertTrue(at[1] > player2[1]);
    }

    /**
     * A 914 by 411 dp landscape screen, wide and short, where the board, both player rows and
     * every button must still fit.
     */
    @Test
    @Config(qualifiers = "w914dp-h411dp-land")
    public void inLandscapeTheGameAndTheEditorShowTheBoardBothPlayersAndEveryButton() {
        startMain();
        click(R.id.btnTwoPlayers);
        click(R.id.btnPlay);
        onScreen(R.id.layout_foreground, R.id.player1, R.id.tmp1Count, R.id.player2, R.id.tmp2Count, R.id.btnBack,
                R.id.btnNew, R.id.btnSave, R.id.btnLoad, R.id.btnUndo, R.id.btnRedo, R.id.btnPause, R.id.btnTerm);
        open(new EditFragment(activity));
        onScreen(R.id.layout_foreground, R.id.player1, R.id.tmp1Count, R.id.player2, R.id.tmp2Count, R.id.btnBack,
                R.id.btnRed, R.id.btnGreen, R.id.btnRemove, R.id.btnRandom, R.id.btnClear, R.id.btnFull, R.id.btnPlay);
    }
}
