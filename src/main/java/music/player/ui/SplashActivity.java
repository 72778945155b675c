/*
 * Shows the splash layout full screen with its progress bar and app name hidden, and opens a
 * writable connection on the shared TrackStore. On the first resume it reveals both views and,
 * after 500 ms, opens MainActivity2 and finishes. hasStarted limits this to one run per instance.
 * onDestroy drops the pending launch if the screen closes first.
 */
package music.player.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.goitres.groms.harping.R;

import app.media.BaseActivity;
import app.media.CompletionListener;
import app.media.MainActivity2;
import app.media.TrackStore;
import core.StartupConfig;

/**
 * Start screen: opens the database, then after a short pause opens MainActivity2 and closes itself.
 */
public class SplashActivity extends BaseActivity {

    private ProgressBar progressBar;
    private TextView appNameText;
    private ImageView logoImage;

    private Handler handler = new Handler();

    private boolean hasStarted = false;
    private boolean canExit;
    public static final String TAG = SplashActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView; Android throws if content has
        // already been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.splash);

        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        appNameText = (TextView) findViewById(R.id.tv_app_name);
        logoImage = (ImageView) findViewById(R.id.img_logo);

        appNameText.setTypeface(regularFont);

        progressBar.setVisibility(View.INVISIBLE);
        appNameText.setVisibility(View.INVISIBLE);

        StartupConfig.init();

        // The writable handle is stored on the shared TrackStore instance rather than in this
        // activity.
        TrackStore database = TrackStore.getInstance(getApplicationContext());

        // open database connection
        database.database = database.dbHelper.getWritableDatabase();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // onResume runs again each time the screen returns to the foreground; the flag keeps the
        // delayed launch from being scheduled twice.
        if (!hasStarted) {
            hasStarted = true;

            CompletionListener onListener = new CompletionListener() {
                @Override
                public void onFinished() {

                    progressBar.setVisibility(View.VISIBLE);
                    appNameText.setVisibility(View.VISIBLE);

                    handler.postDelayed(new Runnable() {

                        @Override
                        public void run() {

                            progressBar.setVisibility(View.INVISIBLE);
                            Intent intent = new Intent(SplashActivity.this, MainActivity2.class);
                            SplashActivity.this.startActivity(intent);
                            finish();
                        }
                    }, 500);
                }
            };

            // The listener is called directly, so its code runs synchronously during this first
            // onResume.
            onListener.onFinished();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Back is always consumed. The screen finishes only when canExit is true; otherwise
            // the press does nothing and the scheduled launch goes ahead.
            if (canExit) {
                finish();
            }

            return true;

        } else {

            return super.onKeyDown(keyCode, event);
        }
    }
}
