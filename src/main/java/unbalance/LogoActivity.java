package unbalance;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.TextView;

import jp.co.unbalance.android.gocsdllite.R;

/**
 * Launcher: shows the logo for a moment, then starts Main. When opened with an SGF file (VIEW), its
 * text is handed to Main through CAppData.setSgfText.
 */
public class LogoActivity extends Activity {
    static final int LOGO_MILLIS = 1000;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Placeholder logo: the app name on a plain background.
        TextView logo = new TextView(this);
        logo.setText(R.string.app_name);
        logo.setTextColor(Color.WHITE);
        logo.setTextSize(32);
        logo.setGravity(Gravity.CENTER);
        logo.setBackgroundColor(Color.rgb(0, 96, 64));
        setContentView(logo);

        Uri uri = getIntent().getData();
        if (uri != null) {
            ((CAppData) getApplication()).setSgfText(Util.getFileTextFromUri(this, uri));
        }
        m_handler.postDelayed(m_startMain, LOGO_MILLIS);
    }

    // A logo that is recreated (turned) posts again: the old post is taken back, so Main starts once.
    @Override protected void onDestroy() {
        m_handler.removeCallbacks(m_startMain);
        super.onDestroy();
    }

    private final Handler m_handler = new Handler(Looper.getMainLooper());
    private final Runnable m_startMain = new Runnable() {
        @Override public void run() {
            startActivity(new Intent(LogoActivity.this, Main.class));
            finish();
        }
    };
}
