/*
 * Lets the user choose between two advisory options and offers contact and process-info actions.
 * onCreate reads the callback number and email from the broker config, then fetchPackageInfo posts
 * for the advisory packages. Its success listener stores the full response and the Know Our
 * Process URL, and shows or hides that link. The second option forwards the stored response to
 * AdvisoryModelActivity, so it relies on the request having succeeded first. The first option and
 * the back arrow both go to OtpSuccessActivity. The help icon opens a contact dialog whose call
 * and mail actions use the fields loaded from config.
 */
package lorvabex.client.advisory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.iw.phillipcapital.R;

import app.ui.common.dialog.loader.LoadingDialog;
import lorvabex.client.activity.AppApplication;
import lorvabex.client.activity.OtpSuccessActivity;
import lorvabex.client.activity.WebViewActivity;
import lorvabex.client.flavourtypetwo.activity.HelpTypeTwoBActivity;
import lorvabex.utils.ApiConstants;
import lorvabex.utils.AppSession;
import lorvabex.utils.ConfigUtils;

import java.util.Objects;

import org.json.JSONObject;

public class AdvisoryPackageActivity extends AppCompatActivity {

    /**
     * Both fields are filled by loadContactDetails, and an empty string means nothing is
     * configured; the contact dialog checks this before acting.
     */
    private String callbackNumber = "";
    private String emailId = "";
    private AppSession appSession;
    private AppApplication appApplication;
    private ImageView backButton;
    private ImageView radioIcon1;
    private ImageView radioIcon2;
    private ConstraintLayout radioLayout1;
    private ConstraintLayout radioLayout2;
    private TextView knowProcessText;
    RequestQueue requestQueue;

    /**
     * processUrl comes from KnowOurProcess. packageResponse stays "" until a response with a true
     * Status arrives.
     */
    private String processUrl= "";
    private String packageResponse = "";

    /**
     * Posts the session Passkey with a fixed Bid value. The loader is dismissed first in both the
     * success and error listeners.
     */
    private void fetchPackageInfo() {
        LoadingDialog.show(AdvisoryPackageActivity.this, false);
        String url = ApiConstants.ADVISORY_PACKAGES_URL;
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("Passkey", appSession.getPasskey());
            requestData.put("Bid", "30469");
            Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, requestData,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            LoadingDialog.dismiss();
                            try {
                                String statusResponse = response.optString("Status");
                                if (statusResponse.equalsIgnoreCase("True")) {
                                  processUrl = response.optString("KnowOurProcess");
                                  // Android's optString returns the text "null" for a JSON null
                                  // and "" for a missing key. Either case hides the link, so
                                  // openProcessPage can only be reached with a non-empty URL.
                                  if(processUrl.equals("null") || processUrl.equals("")) {
                                      knowProcessText.setVisibility(View.GONE);
                                  } else {
                                      knowProcessText.setVisibility(View.VISIBLE);
                                  }
                                  // The whole response is kept, not just ResponseData, because
                                  // AdvisoryModelActivity reads Status, TermsNConditions and
                                  // ResponseData from it.
                                  packageResponse = response.toString();
                                } else {
                                    String message = response.optString("ServiceMSG");
                                    // On a non-true status packageResponse stays "", so choosing
                                    // the second option later passes empty data.
                                    Toast.makeText(appApplication, "" + message, Toast.LENGTH_SHORT).show();

                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    LoadingDialog.dismiss();

                    Toast.makeText(appApplication, "" + AdvisoryPackageActivity.this.getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();

                }
            });


            // This uses the same policy as the enrol request: 50 seconds and one attempt, since
            // retry rethrows.
            request.setRetryPolicy(new RetryPolicy() {
                @Override
                public int getCurrentTimeout() {
                    return 50000;
                }

                @Override
                public int getCurrentRetryCount() {
                    return 1;
                }

                @Override
                public void retry(VolleyError error) throws VolleyError {
                    throw error;
                }
            });

            // A new queue is built on every call. fetchPackageInfo runs once from onCreate, so
            // onDestroy stops that single queue.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
            requestQueue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * optString yields "" for a missing key, so each field ends up as either the configured value
     * or "".
     */
    private void loadContactDetails() {

        if (!TextUtils.isEmpty(ConfigUtils.getBrokerConfig(appSession).optString("CallBack"))) {
            callbackNumber = ConfigUtils.getBrokerConfig(appSession).optString("CallBack");
        } else {
            callbackNumber = "";
        }

        if (!TextUtils.isEmpty(ConfigUtils.getBrokerConfig(appSession).optString("Email"))) {
            emailId = ConfigUtils.getBrokerConfig(appSession).optString("Email");
        } else {
            emailId = "";
        }
    }

    /**
     * The radio visuals update, but the screen then leaves straight away for OtpSuccessActivity
     * with the same fromScreen extra as the back arrow and finishes.
     */
    private void selectFirstPlan(View view) {
        radioIcon1.setImageResource(R.drawable.ic_check_mark_active);
        radioIcon2.setImageResource(R.drawable.ic_check_mark);
        radioLayout1.setBackgroundResource(R.drawable.bg_screen_lock_selected);
        radioLayout2.setBackgroundResource(R.drawable.bg_screen_lock);
        Intent intent = new Intent(getApplicationContext(), OtpSuccessActivity.class);
        intent.putExtra("fromScreen", "startOnBoarding");

        startActivity(intent);
        finish();

    }

    /**
     * If tapped before a successful fetch, packageResponse is "", the model screen cannot parse
     * it, and its list is empty.
     */
    private void selectSecondPlan(View view) {
        radioLayout2.setBackgroundResource(R.drawable.bg_screen_lock_selected);
        radioLayout1.setBackgroundResource(R.drawable.bg_screen_lock);
        radioIcon2.setImageResource(R.drawable.ic_check_mark_active);
        radioIcon1.setImageResource(R.drawable.ic_check_mark);
        Intent intent = new Intent(getApplicationContext(), AdvisoryModelActivity.class);
        intent.putExtra("data",packageResponse);

        startActivity(intent);
        finish();

    }

    private void openOtpSuccess(View view) {
        Intent intent = new Intent(getApplicationContext(), OtpSuccessActivity.class);
        intent.putExtra("fromScreen", "startOnBoarding");
        startActivity(intent);
        finish();

    }

    private void dialCallback() {

        // ACTION_DIAL opens the dialer with the number filled in and does not place the call, so
        // no call permission is required.
        Intent intent = new Intent(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:" + callbackNumber));
        startActivity(intent);
    }

    private void sendQueryEmail() {
        String brokerName = "";
        if (!TextUtils.isEmpty(ConfigUtils.getBrokerConfig(appSession).optString("BrokerName"))) {
            brokerName = ConfigUtils.getBrokerConfig(appSession).optString("BrokerName");
        } else {
            brokerName = "";
        }

        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{emailId});
        // For example, BrokerName "North" gives the subject "Query From North"; a missing name
        // gives "Query From ".
        intent.putExtra(Intent.EXTRA_SUBJECT, "Query From " + brokerName);
        intent.putExtra(Intent.EXTRA_TEXT, "");
        intent.setType("message/rfc822");
        // setPackage limits the send to the single app package named here, so no chooser appears
        // and that app must be installed to handle the intent.
        intent.setPackage("com.google.android.gm");

        startActivity(intent);

    }

    private void openProcessPage() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("title", "Know Our Process");
        intent.putExtra("url", processUrl);
        startActivity(intent);
    }

