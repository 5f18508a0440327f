/*
 * Shows a list of plan JSON objects as rows with each plan's name and amount, and turns a tap on a
 * row into a start of the detail screen. The tap carries the plan's fields as string extras. The
 * adapter keeps the list it is given by reference, and updateData swaps in a new one and redraws
 * every row. The tapped row's position is read when the tap happens, not when the row is bound.
 */
package lorvabex.client.advisory;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iw.phillipcapital.R;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Rows of the plan list. A tap opens AdvisoryDetaiActivity with the plan's extras.
 */
public class AdvisoryPlanAdapter extends RecyclerView.Adapter<AdvisoryPlanAdapter.PlanHolder> {

    /**
     * This context inflates the rows and also starts the detail screen; because it need not be an
     * activity, the intent below is flagged FLAG_ACTIVITY_NEW_TASK.
     */
    private final Context context;
    /**
     * This list is not copied, so if its owner changes it, the rows show the change only after a
     * notify call such as the one in updateData.
     */
    private ArrayList<JSONObject> plans;

    public AdvisoryPlanAdapter(Context context, ArrayList<JSONObject> plans) {
        this.context = context;
        this.plans = plans;
    }

    /**
     * Replaces the whole list and redraws all rows; a null list would make getItemCount throw.
     */
    public void updateData(ArrayList<JSONObject> plans) {
        this.plans = plans;
        notifyDataSetChanged();
    }

    @Override
    public PlanHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing the parent applies the row layout's parameters, and attachToRoot is false
        // because RecyclerView adds the row itself.
        return new PlanHolder(LayoutInflater.from(context).inflate(R.layout.item_advisory_plan, parent, false));
    }

    @Override
    public void onBindViewHolder(PlanHolder holder, int position) {
        // optString gives an empty string for a missing key, so a plan with no name or amount
        // shows blank text instead of failing.
        JSONObject plan = plans.get(position);
        holder.planName.setText(plan.optString("PackageName"));
        holder.amount.setText(plan.optString("Amount"));
        // A listener is set on every bind and replaces the last one, so a recycled row opens the
        // plan it shows now.
        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, AdvisoryDetaiActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("planName", plan.optString("PackageName"));
            // The plan's TermsNConditions travel under the extra name Descriptions.
            intent.putExtra("Descriptions", plan.optString("TermsNConditions"));
            intent.putExtra("Amount", plan.optString("Amount"));
            // This is the position at tap time as a string; for example, the second row sends "1".
            intent.putExtra("planIndex", String.valueOf(holder.getAdapterPosition()));
            intent.putExtra("Features", plan.optString("Features"));
            intent.putExtra("PackageCode", plan.optString("PackageCode"));
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return plans.size();
    }

    /**
     * Holds the two text views so that binding doesn't search the row each time.
     */
    static class PlanHolder extends RecyclerView.ViewHolder {
        final TextView planName;
        final TextView amount;

        PlanHolder(View itemView) {
            super(itemView);
            planName = itemView.findViewById(R.id.tv_plan_name);
            amount = itemView.findViewById(R.id.tv_plan_amount);
        }
    }
}
