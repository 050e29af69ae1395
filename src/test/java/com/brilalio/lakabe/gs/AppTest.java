package com.brilalio.lakabe.gs;

import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.Dialog;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * What the tests share: a fresh process's static state, MainActivity started as the launcher
 * leaves it, and the looper, dialogs and board cells as a user meets them.
 */
abstract class AppTest {
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void freshProcess() {
        MainActivity.currentGame = 0;
        MainActivity.currentColor = 1;
        MainActivity.currentOpponent = 0;
        MainActivity.currentLevel = 1;
        MainActivity.isMpihinana = true;
        MainActivity.isServer = true;
        MainActivity.isConnectedBlue = false;
        MainActivity.isNetworkFinished = true;
        MainActivity.isComputerFinished = true;
        MainActivity.isFileGame = false;
        MainActivity.isEditGame = false;
        MainActivity.stringTiles = "";
        MainActivity.date = "empty_date";
        MainActivity.code = "empty_code";
        MainActivity.id_2 = "empty_id";
        MainActivity.password = "empty_password";
        BlueFragment.blueService = null;
    }

    MainActivity startMain() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(0);
        return activity;
    }

    /** Opens a screen the way its button does, for those that sit behind the licence check. */
    <F extends Fragment> F open(F fragment) {
        activity.getFragmentActivity().beginTransaction().replace(R.id.container, fragment)
                .addToBackStack(null).commit();
        idle(0);
        return fragment;
    }

    Fragment shown() {
        return activity.getFragmentActivity().findFragmentById(R.id.container);
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle(0);
    }

    static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, MILLISECONDS);
    }

    /** Lets the looper run while another thread works, until done holds or ten seconds pass. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle(100);
        }
    }

    static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    static String dialogText() {
        return ((TextView) dialog().findViewById(R.id.txtContent)).getText().toString();
    }

    /** Presses a dialog's button and lets its delayed work run. */
    static void press(int id) {
        dialog().findViewById(id).performClick();
        idle(300);
    }

    Pion cell(int col, int row) {
        ViewGroup board = activity.findViewById(R.id.layout_foreground);
        return (Pion) board.getChildAt(1 + col * 5 + row);
    }

    int pieces(int color) {
        int n = 0;
        for (int c = 0; c < 9; c++) for (int r = 0; r < 5; r++) if (cell(c, r).getColor() == color) n++;
        return n;
    }

    /** Taps a cell and lets the move's animation and the turn's change run. */
    void tap(int col, int row) {
        cell(col, row).performClick();
        idle(1000);
    }
}
