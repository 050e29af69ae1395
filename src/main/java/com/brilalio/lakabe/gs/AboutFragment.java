/*
 * Shows an about screen that switches between a password entry panel and a signed-up panel, based
 * on stored credentials. On view creation it reads the activity's preferences and picks the panel
 * from the stored keys and the activity's credit check. It also wires store links and an animated
 * back button. Pressing done in the password field compares the text with a value built by the
 * activity's authentic helper. On a match it updates the static password and date in MainActivity,
 * saves them with saveAuthentic, and flips the panels. dialogInfo shows a modal message with the
 * system bars hidden.
 */
package com.brilalio.lakabe.gs;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.brilalio.lakabe.gs.security.Caesar;

import java.util.Calendar;

public class AboutFragment extends Fragment {
    private TextView codeText;
    private MainActivity activity;
    private EditText passwordText;
    private SharedPreferences settings;
    private LinearLayout layoutSignup, layoutSignin;


    /**
     * The activity supplies preferences, the authentic helper, the fragment manager and the dialog
     * context, and every method here dereferences it.
     */
    public AboutFragment(MainActivity activity) {
        this.activity = activity;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_about, container, false);

        // settings must be set before the done listener or saveAuthentic can run, because both
        // write through it.
        settings = activity.getPrefs();
        codeText= (TextView) v.findViewById(R.id.codeText);

        passwordText= (EditText) v.findViewById(R.id.passwordText);
        passwordText.setKeepScreenOn(true);

        // Only the done action is consumed (returns true); any other action returns false so the
        // editor keeps its default handling.
        passwordText.setOnEditorActionListener((tv, actionId, event) -> {
            if (EditorInfo.IME_ACTION_DONE == actionId) {
                String password = passwordText.getText().toString();
                if (!password.isEmpty()) {
                    // If the looked-up code is null or empty, nothing happens: no dialog is shown
                    // and the field is not cleared.
                    String code = activity.getAuthentic().searchCode(MainActivity.code);
                    if (code != null && !code.isEmpty()) {
                        // The expected password is searchQuant() followed by the code, e.g. "12"
                        // and "AB" give "12AB", and it must match exactly.
                        String passw = activity.getAuthentic().searchQuant() + code;
                        if (passw.equals(password)) {
                            MainActivity.password = passw;
                            Calendar calendar = Calendar.getInstance();
                            int mYear = calendar.get(Calendar.YEAR);
                            // Only the four-digit year is kept, as a string, not a full date.
                            MainActivity.date = String.valueOf(mYear);
                            // saveAuthentic reads MainActivity.password and MainActivity.date, so
                            // both must be assigned before this call.
                            saveAuthentic();
                            layoutSignup.setVisibility(View.VISIBLE);
                            layoutSignin.setVisibility(View.GONE);
                        } else {
                            dialogInfo("LakaBe","Misy fahadisoana ny teny miafina!");
                            // A wrong entry clears the field so the user starts over after closing
                            // the dialog.
                            passwordText.setText("");
                        }
                    }
                }
                return true;
            }
            return false;
        });


        // These are assigned after the listener is registered; that works because the lambda reads
        // them only when done is pressed later.
        layoutSignup = (LinearLayout) v.findViewById(R.id.layoutSignup);
        layoutSignin = (LinearLayout) v.findViewById(R.id.layoutSignin);


        // Only the id and code keys are checked; the quant and password entries are not needed to
        // take this branch.
        if(settings.contains("id_authentication_LakaBe") &&
                settings.contains("code_authentication_LakaBe")) {

            //screen changing..

            boolean valid = activity.getAuthentic().isValideCredit();
            // A valid credit shows the signed-up panel; otherwise the password panel stays
            // visible.
            if(valid) {
                layoutSignup.setVisibility(View.VISIBLE);
                layoutSignin.setVisibility(View.GONE);
            } else {
                layoutSignup.setVisibility(View.GONE);
                layoutSignin.setVisibility(View.VISIBLE);
            }

        } else {
            // With no stored keys, the current static values are written so the keys exist on the
            // next visit, and the password panel is shown.
            saveAuthentic();
            //screen changing..
            layoutSignup.setVisibility(View.GONE);
            layoutSignin.setVisibility(View.VISIBLE);
        }
        // Shows the code that the user needs in order to obtain a password.
        codeText.setText(MainActivity.code);


        ImageView linkSoratraMasina = v.findViewById(R.id.linkSoratraMasina);
        // Each image opens a store listing through a market: URI with the VIEW action.
        linkSoratraMasina.setOnClickListener(view -> startActivity
                (new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=com.baiboly.lakabe.gs"))));

        ImageView linkBrilalio3 = v.findViewById(R.id.linkBrilalio3);
        linkBrilalio3.setOnClickListener(view -> startActivity
                (new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=com.brilalio.tetika.gs"))));

        ImageView linkBrilalio5 = v.findViewById(R.id.linkBrilalio5);
        linkBrilalio5.setOnClickListener(view -> startActivity
                (new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=com.brilalio.paika.gs"))));

        ImageView linkImerina = v.findViewById(R.id.linkImerina);
        linkImerina.setOnClickListener(view -> startActivity
                (new Intent("android.intent.action.VIEW",
                        Uri.parse("market://details?id=com.imerina.lakabe.gs"))));

        //button click
        Animation anim = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_bounce);
        ImageView btnBack = v.findViewById(R.id.btnBack);
        // The bounce animation starts and the fragment is popped in the same click, so the
        // animation may not finish before the view leaves.
        btnBack.setOnClickListener(view -> {
            btnBack.startAnimation(anim);
            activity.getFragmentActivity().popBackStack();
        });



        return v;
    }


    /**
     * Writes four string entries, each passed through Caesar.encrypt with the same key string;
     * apply() saves them in the background without returning a result.
     */
    private void saveAuthentic() {
        SharedPreferences.Editor editor = settings.edit();
        String ids = MainActivity.id_2;
        editor.putString("id_authentication_LakaBe", Caesar.encrypt(ids,"SunJava8Code70LakaBe"));
        editor.putString("quant_authentication_LakaBe", Caesar.encrypt(MainActivity.date,"SunJava8Code70LakaBe"));
        editor.putString("code_authentication_LakaBe", Caesar.encrypt(MainActivity.code,"SunJava8Code70LakaBe"));
        editor.putString("password_authentication_LakaBe", Caesar.encrypt(MainActivity.password,"SunJava8Code70LakaBe"));
        editor.apply();
    }

    //dialog
    public void dialogInfo(String title, String content) {
        // The dialog cannot be cancelled by back or an outside touch, so the OK button is the only
        // way to close it.
        Dialog dialog = new Dialog(activity, R.style.info_dialog);
        dialog.setContentView(R.layout.dialog_info);
        // FLAG_NOT_FOCUSABLE is set before show() so the new window does not take focus while the
        // bars are being hidden.
        dialog.setCancelable(false);
        //hide navigation bar
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setText(title);
        TextView txtContent = dialog.findViewById(R.id.txtContent);
        txtContent.setText(content);

        TextView btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v -> dialog.dismiss());

        dialog.show();
        //hide navigation bar
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // API 30 and above hide the bars with the insets controller; older versions use the
            // legacy immersive-sticky UI flags.
            dialog.getWindow().getDecorView().getWindowInsetsController().hide(WindowInsets.Type.statusBars()
                    | WindowInsets.Type.navigationBars());
        } else {
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    |  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // The flag is cleared after the bars are hidden so the dialog can take touches and focus
        // again.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
