/*
 * Collects a game code, a colour code, an opponent code limited to 1 or 2, and a level from 1 to
 * 12, each starting from the saved preferences. Radio group listeners map the checked button's
 * position to a code in a field, and the plus and minus buttons step the level. The play button
 * publishes the four fields in MainActivity's statics, saves them under the keys they were read
 * from, and opens a GameFragment on the back stack. The back button pops the stack without saving.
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

public class SettingsOneFragment extends Fragment {
    private static final String TAG = "SettingsOneFragment";

    private SharedPreferences settings;

    /**
     * Working copies of the choices, replaced from the preferences in onCreateView and kept
     * current by the listeners.
     */
    private int currentGame = 0;
    private int currentColor = 1;
    private int currentOpponent = 0;
    private int currentLevel = 1;

    private MainActivity activity;

    public SettingsOneFragment(MainActivity ac) {
        activity = ac;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_one_settings, container, false);
        final ImageView btnMinus, btnPlus, btnBack, btnPlay;
        final TextView levelView;

        settings = activity.getPrefs();

        RadioGroup gameGroup = view.findViewById(R.id.lalaoGroup);
        gameGroup.setOnCheckedChangeListener((radioGroup, radioButtonId) -> {
            View radioButton = gameGroup.findViewById(radioButtonId);
            // The position of the checked child, not its id, decides the code, so reordering the
            // buttons in the layout changes the mapping.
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
        // Selecting a button through check() calls the listener above when the selection changes,
        // which sets the field again from that button's position.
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
        // With the default 0, or any value other than 2, the first button is checked, and its
        // listener code is 1.
        currentColor = settings.getInt(MainActivity.COLOR_LAKABE, 0);
        colorGroup.check(currentColor == 2 ? maitso.getId() : mena.getId());

        RadioGroup opponentGroup = view.findViewById(R.id.mpifanandrinaGroup);
        opponentGroup.setOnCheckedChangeListener((radioGroup, radioButtonId) -> {
            View radioButton = opponentGroup.findViewById(radioButtonId);
            int idx = opponentGroup.indexOfChild(radioButton);
            // Opponent codes on this screen are 1 and 2 only. Code 0, which the other settings
            // screens give to their first opponent button, has no button here.
            switch (idx) {
                case 0:
                    currentOpponent = 1;
                    break;
                case 1:
                    currentOpponent = 2;
                    break;
                default:
                    currentOpponent = 1;
                    break;
            }
        });

        currentOpponent = settings.getInt(MainActivity.OPPONENT_LAKABE, 0);

        // A stored 0, or a network code 3 or 4 from SettingsTwoFragment, becomes 1, so the first
        // button is checked. For example, a saved 4 opens this screen on code 1.
        if (currentOpponent == 0 || currentOpponent == 3 || currentOpponent == 4)
            currentOpponent = 1;

        RadioButton cpuMena = view.findViewById(R.id.cpuMena);
        RadioButton cpuMaitso = view.findViewById(R.id.cpuMaitso);

        if (currentOpponent == 1)
            opponentGroup.check(cpuMena.getId());
        else if (currentOpponent == 2)
            opponentGroup.check(cpuMaitso.getId());

        levelView = view.findViewById(R.id.numberLevel);
        // Plus and minus stop at 12 and 1, but a stored level outside that range is shown
        // unchanged until a press moves it one step.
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
        // Pops back without touching the preferences, so the choices made here are lost.
        btnBack.setOnClickListener(v -> {
            btnBack.startAnimation(bounceAnimation);
            activity.getFragmentActivity().popBackStack();
        });

        btnPlay = view.findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(v -> {
            btnPlay.startAnimation(bounceAnimation);

            // Statics first, then preferences: the GameFragment created below is constructed after
            // the statics hold these values.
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
            // background.
            editor.apply();

            Log.d(TAG, String.format("Game: %s - Color: %s - Opponent: %s - Level: %s", currentGame, currentColor, currentOpponent, currentLevel));

            // The "GAME" back stack entry returns here when the game screen is popped.
            activity.getFragmentActivity().beginTransaction()
                    .replace(R.id.container, new GameFragment(activity))
                    .setReorderingAllowed(true)
                    .addToBackStack("GAME")
                    .commit();
        });

        return view;
    }
}
