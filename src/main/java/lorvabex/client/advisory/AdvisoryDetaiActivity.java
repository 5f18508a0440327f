/*
 * Shows one advisory plan's details, taken from the launching intent's extras, and lets the user
 * enrol in it. onCreate fills the views from those extras and wires three actions. The terms link
 * opens a message dialog. The enrol button checks the terms box before posting an enrol request.
 * The back arrow returns to AdvisoryModelActivity. The requestQueue field is created lazily by
 * enrollPackage and stopped in onDestroy, so repeated enrol taps share one queue. A successful
 * response moves on to AdvisorySuccessActivity and finishes this screen; a rejected or failed one
 * leaves the user here with a toast.
 */
package lorvabex.client.advisory;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.iw.phillipcapital.R;

import app.ui.common.dialog.loader.LoadingDialog;
import lorvabex.client.activity.AppApplication;
import lorvabex.utils.ApiConstants;
import lorvabex.utils.AppSession;
import lorvabex.utils.ConfigUtils;

import java.util.Objects;

import org.json.JSONObject;

public class AdvisoryDetaiActivity extends AppCompatActivity {
    private AppApplication appApplication;
    private AppSession appSession;
    private TextView planTitleText;
    private TextView termsText;
    private TextView featureText;

    private ImageView backButton;

    private TextView planNameText;
    private TextView amountText;
    private Button enrollButton;
    private CheckBox termsCheckBox;
    RequestQueue requestQueue;
    /**
     * Starts as the Descriptions extra. The terms click handler reassigns it with the heading
     * removed, so later taps see the already stripped text.
     */
    String descriptionText = "";

    /**
     * Enrolment is gated on the terms checkbox. The bundle is the one captured in onCreate, so
     * PackageCode must be among the launching extras, or get(...).toString() throws before any
     * request is made.
     */
    private void onEnrollClicked(Bundle bundle, View view) {
        if (termsCheckBox.isChecked()) {
            enrollPackage(bundle.get("PackageCode").toString());
        } else {
            // The title "Validation Error" is not exactly "Failed" or "Error", so
            // showMessageDialog takes the message colour from the APPType branch rather than red.
            // Passing cancel false hides the cancel button, and show true keeps the done button.
            showMessageDialog(AdvisoryDetaiActivity.this, "Validation Error", "Please accept term and condition", false, true);
        }
    }

    /**
     * Starts the plan list without a data extra, so that screen has no package response to parse
     * and its list comes up empty.
     */
    private void openModelActivity(View view) {
        Intent intent = new Intent(getApplicationContext(), AdvisoryModelActivity.class);
        startActivity(intent);
        finish();

    }

    /**
     * Posts Passkey, Bid, Cid and the package code to the enrol endpoint.
     * The loader shown here is dismissed in both the success and error listeners.
     */
    private void enrollPackage(String packageCode) {
        LoadingDialog.show(AdvisoryDetaiActivity.this, false);

        String url = ApiConstants.ENROLL_ADVISORY_PACKAGE_URL;
        try {

            // The body carries the session Passkey and Cid, a fixed Bid value, and the package
            // code from the extras.
            JSONObject requestData = new JSONObject();
            requestData.put("Passkey", appSession.getPasskey());
            requestData.put("Bid", "30469");
            requestData.put("Cid", appSession.getCid());
            requestData.put("PackageCode", packageCode);


            Request<JSONObject> request = new JsonObjectRequest(Request.Method.POST, url, requestData,
                    new com.android.volley.Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {


                            LoadingDialog.dismiss();
                            try {

                                // optString returns "" when Status is absent, so a missing field
                                // falls to the toast branch. The comparison ignores case, so
                                // "true" and "TRUE" both count as success.
                                String Status = response.optString("Status");
                                if (Status.equalsIgnoreCase("True")) {
                                    Intent intent = new Intent(appApplication, AdvisorySuccessActivity.class);
                                    intent.putExtra("fromScreen", "startOnBoarding");

                                    startActivity(intent);
                                    finish();
                                } else {
                                    // If ServiceMSG is absent, optString yields "", so the toast
                                    // can be blank.
                                    Toast.makeText(appApplication, "" + response.optString("ServiceMSG"), Toast.LENGTH_SHORT).show();
                                }


                            } catch (Exception ex) {
                                ex.printStackTrace();

                            }
                        }
                    }, new com.android.volley.Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {

                    LoadingDialog.dismiss();
                    // The same generic string resource is shown for every kind of network or HTTP
                    // failure.
                    Toast.makeText(appApplication, "" + AdvisoryDetaiActivity.this.getResources().getString(R.string.Error), Toast.LENGTH_SHORT).show();
                }
            });


            // The timeout is 50000 ms, that is 50 seconds per attempt. retry rethrows the error it
            // receives, so Volley hands the first failure to the error listener with no second
            // attempt, even though the count reports 1.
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

