/*
 * Main menu that opens one of four screens by replacing the activity's container and pushing the
 * change onto the back stack under a name per button. The one-player and paika buttons first call
 * activity.getAuthentic().isValideCredit(). When it returns false they show a notice dialog
 * instead, and closing that dialog leads to the about screen. The two-player and about buttons are
 * never gated.
 */
package com.brilalio.lakabe.gs;

import android.app.Dialog;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

public class HomeFragment extends Fragment
{
    /**
     * Supplied through the constructor and used for the credit check, the fragment manager and as
     * the dialog's context.
     */
    private MainActivity activity;
    public HomeFragment(MainActivity activity) {this.activity = activity;}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        // One animation instance is shared by all four buttons; each click starts it on the
        // clicked view before acting.
        Animation shake = AnimationUtils.loadAnimation(requireContext(), R.anim.anim_bounce);
        Button btnOnePlayer = view.findViewById(R.id.btnOnePlayer);
        btnOnePlayer.setOnClickListener(v ->
        {
            v.startAnimation(shake);
            // Only a true result lets the user reach SettingsOneFragment.
            if(!activity.getAuthentic().isValideCredit())
                dialogInfo("LakaBe", "Mbola misy sakana ny Brilalio LakaBe ampiasainao! Vakio ny tsara ho fantatra.");
            else
            {
                activity.getFragmentActivity().beginTransaction()
                        .replace(R.id.container, new SettingsOneFragment(activity)).setReorderingAllowed(true)
                        .addToBackStack("ONE").commit();
            }
        });

        Button btnTwoPlayers = view.findViewById(R.id.btnTwoPlayers);
        btnTwoPlayers.setOnClickListener(v ->
        {
            v.startAnimation(shake);
            activity.getFragmentActivity().beginTransaction()
                    .replace(R.id.container, new SettingsTwoFragment(activity)).setReorderingAllowed(true)
                    .addToBackStack("TWO").commit();
        });

        Button btnPaika = view.findViewById(R.id.btnPaika);
        btnPaika.setOnClickListener(v ->
        {
            v.startAnimation(shake);
            if(!activity.getAuthentic().isValideCredit())
                dialogInfo("LakaBe", "Mbola misy sakana ny Brilalio LakaBe ampiasainao! Vakio ny tsara ho fantatra.");
            else
            {
                // Uses the same gate as the one-player button and leads to SettingsEditFragment.
                activity.getFragmentActivity().beginTransaction()
                        .replace(R.id.container, new SettingsEditFragment(activity)).setReorderingAllowed(true)
                        .addToBackStack("PAIKA").commit();
            }
        });

        Button btnAbout = view.findViewById(R.id.btnAbout);
        btnAbout.setOnClickListener(v ->
        {
            v.startAnimation(shake);
            activity.getFragmentActivity().beginTransaction()
                    .replace(R.id.container, new AboutFragment(activity)).setReorderingAllowed(true)
                    .addToBackStack("ABOUT").commit();
        });

        return view;
    }

    /**
     * Shows a notice that back or outside taps cannot cancel. Its OK button dismisses it and then
     * opens AboutFragment under the name ABOUT, as the about button does.
     */
    public void dialogInfo(String title, String content)
    {
        Dialog dialog = new Dialog(activity, R.style.info_dialog);
        dialog.setContentView(R.layout.dialog_info);
        dialog.setCancelable(false);
        // The dialog stays unfocusable while shown so the system bars stay hidden. The flag is
        // cleared once they are hidden on its window so the OK button takes input.
        dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

        TextView txtTitle = dialog.findViewById(R.id.txtTitle);
        txtTitle.setText(title);

        TextView txtContent = dialog.findViewById(R.id.txtContent);
        txtContent.setText(content);

        TextView btnOk = dialog.findViewById(R.id.btnOk);
        btnOk.setOnClickListener(v ->
        {
            dialog.dismiss();
            activity.getFragmentActivity().beginTransaction()
                    .replace(R.id.container, new AboutFragment(activity)).setReorderingAllowed(true)
                    .addToBackStack("ABOUT").commit();
        });
        dialog.show();

        // API 30 and later use the insets controller; older versions use the immersive system UI
        // flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            dialog.getWindow().getDecorView().getWindowInsetsController().hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        else
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LOW_PROFILE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }
}
