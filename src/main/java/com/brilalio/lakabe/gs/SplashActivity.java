/*
 * Shows a full-screen splash with an animated logo and title and keeps the screen on; after three
 * seconds it opens MainActivity and closes itself. The system bars are hidden when the window is
 * created, again after onCreate finishes, and each time the window regains focus, since they may
 * have been shown in between.
 */
package com.brilalio.lakabe.gs;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowInsets;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.activity.EdgeToEdge;
import androidx.appcompat.app.AppCompatActivity;

public class SplashActivity extends AppCompatActivity {
    private View contentView;
    /**
     * Kept in a field so onDestroy can cancel the delayed start.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
        setContentView(R.layout.activity_splash);

        Animation animation;

        contentView = getWindow().getDecorView();
        hideSystemBar();

        // Keeps the display awake only while this view is shown.
        contentView.setKeepScreenOn(true);

        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_splash);
        ImageView logo = findViewById(R.id.lakabe_logo);
        // setAnimation only attaches the animation, which runs when the view is next drawn.
        logo.setAnimation(animation);

        animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_fadein);
        ImageView title = findViewById(R.id.lakabe_title);
        title.setAnimation(animation);

        // A Handler created without a looper runs on the current main thread. finish() removes the
        // splash so that going back from MainActivity does not return here. A splash destroyed
        // before then opens nothing.
        handler.postDelayed(() -> {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }, 3000);
    }



    @Override
    protected void onDestroy() {
        // A null token removes every pending callback and message of this handler.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Reapplied on regaining focus, when the bars may have been shown.
        if (hasFocus)
            hideSystemBar();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        hideSystemBar();
    }

    public void hideSystemBar() {
        // Android 11 and later use the insets controller; older versions fall back to the system
        // UI visibility flags.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R)
            contentView.getWindowInsetsController()
                    .hide(WindowInsets.Type.statusBars() | WindowInsets.Type.navigationBars());
        else
            contentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                    View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
}
