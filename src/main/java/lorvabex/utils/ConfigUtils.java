package lorvabex.utils;

import org.json.JSONObject;

public class ConfigUtils {

    /**
     * The broker config kept in the session (CallBack, Email, BrokerName, APPType). Never null:
     * an empty object when none is kept or it doesn't parse.
     */
    public static JSONObject getBrokerConfig(AppSession appSession) {
        try {
            return new JSONObject(appSession.getBrokerConfig());
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
