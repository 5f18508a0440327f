/*
 * Helpers shared by the advisory flow tests, plus one runnable entry. startBackend binds the local
 * backend at the host and port of the packages address, signIn writes the three session keys, and
 * awaitLoader keeps the main looper running while the latest dialog shows. start calls them in
 * that order, because the launcher screen sends its request when it is set up and needs both the
 * backend and the session ready. It then walks the visible view tree and prints the ids and texts
 * it finds.
 */
package lorvabex.client.advisory;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import lorvabex.backend.AdvisoryBackend;
import lorvabex.utils.ApiConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, its host here: the backend stand-in, a signed-in session,
 * then the manifest's launcher activity; prints what the screen shows. No test:
 * mvn -q test -Dtest=AdvisoryStart
 */
@RunWith(RobolectricTestRunner.class)
public class AdvisoryStart {

    /**
     * Gives the help dialog a number to call, a mail address and a broker name for the subject;
     * its APPType is not Type 2A, which the tests tie to the dark message colour.
     */
    static final String BROKER_CONFIG = "{\"CallBack\":\"18001234567\",\"Email\":\"help@broker.example\","
            + "\"BrokerName\":\"Example Broker\",\"APPType\":\"Type 1D\"}";

    static AdvisoryBackend startBackend() throws Exception {
        // Both addresses share BASE_URL, so one server at its host and port serves both paths;
        // building it throws if that port is already taken.
        return new AdvisoryBackend(ApiConstants.ADVISORY_PACKAGES_URL, ApiConstants.ENROLL_ADVISORY_PACKAGE_URL);
    }

    /** Leaves the session where the larger program's sign-in would. */
    static void signIn(String passkey, String cid, String brokerConfig) {
        // These are the keys AppSession reads, and commit writes before it returns, so a screen
        // built right after sees the values.
        RuntimeEnvironment.getApplication().getSharedPreferences("AppSession", Context.MODE_PRIVATE).edit()
                .putString("Passkey", passkey).putString("Cid", cid).putString("BrokerConfig", brokerConfig).commit();
    }

    /** Runs the main looper until the loader is down, for 10 s at the most. */
    static void awaitLoader() throws InterruptedException {
        // Each pass sleeps so the background request can finish, then idles the main looper so the
        // work posted back to it runs, including the callback that takes the loader down. 100
        // passes of 100 ms make up the 10 s limit, and on timeout the method just returns, leaving
        // the caller's asserts to fail. If no dialog has been shown yet, getLatestDialog is null
        // and this line throws.
        for (int i = 0; i < 100 && ShadowDialog.getLatestDialog().isShowing(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void start() throws Exception {
        AdvisoryBackend backend = startBackend();
        try {
            signIn("PK-1001", "1001", BROKER_CONFIG);
            Context context = RuntimeEnvironment.getApplication();
            // Resolves the launcher activity the manifest declares, so the screen started here is
            // never named in code.
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            Activity activity = Robolectric.buildActivity(
                    Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
            awaitLoader();
            // Starting at the content root prints only the app's own views, not the window decor.
            print(activity.findViewById(android.R.id.content));
        } finally {
            backend.stop();
        }
    }

    private static void print(View view) {
        // isShown is false when this view or any of its ancestors is hidden, so a hidden view's
        // whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // getResourceEntryName gives the bare name, for example tv_plan for R.id.tv_plan; views
        // without an id print no id line.
        if (view.getId() != View.NO_ID) {
            System.out.println("id: " + view.getResources().getResourceEntryName(view.getId()));
        }
        // Buttons are TextViews as well, so their labels print here.
        if (view instanceof TextView) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