    /**
     * The dialog is not cancelable, so back and outside taps are ignored. It closes only through
     * the close icon, call, mail or more, and each of these cancels it. Call and mail check their
     * field for emptiness and show a toast instead of launching when nothing is configured.
     */
    public void showContactDialog() {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dialog_contact_us, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog presentDialog = dialogBuilder.create();

        FrameLayout cvCall;
        FrameLayout cvMail;

        ImageView ivCloseDialog = dialogView.findViewById(R.id.iv_close_dialog);
        View llIncludeHelp = dialogView.findViewById(R.id.content_help_dialog);
        cvCall = llIncludeHelp.findViewById(R.id.cv_call);
        cvMail = llIncludeHelp.findViewById(R.id.cv_mail);
        TextView tvMore = dialogView.findViewById(R.id.btn_more);
        ivCloseDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentDialog.cancel();
            }
        });
        cvCall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!TextUtils.isEmpty(callbackNumber)) {
                    dialCallback();
                } else {
                    Toast.makeText(getApplicationContext(), "No Callback Number  Found", Toast.LENGTH_SHORT).show();
                }

                // The dialog is cancelled whether or not the dialer was opened.
                presentDialog.cancel();

            }
        });
        cvMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (!TextUtils.isEmpty(emailId)) {
                    sendQueryEmail();
                } else {
                    Toast.makeText(getApplicationContext(), "No Email Id Found", Toast.LENGTH_SHORT).show();
                }

                presentDialog.cancel();

            }
        });
        tvMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentDialog.cancel();
                Intent intent = new Intent(AdvisoryPackageActivity.this, HelpTypeTwoBActivity.class);
                startActivity(intent);
            }
        });

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Objects.requireNonNull(presentDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        presentDialog.setCancelable(false);
        presentDialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advisory_choose);
        appApplication = ((AppApplication) getApplication());
        findViewById(R.id.main_layout).setVisibility(View.VISIBLE);
        appSession = AppSession.getInstance(this);
        radioIcon1 = findViewById(R.id.radioButton);
        radioIcon2 = findViewById(R.id.radioButton2);
        radioLayout1 = findViewById(R.id.cl_radio_1);
        radioLayout2 = findViewById(R.id.cl_radio_2);
        knowProcessText = findViewById(R.id.tvKnowYourProcess);

        radioLayout1.setOnClickListener(view -> {
            selectFirstPlan(view);

        });

        radioLayout2.setOnClickListener(view -> {
            selectSecondPlan(view);
        });

        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(view -> {
            openOtpSuccess(view);
        });

        findViewById(R.id.ivHelp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showContactDialog();
            }
        });

        knowProcessText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openProcessPage();
            }
        });

        // Contact fields are read synchronously from session config before the network request
        // starts, so the help dialog works while the fetch is still pending.
        loadContactDetails();
        fetchPackageInfo();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * super is not called, so the system back action does nothing here; the user leaves through
     * the ivBack arrow instead.
     */
    @Override
    public void onBackPressed() {

    }
}
