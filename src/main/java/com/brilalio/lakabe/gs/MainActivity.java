/*
 * Hosts every screen of the game in one container and keeps game, network and authentication state
 * in static fields that other classes read and write directly. onCreate installs a fragment
 * factory and opens the private preferences. It then either writes first-run defaults or loads the
 * stored game settings, and likewise either stores a fresh authentication record or decodes the
 * saved one. Only then does it show the home screen. Stored strings pass through Caesar with the
 * CESAR key on the way in and out, while the game settings are plain ints and a boolean.
 */
package com.brilalio.lakabe.gs;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowInsets;
import android.widget.Toast;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentFactory;
import androidx.fragment.app.FragmentManager;

import com.brilalio.lakabe.gs.security.Authentic;
import com.brilalio.lakabe.gs.security.Caesar;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";
    // Key used to encode the stored preferences
    private static final String CESAR = "SunJava8Code70LakaBe";

    /**
     * Preference keys used for both writing and reading, so changing a key's value leaves entries
     * stored under the old one unread.
     */
    public static final String GAME_LAKABE = "game_LakaBe";
    public static final String COLOR_LAKABE = "color_LakaBe";
    public static final String OPPONENT_LAKABE = "opponent_LakaBe";
    public static final String LEVEL_LAKABE = "level_LakaBe";
    public static final String MPIHINANA_LAKABE = "mpihinana_LakaBe";
    public static final String ID_LAKABE = "id_authentication_LakaBe";
    public static final String CODE_LAKABE = "code_authentication_LakaBe";
    public static final String PASSWORD_LAKABE = "password_authentication_LakaBe";
    public static final String DATE_LAKABE = "quant_authentication_LakaBe";

    // - Network
    public static boolean isServer = true;                  // Network is server or client
    public static boolean isConnected = false;              // Network is server or client is connected
    public static boolean isNetworkFinished = true;
    // - Blue variables
    public static boolean isConnectedBlue = false;          // Bluetooth is connected
    // - Game
    public static int[][] tiles;                            // All the tiles
    /**
     * These initial values are written as first-run defaults, and they must match the literal
     * fallbacks used when onCreate reads the settings back.
     */
    public static int currentColor = 1;                     // Game currentColor
    public static int currentGame = 0;                      // Game currentGame
    public static int currentLevel = 1;                     // Game currentLevel
    public static int currentOpponent = 0;                  // Game currentOpponent

    public static boolean isFileGame = false;               // Game is loaded from file
    public static boolean isComputerFinished = true;
    public static String stringTiles = "";
    public static boolean isEditGame = false;               // Game is being edited
    public static boolean isUndo = false;                   // Have undo
    public static boolean isRedo = false;                   // Have redo
    public static boolean isMpihinana = true;
    public static boolean isPause = false;                  // Game is pause or resume
    public static boolean isQuitGame = false;               // Game is stop or resume
    // - Authentication
    public static String date = "empty_date";
    public static String code = "empty_code";
    public static String id_2 = "empty_id";
    public static String password = "empty_password";

    private Authentic authentic;
    private FragmentManager fm;
    /**
     * Stays null until onCreate opens the preferences, so getPrefs returns null before that.
     */
    private SharedPreferences settings = null;
    private View contentView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Each screen takes this activity in its constructor, so the screens that the system
        // restores into a recreated activity are built the same way.
        getSupportFragmentManager().setFragmentFactory(new FragmentFactory() {
            @Override
            public Fragment instantiate(ClassLoader classLoader, String className) {
                try {
                    // Builds the screen through its public constructor that takes MainActivity,
                    // passing this activity.
                    return loadFragmentClass(classLoader, className).getConstructor(MainActivity.class).newInstance(MainActivity.this);
                } catch (ReflectiveOperationException e) {
                    // A class without such a constructor falls back to the default factory, which
                    // needs a no-argument constructor.
                    return super.instantiate(classLoader, className);
                }
            }
        });
        // The factory has to be set before this call, because super.onCreate recreates any saved
        // screens.
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_main);

        // Must be assigned before the first hideSystemBar call, which reads it.
        contentView = getWindow().getDecorView();
        hideSystemBar();
        contentView.setKeepScreenOn(true);

        authentic = new Authentic();

        // Each create replaces the shared static board with a new 9 by 5 array of zeros, so a
        // board held elsewhere by reference is no longer the one in tiles.
        tiles = new int[9][5];

        // Preferences -----------------------------------------------------------------------------
        settings = getSharedPreferences("Demo_Studio_LakaBe", Context.MODE_PRIVATE);
        // First run is detected only when both APP_NAME and APP_COPYRIGHT are missing; if either
        // one exists, the stored settings are read instead.
        if (!settings.contains("APP_NAME") && !settings.contains("APP_COPYRIGHT")) {
            SharedPreferences.Editor editor = settings.edit();

            editor.putString("APP_NAME", Caesar.encrypt(getString(R.string.app_name), CESAR));
            editor.putString("APP_LOGO", Caesar.encrypt(getString(R.string.app_logo), CESAR));
            editor.putString("APP_VERSION", Caesar.encrypt(getString(R.string.app_version), CESAR));
            editor.putString("APP_COPYRIGHT", Caesar.encrypt(getString(R.string.app_copyright_author), CESAR));

            editor.putInt(GAME_LAKABE, currentGame);
            editor.putInt(COLOR_LAKABE, currentColor);
            editor.putInt(OPPONENT_LAKABE, currentOpponent);
            editor.putInt(LEVEL_LAKABE, currentLevel);
            editor.putBoolean(MPIHINANA_LAKABE, isMpihinana);

            // apply writes in the background; the static fields already hold these values, so
            // nothing waits for the write.
            editor.apply();
        }
        else {
            currentGame = settings.getInt(GAME_LAKABE, 0);
            currentColor = settings.getInt(COLOR_LAKABE, 1);
            currentOpponent = settings.getInt(OPPONENT_LAKABE, 0);
            currentLevel = settings.getInt(LEVEL_LAKABE, 1);
            isMpihinana = settings.getBoolean(MPIHINANA_LAKABE, true);
        }

        // Authentication --------------------------------------------------------------------------
        if (!settings.contains(ID_LAKABE) || !settings.contains(CODE_LAKABE)) {
            code = getAuthentic().getRandomCode();
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(ID_LAKABE, Caesar.encrypt(id_2, CESAR));
            editor.putString(DATE_LAKABE, Caesar.encrypt(date, CESAR));
            editor.putString(CODE_LAKABE, Caesar.encrypt(code, CESAR));
            editor.putString(PASSWORD_LAKABE, Caesar.encrypt(password, CESAR));
            editor.apply();
        }
        else {
            // When a key is absent, the fallback is the current field value run through encrypt,
            // so decrypt receives the same form as a stored entry.
            id_2 = Caesar.decrypt(settings.getString(ID_LAKABE, Caesar.encrypt(id_2, CESAR)), CESAR);
            code = Caesar.decrypt(settings.getString(CODE_LAKABE, Caesar.encrypt(code, CESAR)), CESAR);
            password = Caesar.decrypt(settings.getString(PASSWORD_LAKABE, Caesar.encrypt(password, CESAR)), CESAR);
            date = Caesar.decrypt(settings.getString(DATE_LAKABE, Caesar.encrypt(date, CESAR)), CESAR);
            Log.d(TAG, "id: " + id_2);
        }

        fm = getSupportFragmentManager();

        // Homepage --------------------------------------------------------------------------------
        fm.beginTransaction().replace(R.id.container, new HomeFragment(this)).setReorderingAllowed(true).addToBackStack("HOME").commit();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The bars can return while the window lacks focus, so they are hidden again once focus
        // comes back.
        if (hasFocus) {
            hideSystemBar();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Hides the bars again once creation has fully finished.
        super.onPostCreate(savedInstanceState);
        hideSystemBar();
    }

    public void hideSystemBar() {
        // API 30 and up use the insets controller. Older releases set the visibility flags, where
        // immersive sticky lets a swipe show the bars only briefly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            contentView.getWindowInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        }
        else {
            contentView.setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bars
                    | View.SYSTEM_UI_FLAG_FULLSCREEN    // hide status bars
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            );
        }
    }

    public SharedPreferences getPrefs() {
        return settings;
    }

    /**
     * Set at the end of onCreate, so it is null if asked for earlier.
     */
    public FragmentManager getFragmentActivity() {
        return fm;
    }

    public Authentic getAuthentic() {
        return authentic;
    }

    public void toastMessage(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        // Centred at the bottom edge with no offset.
        toast.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        toast.show();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The Bluetooth service is held statically by BlueFragment. onDestroy also runs when the
        // activity is destroyed to be recreated, so the service stops then too.
        if (BlueFragment.getBlueService() != null) {
            BlueFragment.getBlueService().stop();
        }
    }
}
