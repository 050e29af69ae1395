/*
 * Lets the user pick a game code, a colour code, an opponent code and a level, each starting from
 * the values saved in the activity's SharedPreferences. Each radio group's listener turns the
 * position of the checked button into a code kept in a field, and the minus and plus buttons step
 * the level. The draw button copies the four fields into MainActivity's static fields, saves them
 * under the keys they were read from, and replaces the screen with an EditFragment on the back
 * stack. The back button pops the stack.
 */
package com.brilalio.lakabe.gs;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SettingsEditFragment extends Fragment {
    private static final String TAG = "SettingsEditFragment";

    private SharedPreferences settings;

    /**
     * Working copies of the choices: onCreateView overwrites them from the preferences, and the
     * listeners keep them in step with the screen.
     */
    private int currentGame = 0;
    private int currentColor = 1;
    private int currentOpponent = 0;
    private int currentLevel = 1;

    private MainActivity activity;

    public SettingsEditFragment(MainActivity ac) {
        activity = ac;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_edit_settings, container, false);
        final ImageView btnMinus, btnPlus, btnBack, btnDraw;
        final TextView levelView;

        settings = activity.getPrefs();

        RadioGroup gameGroup = view.findViewById(R.id.lalaoGroup);
        // The checked button's position in the group decides the game code, not its id: the first
        // child gives 0 and the second gives 1. Any other index, including -1 when the id matches
        // no child, falls back to 0.
        gameGroup.setOnCheckedChangeListener((radioGroup, radioButtonId) -> {
            View radioButton = gameGroup.findViewById(radioButtonId);
            int idx = gameGroup.indexOfChild(radioButton);
            switch (idx) {
                case 0:
                    currentGame = 0;
                    break;
                case 1:
                    currentGame = 1;
                    break;
                default:
                    currentGame = 0;
                    break;
            }
        });
        RadioButton riatra = view.findViewById(R.id.lalaoRiatra);
        RadioButton vela = view.findViewById(R.id.lalaoVela);
        // check() below calls the listener registered above when it changes the selection, so the
        // field is then set again from the button's position. Any stored code other than 0 selects
        // the second button.
        currentGame = settings.getInt(MainActivity.GAME_LAKABE, 0);
        gameGroup.check(currentGame == 0 ? riatra.getId() : vela.getId());

        RadioGroup colorGroup = view.findViewById(R.id.lohaGroup);
        colorGroup.setOnCheckedChangeListener((radioGroup, radioButtonId) -> {
            View radioButton = colorGroup.findViewById(radioButtonId);
            int idx = colorGroup.indexOfChild(radioButton);
            switch (idx) {
                case 0:
                    currentColor = 1;
                    break;
                case 1:
                    currentColor = 2;
                    break;
                default:
                    currentColor = 1;
                    break;
            }
        });
        RadioButton mena = view.findViewById(R.id.lohaMena);
        RadioButton maitso = view.findViewById(R.id.lohaMaitso);
        // The default here is 0, which is not a colour code, but any stored value except 2 selects
        // the first button, whose listener code is 1.
        currentColor = settings.getInt(MainActivity.COLOR_LAKABE, 0);
        colorGroup.check(currentColor == 2 ? maitso.getId() : mena.getId());

        RadioGroup opponentGroup = view.findViewById(R.id.mpifanandrinaGroup);
        opponentGroup.setOnCheckedChangeListener((radioGroup, radioButtonId) -> {
            View radioButton = opponentGroup.findViewById(radioButtonId);
            int idx = opponentGroup.indexOfChild(radioButton);
            switch (idx) {
                case 0:
                    currentOpponent = 0;
                    break;
                case 1:
                    currentOpponent = 1;
                    break;
                case 2:
                    currentOpponent = 2;
                    break;
                default:
                    currentOpponent = 0;
                    break;
            }
        });
        // Codes 3 and 4 are the ones SettingsTwoFragment gives its network opponent buttons. This
        // screen has no button for them, so they fall back to 0.
        currentOpponent = settings.getInt(MainActivity.OPPONENT_LAKABE, 0);

        if (currentOpponent == 3 || currentOpponent == 4)
            currentOpponent = 0;

        RadioButton olona = view.findViewById(R.id.Olona);
        RadioButton cpuMena = view.findViewById(R.id.cpuMena);
        RadioButton cpuMaitso = view.findViewById(R.id.cpuMaitso);

        // A stored code outside 0 to 2 checks no button here and stays in the field until a button
        // is picked.
        if (currentOpponent == 0)
            opponentGroup.check(olona.getId());
        else if (currentOpponent == 1)
            opponentGroup.check(cpuMena.getId());
        else if (currentOpponent == 2)
            opponentGroup.check(cpuMaitso.getId());

        levelView = view.findViewById(R.id.numberLevel);
        // The stored level is shown as it is. Only the buttons below keep it between 1 and 12, so
        // at 12 a press on plus leaves 12.
        currentLevel = settings.getInt(MainActivity.LEVEL_LAKABE, 1);
        levelView.setText(String.valueOf(currentLevel));
        btnMinus = view.findViewById(R.id.btnMinus);
        btnMinus.setOnClickListener(l -> {
            if (currentLevel > 1)
                currentLevel--;

            levelView.setText(String.valueOf(currentLevel));
        });

        btnPlus = view.findViewById(R.id.btnPlus);
        btnPlus.setOnClickListener(l -> {
            if (currentLevel < 12)
                currentLevel++;

            levelView.setText(String.valueOf(currentLevel));
        });

        final Animation bounceAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_bounce);

        btnBack = view.findViewById(R.id.btnBack);
        // Leaves without writing the preferences, so choices made on this screen are dropped.
        btnBack.setOnClickListener(v -> {
            btnBack.startAnimation(bounceAnimation);
            activity.getFragmentActivity().popBackStack();
        });

        btnDraw = view.findViewById(R.id.btnDraw);
        btnDraw.setOnClickListener(v -> {
            btnDraw.startAnimation(bounceAnimation);

            // The statics are set before the transaction, so they already hold the new choices
            // when EditFragment is constructed.
            MainActivity.currentGame = currentGame;
            MainActivity.currentColor = currentColor;
            MainActivity.currentOpponent = currentOpponent;
            MainActivity.currentLevel = currentLevel;

            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(MainActivity.GAME_LAKABE, currentGame);
            editor.putInt(MainActivity.COLOR_LAKABE, currentColor);
            editor.putInt(MainActivity.OPPONENT_LAKABE, currentOpponent);
            editor.putInt(MainActivity.LEVEL_LAKABE, currentLevel);
            // apply() updates the in-memory preferences at once and writes to disk in the
            // background, so the next onCreateView reads these values.
            editor.apply();

            Log.d(TAG, String.format("Game: %s - Color: %s - Opponent: %s - Level: %s", currentGame, currentColor, currentOpponent, currentLevel));

            // The "DRAW" back stack entry lets back from EditFragment return to this screen.
            activity.getFragmentActivity().beginTransaction()
                    .replace(R.id.container, new EditFragment(activity))
                    .setReorderingAllowed(true)
                    .addToBackStack("DRAW")
                    .commit();
        });

        return view;
    }
}
