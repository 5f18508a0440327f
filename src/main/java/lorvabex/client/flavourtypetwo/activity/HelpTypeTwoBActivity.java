package lorvabex.client.flavourtypetwo.activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.iw.phillipcapital.R;

/**
 * Stand-in for a screen of the larger program: it only shows its title.
 */
public class HelpTypeTwoBActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen);
        ((TextView) findViewById(R.id.tv_screen_title)).setText("Help");
    }
}
