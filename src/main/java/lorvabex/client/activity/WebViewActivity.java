/*
 * A screen that takes both its title text and the page to load from the intent that started it,
 * and reads them once in onCreate.
 */
package lorvabex.client.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.iw.phillipcapital.R;

/**
 * Shows the "title" extra and loads the "url" extra.
 */
public class WebViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before the two lookups below, or they find nothing and the
        // casts fail.
        setContentView(R.layout.activity_screen);
        ((TextView) findViewById(R.id.tv_screen_title)).setText(getIntent().getStringExtra("title"));
        ((WebView) findViewById(R.id.web_view)).loadUrl(getIntent().getStringExtra("url"));
    }
}
