/*
 * Sets the game, colour and opponent codes for a game against a non-network opponent (code 0) or a
 * Bluetooth peer (codes 3 and 4), starting from the saved codes. The opponent group's listener
 * records the code and calls setBluetooth, which shows the connect panel only for the network
 * codes. The server and client buttons need a valid credit from the activity; they then set
 * MainActivity.isServer and the statics and open a BlueFragment. The play button does nothing for
 * a network game until MainActivity.isConnectedBlue is set. Otherwise it saves the codes, opens a
 * GameFragment, and sends the game's configuration to the peer through the Bluetooth service.
 */
package com.brilalio.lakabe.gs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class SettingsTwoFragment extends Fragment {
    private static final String TAG = "SettingsTwoFragment";

    private SharedPreferences settings;

    /**
     * label and blueConnect are fields because setBluetooth, which is called from a listener,
     * needs them outside onCreateView.
     */
    private Button btnServer, btnClient;
    private TextView label;
    private LinearLayout blueConnect;

    /**
     * There is no level field: this screen neither reads nor saves a level.
     */
    private int currentGame = 0;
    private int currentColor = 1;
    private int currentOpponent = 0;

    private MainActivity activity;

    public SettingsTwoFragment(MainActivity ac) {
        activity = ac;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_two_settings, container, false);
        final ImageView btnBack, btnPlay;

        settings = activity.getPrefs();

        RadioGroup gameGroup = view.findViewById(R.id.lalaoGroup);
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
        currentColor = settings.getInt(MainActivity.COLOR_LAKABE, 0);
        colorGroup.check(currentColor == 2 ? maitso.getId() : mena.getId());

        RadioGroup opponentGroup = view.findViewById(R.id.mpifanandrinaGroup);
        opponentGroup.setOnCheckedChangeListener((radioGroup, radioButtonId) -> {
            View radioButton = opponentGroup.findViewById(radioButtonId);
            int idx = opponentGroup.indexOfChild(radioButton);
            // Positions map to codes 0, 3 and 4, so the second and third buttons select the two
            // network sides. setBluetooth then updates the panel to match.
            switch (idx) {
                case 0:
                    currentOpponent = 0;
                    break;
                case 1:
                    currentOpponent = 3;
                    break;
                case 2:
                    currentOpponent = 4;
                    break;
                default:
                    currentOpponent = 0;
                    break;
            }

            setBluetooth();
        });

        // Must be looked up before the first setBluetooth call and before check() below can fire
        // the opponent listener, since both touch these views.
        label = view.findViewById(R.id.lakabe_blue_connect_lbl);
        blueConnect = view.findViewById(R.id.lakabe_blue_connect);

        currentOpponent = settings.getInt(MainActivity.OPPONENT_LAKABE, 0);

        // Codes 1 and 2, the opponents of SettingsOneFragment, have no button here and fall back
        // to 0.
        if (currentOpponent == 1 || currentOpponent == 2)
            currentOpponent = 0;

        // Sets the panel for the stored code even when check() below leaves the selection
        // unchanged and so never calls the listener.
        setBluetooth();

        RadioButton olona = view.findViewById(R.id.Olona);
        RadioButton netMena = view.findViewById(R.id.netMena);
        RadioButton netMaitso = view.findViewById(R.id.netMaitso);

        if (currentOpponent == 0)
            opponentGroup.check(olona.getId());
        else if (currentOpponent == 3)
            opponentGroup.check(netMena.getId());
        else if (currentOpponent == 4)
            opponentGroup.check(netMaitso.getId());

        btnServer = view.findViewById(R.id.btnServer);
        btnServer.setOnClickListener(l -> {
            // Without a valid credit a toast is shown and nothing else changes.
            if (!activity.getAuthentic().isValideCredit()) {
                activity.toastMessage("Mbola tsy activé ny Brilalio LakaBe ampiasainao!");
                return;
            }

            MainActivity.isServer = true;

            MainActivity.currentGame = currentGame;
            MainActivity.currentColor = currentColor;
            // Keeps a network code already chosen and otherwise forces 3 for the server, so code 0
            // becomes 3 and code 4 stays 4. The field is synced so that a later play press uses
            // the same code.
            MainActivity.currentOpponent = currentOpponent == 3 || currentOpponent == 4 ? currentOpponent : 3;
            currentOpponent = MainActivity.currentOpponent;

            activity.getFragmentActivity().beginTransaction()
                    .replace(R.id.container, new BlueFragment(activity))
                    .setReorderingAllowed(true)
                    .addToBackStack("BLUE")
                    .commit();
        });

        btnClient = view.findViewById(R.id.btnClient);
        btnClient.setOnClickListener(l -> {
            if (!activity.getAuthentic().isValideCredit()) {
                activity.toastMessage("Mbola tsy activé ny Brilalio LakaBe ampiasainao!");
                return;
            }

            MainActivity.isServer = false;

            MainActivity.currentGame = currentGame;
            MainActivity.currentColor = currentColor;
            // Same as the server button, but it defaults to 4, so with code 0 the client becomes
            // 4.
            MainActivity.currentOpponent = currentOpponent == 3 || currentOpponent == 4 ? currentOpponent : 4;
            currentOpponent = MainActivity.currentOpponent;

            activity.getFragmentActivity().beginTransaction()
                    .replace(R.id.container, new BlueFragment(activity))
                    .setReorderingAllowed(true)
                    .addToBackStack("BLUE")
                    .commit();
        });

        final Animation bounceAnimation = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_bounce);

        btnBack = view.findViewById(R.id.btnBack);
        btnBack.setOnClickListener(v -> {
            btnBack.startAnimation(bounceAnimation);
            activity.getFragmentActivity().popBackStack();
        });

        btnPlay = view.findViewById(R.id.btnPlay);
        btnPlay.setOnClickListener(v -> {
            btnPlay.startAnimation(bounceAnimation);

            // A network game only starts once the Bluetooth link is up
            if ((currentOpponent == 3 || currentOpponent == 4) && !MainActivity.isConnectedBlue)
                return;

            // Unlike the server and client buttons, this path also saves the codes to the
            // preferences, but no level.
            MainActivity.currentGame = currentGame;
            MainActivity.currentColor = currentColor;
            MainActivity.currentOpponent = currentOpponent;

            SharedPreferences.Editor editor = settings.edit();
            editor.putInt(MainActivity.GAME_LAKABE, currentGame);
            editor.putInt(MainActivity.COLOR_LAKABE, currentColor);
            editor.putInt(MainActivity.OPPONENT_LAKABE, currentOpponent);
            editor.apply();

            Log.d(TAG, String.format("Game: %s - Color: %s - Opponent: %s", currentGame, currentColor, currentOpponent));

            activity.getFragmentActivity().beginTransaction()
                    .replace(R.id.container, new GameFragment(activity))
                    .setReorderingAllowed(true)
                    .addToBackStack("GAME")
                    .commit();

            // commit() only schedules the screen switch, so this write to the peer is made before
            // GameFragment is shown.
            if (currentOpponent == 3 || currentOpponent == 4) {
                // Parts are joined with "p" and the numbers with "i", and the last number is the
                // opponent code as seen from the peer's side. For example, game 1, colour 2 and
                // opponent 3 give the app name followed by "pCONFIGp1i2i4".
                String currentGameData = getString(R.string.app_name) + "p" +
                        "CONFIG" + "p" +
                        MainActivity.currentGame + "i" +
                        MainActivity.currentColor + "i" +
                        (MainActivity.currentOpponent == 4 ? 3 : 4);
                // getBytes() encodes with the platform default charset, which is UTF-8 on Android.
                BlueFragment.getBlueService().write(currentGameData.getBytes());
            }
        });

        return view;
    }

    /**
     * Shows a modal dialog that cannot be cancelled, with a title, a text and an OK button that
     * dismisses it, while keeping the system bars hidden.
     */
    private void dialogInfo(String title, String content) {
        Dialog dialog = new Dialog(requireContext(), R.style.info_dialog);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(false);

        // The window is non-focusable while it is shown, so the dialog appears without taking
        // focus. The flag is cleared once the bars are hidden.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        TextView txtContent = dialog.findViewById(R.id.txtContent);
        txtContent.setText(content);

        TextView btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v1 -> dialog.dismiss());

        dialog.show();

        // Android 11 and later hide the bars through the insets controller. Older versions use the
        // system UI visibility flags, where sticky immersive mode lets a swipe show the bars only
        // briefly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            dialog.getWindow().getDecorView().getWindowInsetsController()
                    .hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        else
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE);

        // Cleared after show() so the dialog can take key focus again.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Shows the Bluetooth connect label and panel only for the network codes 3 and 4. INVISIBLE
     * rather than GONE keeps their space in the layout, so other views do not shift.
     */
    private void setBluetooth() {
        if (currentOpponent == 3 || currentOpponent == 4) {
            label.setVisibility(View.VISIBLE);
            blueConnect.setVisibility(View.VISIBLE);
        } else {
            label.setVisibility(View.INVISIBLE);
            blueConnect.setVisibility(View.INVISIBLE);
        }

        label.invalidate();
        blueConnect.invalidate();
    }
}