            // The RequestQueue is built on the first call and stopped in onDestroy.
            if (requestQueue == null) {
                requestQueue = Volley.newRequestQueue(getApplicationContext());
            }
            requestQueue.add(request);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Inflates the shared dialog layout and toggles its two buttons: show controls done and cancel
     * controls cancel. Only done gets a click listener, and setCancelable(true) also allows
     * closing with back or an outside tap. Message colour is red only for the exact titles
     * "Failed" or "Error". Otherwise the broker config's APPType decides: "Type 1D", compared
     * ignoring case, gives the dark text colour, and anything else gives the light one.
     */
    private void showMessageDialog(Context context, String title, String messages, boolean cancel, boolean show) {
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dailog_common_application, null);
        dialogBuilder.setView(dialogView);
        final AlertDialog presentDialog = dialogBuilder.create();
        TextView tvTitle = dialogView.findViewById(R.id.tvTitle);
        TextView tvMessages = dialogView.findViewById(R.id.tvMessage);
        Button btDone = dialogView.findViewById(R.id.btDone);
        Button btCancel = dialogView.findViewById(R.id.btCalcel);
        if (show) {
            btDone.setVisibility(View.VISIBLE);
        } else {
            btDone.setVisibility(View.GONE);
        }
        if (cancel) {

            btCancel.setVisibility(View.VISIBLE);
        } else {
            btCancel.setVisibility(View.GONE);
        }


        if (title.equals("Failed") || title.equals("Error")) {
            tvMessages.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.colorRed));
        } else {
            if (!TextUtils.isEmpty(ConfigUtils.getBrokerConfig(appSession).optString("APPType")) && ConfigUtils.getBrokerConfig(appSession).optString("APPType").equalsIgnoreCase("Type 1D")) {
                tvMessages.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.darkPrimaryTextColor));
            } else {
                tvMessages.setTextColor(ContextCompat.getColor(getApplicationContext(), R.color.lightPrimaryTextColor));
            }
        }


        tvTitle.setText(title);
        tvMessages.setText(messages);
        btDone.setText(getResources().getString(R.string.alert_dialog_btn_txt));
        // The transparent window background leaves only the inflated layout's own background
        // visible instead of the default dialog frame.
        Objects.requireNonNull(presentDialog.getWindow()).setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        btDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presentDialog.dismiss();
            }
        });

        presentDialog.setCancelable(true);

        presentDialog.show();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_advisory_detail);
        appApplication = ((AppApplication) getApplication());
        appSession = AppSession.getInstance(getApplicationContext());
        // Extras must hold planName, Descriptions, Amount, planIndex, Features and PackageCode.
        // Each one is read through get(...).toString(), so a null bundle or a missing key throws
        // NullPointerException.
        Bundle bundle = getIntent().getExtras();
        planTitleText = findViewById(R.id.tv_toolbar_title);
        // For example, planName "Basic" makes the toolbar read "Basic Details".
        planTitleText.setText(bundle.get("planName").toString() + " Details");
        termsText = findViewById(R.id.termsCondition);
        descriptionText = bundle.get("Descriptions").toString();
        termsText.setText(descriptionText);

        planNameText = findViewById(R.id.tv_plan);
        planNameText.setText(bundle.get("planName").toString());
        amountText = findViewById(R.id.tv_amount);
        amountText.setText(bundle.get("Amount").toString());
        // planIndex is compared as a string. "0", "1" and "2" each pick a badge background and an
        // amount colour, and any other value keeps the layout defaults. For example, "1" matches
        // only the second check.
        if (bundle.get("planIndex").toString().equals("0")) {
            planNameText.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_bg_advis1));
            amountText.setTextColor(Color.parseColor("#fe7747"));
        }
        if (bundle.get("planIndex").toString().equals("1")) {
            planNameText.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_bg_advis2));
            amountText.setTextColor(Color.parseColor("#21d0d2"));
        } if (bundle.get("planIndex").toString().equals("2")) {
            planNameText.setBackground(ContextCompat.getDrawable(getApplicationContext(), R.drawable.btn_bg_advis3));
            amountText.setTextColor(Color.parseColor("#895ed1"));
        }

        featureText = findViewById(R.id.featureTxt);
        featureText.setText(bundle.get("Features").toString());

        enrollButton = findViewById(R.id.btAdvisoryEnroll);
        termsCheckBox = findViewById(R.id.cb_terms);

        findViewById(R.id.tvText).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // strip the heading, the dialog shows its own title
                descriptionText=descriptionText.replace("Terms of Use:\n" +
                        "\n","");
                // The dialog shows the stripped descriptionText, while termsText on the screen
                // still holds the unstripped text set earlier in onCreate.
                showMessageDialog(AdvisoryDetaiActivity.this, "Terms of Use", descriptionText, false, true);

            }
        });

        // The lambda captures the onCreate bundle, which onEnrollClicked later reads for
        // PackageCode.
        enrollButton.setOnClickListener(view -> {
            onEnrollClicked(bundle, view);
        });

        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(view -> {
            openModelActivity(view);
        });

    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue stays null when enrol was never tapped, which is why it is checked before
        // stop.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
