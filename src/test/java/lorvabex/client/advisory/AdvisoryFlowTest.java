/*
 * End-to-end tests of the advisory flow under Robolectric. Each test starts the local backend and
 * a signed-in session, drives the real activities by clicking views, and checks the toasts,
 * dialogs, started intents and enrolments the backend recorded. Screens are chained by giving the
 * intent one activity started to a new Robolectric build of the next, so packages, plan list and
 * detail run in order without a real activity stack. A request goes out while a screen is set up,
 * so any change to the session or to the backend's data has to come before the screen is built,
 * and awaitLoader then waits for the answer.
 */
package lorvabex.client.advisory;

import static lorvabex.client.advisory.AdvisoryStart.BROKER_CONFIG;
import static lorvabex.client.advisory.AdvisoryStart.awaitLoader;
import static lorvabex.client.advisory.AdvisoryStart.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.iw.phillipcapital.R;
import com.sun.net.httpserver.HttpServer;

import lorvabex.backend.AdvisoryBackend;
import lorvabex.client.activity.OtpSuccessActivity;
import lorvabex.client.activity.WebViewActivity;
import lorvabex.client.flavourtypetwo.activity.HelpTypeTwoBActivity;
import lorvabex.utils.ApiConstants;

import java.net.InetSocketAddress;
import java.net.URI;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AdvisoryFlowTest {

    /**
     * A new backend is made for each test, so data edits and enrolments don't carry over, and
     * tearDown frees its port for the next setUp.
     */
    private AdvisoryBackend backend;

    @Before
    public void setUp() throws Exception {
        backend = AdvisoryStart.startBackend();
        // Passkey PK-1001 with Cid 1001 is the pair the backend accepts; tests that need another
        // session call signIn again before building a screen.
        signIn("PK-1001", "1001", BROKER_CONFIG);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    private static Activity packageScreen() throws Exception {
        // setup runs the screen through create, start and resume, which sends the packages
        // request, and awaitLoader then waits for its answer.
        Activity activity = Robolectric.buildActivity(AdvisoryPackageActivity.class).setup().get();
        awaitLoader();
        return activity;
    }

    private static Intent nextStarted(Activity activity) {
        // getNextStartedActivity removes the intent it returns, so each call gives the next unseen
        // one, and null once all are read; tests use that null to show nothing was started.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static Activity planList() throws Exception {
        Activity packages = packageScreen();
        // Option two starts the plan list, and that intent is used to build the plan list here.
        packages.findViewById(R.id.cl_radio_2).performClick();
        return Robolectric.buildActivity(AdvisoryModelActivity.class, nextStarted(packages)).setup().get();
    }

    private static RecyclerView rows(Activity planList) {
        return planList.findViewById(R.id.detail_recycle);
    }

    /** The extras that tapping the plan list's row at position hands the detail screen. */
    private static Intent planIntent(int position) throws Exception {
        Activity planList = planList();
        // This works only because setup laid the list out; a row that isn't laid out gives a null
        // holder, and this line would then throw.
        rows(planList).findViewHolderForAdapterPosition(position).itemView.performClick();
        return nextStarted(planList);
    }

    private static Activity detail(String planIndex) throws Exception {
        // Uses the extras of a real tap on row 1 and then overwrites planIndex, so one plan can be
        // shown with any index, including "3", which is past the three badges.
        Intent intent = planIntent(1).putExtra("planIndex", planIndex);
        return Robolectric.buildActivity(AdvisoryDetaiActivity.class, intent).setup().get();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    /**
     * Reads the most recent dialog, so the caller must have just opened the terms dialog.
     */
    private static int messageColour() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tvMessage)).getCurrentTextColor();
    }

    @Test
    public void packagesAnswerShowsProcessLink() throws Exception {
        assertEquals(View.VISIBLE, packageScreen().findViewById(R.id.tvKnowYourProcess).getVisibility());
    }

    @Test
    public void processLinkHiddenWhenNullOrEmpty() throws Exception {
        // JSONObject.NULL makes the backend answer with a null KnowOurProcess, which is a
        // different case from an empty string; both must hide the link.
        for (Object link : new Object[] {JSONObject.NULL, ""}) {
            // The backend builds each answer from data at request time, so this edit applies to
            // the next screen built.
            backend.data.put("KnowOurProcess", link);
            assertEquals(View.GONE, packageScreen().findViewById(R.id.tvKnowYourProcess).getVisibility());
        }
    }

    @Test
    public void packagesRefusalToastsServiceMessage() throws Exception {
        // An unknown passkey makes the backend refuse, and the screen must toast the refusal's
        // ServiceMSG as sent.
        signIn("PK-9999", "9999", BROKER_CONFIG);
        Activity activity = packageScreen();
        assertEquals("Unknown user", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.tvKnowYourProcess).getVisibility());
    }

    @Test
    public void failedRequestsToastError() throws Exception {
        // The plan intent is captured while the backend is still up, because getting it needs a
        // successful packages request.
        Intent plan = planIntent(0);
        backend.stop();
        assertRequestsToastError(plan);

        // Volley retries a 403, so the screens' retry policies have to give up on it.
        URI address = URI.create(ApiConstants.ADVISORY_PACKAGES_URL);
        // The refusing server binds the host and port the stopped backend freed, so both screens'
        // requests reach it.
        HttpServer refusing = HttpServer.create(new InetSocketAddress(address.getHost(), address.getPort()), 0);
        refusing.createContext("/", exchange -> {
            // A 403 with a small JSON body; both screens must still toast the generic Error
            // string.
            exchange.sendResponseHeaders(403, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        refusing.start();
        try {
            assertRequestsToastError(plan);
        } finally {
            // Stopping in finally frees the port even if an assertion fails.
            refusing.stop(0);
        }
    }

    private static void assertRequestsToastError(Intent plan) throws Exception {
        String error = RuntimeEnvironment.getApplication().getString(R.string.Error);
        // Clearing earlier toasts means the latest toast can only come from this request.
        ShadowToast.reset();
        packageScreen();
        assertEquals(error, ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        Activity detail = Robolectric.buildActivity(AdvisoryDetaiActivity.class, plan).setup().get();
        // The terms are ticked first, or the enrol button would show the validation dialog and
        // never send the request.
        detail.findViewById(R.id.cb_terms).performClick();
        detail.findViewById(R.id.btAdvisoryEnroll).performClick();
        awaitLoader();
        assertEquals(error, ShadowToast.getTextOfLatestToast());
        // No screen may start when enrolment fails.
        assertNull(nextStarted(detail));
    }

    @Test
    public void optionOneAndBackIconOpenOnboardingAndFinish() throws Exception {
        // Option one and the back icon have the same outcome; each pass builds a fresh screen
        // because the previous one finished.
        for (int id : new int[] {R.id.cl_radio_1, R.id.ivBack}) {
            Activity activity = packageScreen();
            activity.findViewById(id).performClick();
            Intent intent = nextStarted(activity);
            assertEquals(OtpSuccessActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("startOnBoarding", intent.getStringExtra("fromScreen"));
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void systemBackDoesNothing() throws Exception {
        Activity activity = packageScreen();
        // The system back press is swallowed: the screen neither finishes nor starts another.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertNull(nextStarted(activity));
    }

    @Test
    public void optionTwoOpensPlanListWithResponse() throws Exception {
        Activity activity = packageScreen();
        activity.findViewById(R.id.cl_radio_2).performClick();
        Intent intent = nextStarted(activity);
        assertEquals(AdvisoryModelActivity.class.getName(), intent.getComponent().getClassName());
        // The plan list gets the whole packages answer as a string, not only the plans; 3 is the
        // number of plans in the backend's data.
        assertEquals(3, new JSONObject(intent.getStringExtra("data")).getJSONArray("ResponseData").length());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void processLinkOpensWebPage() throws Exception {
        Activity activity = packageScreen();
        activity.findViewById(R.id.tvKnowYourProcess).performClick();
        Activity page = Robolectric.buildActivity(WebViewActivity.class, nextStarted(activity)).setup().get();
        assertEquals("Know Our Process", text(page.findViewById(R.id.tv_screen_title)));
        // Robolectric's WebView records the last address it was asked to load, so the check needs
        // no network.
        assertEquals("https://example.com/our-process", shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl());
    }

    @Test
    public void contactDialogCallsMailsAndHelps() throws Exception {
        Activity activity = packageScreen();
        activity.findViewById(R.id.ivHelp).performClick();
        // Each tap on the help icon opens a new dialog, so getLatestDialog refers to the one just
        // shown.
        click(ShadowDialog.getLatestDialog(), R.id.cv_call);
        Intent dial = nextStarted(activity);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The number comes from the broker config's CallBack and is sent as a tel: address.
        assertEquals("tel:18001234567", dial.getDataString());
        // Choosing call must also close the dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        activity.findViewById(R.id.ivHelp).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.cv_mail);
        Intent mail = nextStarted(activity);
        // The mail intent is tied to one mail app's package; the address comes from Email, and the
        // subject is "Query From " followed by BrokerName.
        assertEquals("com.google.android.gm", mail.getPackage());
        assertEquals("help@broker.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Query From Example Broker", mail.getStringExtra(Intent.EXTRA_SUBJECT));

        activity.findViewById(R.id.ivHelp).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btn_more);
        assertEquals(HelpTypeTwoBActivity.class.getName(), nextStarted(activity).getComponent().getClassName());

        activity.findViewById(R.id.ivHelp).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.iv_close_dialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void contactDialogWithoutNumberOrEmailToasts() throws Exception {
        // An empty broker config has no CallBack and no Email; ConfigUtils would also give an
        // empty object for a config that doesn't parse.
        signIn("PK-1001", "1001", "{}");
        Activity activity = packageScreen();
        activity.findViewById(R.id.ivHelp).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.cv_call);
        // The double space is in the app's own text and has to match exactly.
        assertEquals("No Callback Number  Found", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.ivHelp).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.cv_mail);
        assertEquals("No Email Id Found", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
    }

    @Test
    public void planListShowsEveryPlan() throws Exception {
        Activity planList = planList();
        // getChildCount counts only laid-out rows, so it equals 3 only while all the plans fit on
        // screen; the third row shows the last plan.
        assertEquals(3, rows(planList).getChildCount());
        View row = rows(planList).getChildAt(2);
        assertEquals("Prime", text(row.findViewById(R.id.tv_plan_name)));
        assertEquals("4999", text(row.findViewById(R.id.tv_plan_amount)));
        planList.findViewById(R.id.ivBack).performClick();
        // Back from the plan list starts the packages screen again instead of returning to an
        // earlier one.
        assertEquals(AdvisoryPackageActivity.class.getName(), nextStarted(planList).getComponent().getClassName());
    }

    @Test
    public void planListFromMissingOrBadDataIsEmpty() throws Exception {
        // There are four inputs that must each give no rows: no extra, text that isn't JSON, a
        // success answer holding a name-only plan, and a refusal. The refusal comes last, so its
        // toast is the latest one checked after the loop.
        String[] data = {null, "not json", "{\"Status\":\"True\",\"ResponseData\":[{\"PackageName\":\"Plus\"}]}",
                "{\"Status\":\"False\",\"ServiceMSG\":\"No plans\"}"};
        for (String extra : data) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AdvisoryModelActivity.class).putExtra("data", extra);
            Activity planList = Robolectric.buildActivity(AdvisoryModelActivity.class, intent).setup().get();
            assertEquals(0, rows(planList).getAdapter().getItemCount());
        }
        assertEquals("No plans", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rowOpensDetailWithPlanExtras() throws Exception {
        Intent intent = planIntent(1);
        assertEquals(AdvisoryDetaiActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Plus", intent.getStringExtra("planName"));
        // The plan's terms arrive as Descriptions with their heading at the start.
        assertTrue(intent.getStringExtra("Descriptions").startsWith("Terms of Use:\n\nAdvice"));
        assertEquals("2499", intent.getStringExtra("Amount"));
        assertEquals("1", intent.getStringExtra("planIndex"));
        assertEquals("Daily market notes\nFive stock ideas a month", intent.getStringExtra("Features"));
        assertEquals("ADV-PLUS", intent.getStringExtra("PackageCode"));
    }

    @Test
    public void detailShowsPlanAndTermsDialog() throws Exception {
        Activity activity = detail("1");
        // The toolbar title is the plan name followed by " Details".
        assertEquals("Plus Details", text(activity.findViewById(R.id.tv_toolbar_title)));
        assertEquals("Plus", text(activity.findViewById(R.id.tv_plan)));
        assertEquals("2499", text(activity.findViewById(R.id.tv_amount)));
        assertEquals("Daily market notes\nFive stock ideas a month", text(activity.findViewById(R.id.featureTxt)));
        assertTrue(text(activity.findViewById(R.id.termsCondition)).startsWith("Terms of Use:"));

        activity.findViewById(R.id.tvText).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Terms of Use", text(dialog.findViewById(R.id.tvTitle)));
        assertTrue(text(dialog.findViewById(R.id.tvMessage)).startsWith("Advice is for information only."));

        activity.findViewById(R.id.ivBack).performClick();
        // Back from the detail screen starts the plan list.
        assertEquals(AdvisoryModelActivity.class.getName(), nextStarted(activity).getComponent().getClassName());
    }

    @Test
    public void badgeAndAmountColourFollowPlanIndex() throws Exception {
        // Indexes 0 to 2 map in order to these colours and badges; for example, planIndex "1"
        // gives the second colour and btn_bg_advis2. Index "3" must leave tv_plan with no
        // background.
        String[] colours = {"#fe7747", "#21d0d2", "#895ed1"};
        int[] badges = {R.drawable.btn_bg_advis1, R.drawable.btn_bg_advis2, R.drawable.btn_bg_advis3};
        for (int index = 0; index < 3; index++) {
            Activity activity = detail(String.valueOf(index));
            assertEquals(Color.parseColor(colours[index]), ((TextView) activity.findViewById(R.id.tv_amount)).getCurrentTextColor());
            // getCreatedFromResId tells which drawable resource the background was loaded from.
            assertEquals(badges[index], shadowOf(activity.findViewById(R.id.tv_plan).getBackground()).getCreatedFromResId());
        }
        assertNull(detail("3").findViewById(R.id.tv_plan).getBackground());
    }

    @Test
    public void enrollPostsPlanAndOpensSuccess() throws Exception {
        Activity activity = detail("1");
        activity.findViewById(R.id.cb_terms).performClick();
        activity.findViewById(R.id.btAdvisoryEnroll).performClick();
        awaitLoader();
        Intent intent = nextStarted(activity);
        assertEquals(AdvisorySuccessActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("startOnBoarding", intent.getStringExtra("fromScreen"));
        // The backend stored the enrolment under Cid 1001 with the plan's PackageCode, which shows
        // the POST carried both.
        assertEquals("ADV-PLUS", backend.enrolments.get("1001"));
    }

    @Test
    public void enrollRefusalToastsServiceMessage() throws Exception {
        // Cid 1002 doesn't belong to PK-1001, so the backend refuses the enrolment.
        signIn("PK-1001", "1002", BROKER_CONFIG);
        Activity activity = detail("1");
        activity.findViewById(R.id.cb_terms).performClick();
        activity.findViewById(R.id.btAdvisoryEnroll).performClick();
        awaitLoader();
        assertEquals("Cid does not belong to this user", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted(activity));
    }

    @Test
    public void enrollWithoutTermsShowsValidationError() throws Exception {
        Activity activity = detail("1");
        activity.findViewById(R.id.btAdvisoryEnroll).performClick();
        // Without the tick, the button opens the validation dialog and sends nothing to the
        // backend.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Validation Error", text(dialog.findViewById(R.id.tvTitle)));
        assertEquals("Please accept term and condition", text(dialog.findViewById(R.id.tvMessage)));
        assertTrue(backend.enrolments.isEmpty());
        assertNull(nextStarted(activity));
    }

    @Test
    public void messageColourFollowsAppType() throws Exception {
        // With BROKER_CONFIG's Type 1D the terms message is dark; with Type 2A it is light.
        int dark = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.darkPrimaryTextColor);
        int light = ContextCompat.getColor(RuntimeEnvironment.getApplication(), R.color.lightPrimaryTextColor);
        detail("1").findViewById(R.id.tvText).performClick();
        assertEquals(dark, messageColour());
        // Signing in again before building the next detail screen changes the APPType that screen
        // reads.
        signIn("PK-1001", "1001", "{\"APPType\":\"Type 2A\"}");
        detail("1").findViewById(R.id.tvText).performClick();
        assertEquals(light, messageColour());
    }
}
