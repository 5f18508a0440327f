package lorvabex.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in user's session. The sign-in of the larger program leaves Passkey, Cid and the
 * broker config JSON (BrokerConfig) in the "AppSession" SharedPreferences; this app only reads
 * them.
 */
public class AppSession {

    private static AppSession instance;
    private final Context context;
    private final SharedPreferences preferences;

    private AppSession(Context context) {
        this.context = context;
        preferences = context.getSharedPreferences("AppSession", Context.MODE_PRIVATE);
    }

    /**
     * Gives the one session of the running application.
     */
    public static synchronized AppSession getInstance(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (instance == null || instance.context != applicationContext) {
            instance = new AppSession(applicationContext);
        }
        return instance;
    }

    public String getPasskey() {
        return preferences.getString("Passkey", "");
    }

    public String getCid() {
        return preferences.getString("Cid", "");
    }

    public String getBrokerConfig() {
        return preferences.getString("BrokerConfig", "");
    }
}
