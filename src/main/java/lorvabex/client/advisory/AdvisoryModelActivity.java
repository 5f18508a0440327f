/*
 * Lists advisory plans parsed from the JSON string passed in the data extra, with no network call
 * of its own. onCreate builds a vertical RecyclerView with an empty AdvisoryPlanAdapter and then
 * calls loadPackages, so the adapter must exist before parsing runs. The back arrow returns to
 * AdvisoryPackageActivity and finishes this screen.
 */
package lorvabex.client.advisory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iw.phillipcapital.R;

import lorvabex.client.activity.AppApplication;
import lorvabex.utils.AppSession;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvisoryModelActivity extends AppCompatActivity {

    private AppApplication appApplication;
    private ImageView backButton;
    private RecyclerView recyclerView;
    AdvisoryPlanAdapter adapter;
    /**
     * Holds the response-level TermsNConditions, which loadPackages copies into every plan object.
     */
    private String termsAndConditions = "";

    /**
     * Accepts a Status of "True" ignoring case. It then reads TermsNConditions with getString,
     * which throws if the key is absent. Each ResponseData item gets the terms added and is
     * appended to the list. Any other status toasts ServiceMSG. finally always passes whatever was
     * collected to the adapter: if item 3 of 5 is not an object, items 1 and 2 are still shown.
     */
    private void loadPackages() {

        ArrayList<JSONObject> allPlans = new ArrayList<>();
        // This is null when the extra is absent, as when AdvisoryDetaiActivity's back arrow opens
        // this screen. Parsing then throws, and the catch handles it.
        String dataResponse = getIntent().getStringExtra("data");
        try {
            JSONObject responseObject = new JSONObject(dataResponse);
            if (responseObject.optString("Status").equalsIgnoreCase("True")) {
                 termsAndConditions = responseObject.getString("TermsNConditions");
                JSONArray responseData = responseObject.getJSONArray("ResponseData");
                for (int i = 0; i < responseData.length(); i++) {
                    JSONObject planDetailResponse = responseData.getJSONObject(i);
                    // put changes the object taken from the array, so each adapter row carries the
                    // terms text alongside its plan fields.
                    planDetailResponse.put("TermsNConditions",termsAndConditions);
                    allPlans.add(planDetailResponse);
                }
            } else {
                String message = responseObject.optString("ServiceMSG");
                Toast.makeText(appApplication, "" +message, Toast.LENGTH_SHORT).show();
            }

        } catch (Exception exception) {
            exception.printStackTrace();

        } finally {
            adapter.updateData(allPlans);
        }
    }

    private void openPackageActivity(View view) {
        Intent intent = new Intent(getApplicationContext(), AdvisoryPackageActivity.class);
        // The bundle is empty, so no extras are passed and the package screen fetches its data
        // again on create.
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        startActivity(intent);
        finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frag_advisory_model);
        appApplication = ((AppApplication) getApplication());
        AppSession.getInstance(getApplicationContext());
        backButton = findViewById(R.id.ivBack);
        backButton.setOnClickListener(view -> {
            openPackageActivity(view);
        });
        recyclerView = findViewById(R.id.detail_recycle);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL, false));
        adapter = new AdvisoryPlanAdapter(getApplicationContext(), new ArrayList<>());
        recyclerView.setAdapter(adapter);
        loadPackages();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
