/*
 * ReportListAdapter builds one row per report name, read once in the constructor. onBindViewHolder
 * sets each row's text and wires its tap to openReport, which uses twoPane to choose the route.
 */
package adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.topup.ReportDetailFragment;

import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.ReportDetailActivity;

/**
 * Lists the report names of R.array.report_options. The position of a report is its Report.Type
 * ordinal and travels as "item_id": into the detail pane when there is one, otherwise to
 * ReportDetailActivity.
 */
public class ReportListAdapter extends RecyclerView.Adapter<ReportListAdapter.ViewHolder> {

    private final Context context;
    private final boolean twoPane;
    private final String[] reports;

    public ReportListAdapter(Context context, boolean twoPane) {
        this.context = context;
        this.twoPane = twoPane;
        // Read once here; getItemCount and onBindViewHolder both index this array, so the row
        // count is its length.
        this.reports = context.getResources().getStringArray(R.array.report_options);
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView title;

        ViewHolder(View view) {
            super(view);
            // android.R.id.text1 is the single TextView of simple_list_item_1, the platform layout
            // inflated in onCreateViewHolder.
            title = view.findViewById(android.R.id.text1);
        }
    }

    private void openReport(int position) {
        // In two-pane mode the context must be a FragmentActivity or the cast below throws, and
        // its layout must hold R.id.report_detail_container for the replace.
        if (twoPane) {
            Bundle arguments = new Bundle();
            arguments.putInt("item_id", position);
            ReportDetailFragment fragment = new ReportDetailFragment();
            fragment.setArguments(arguments);
            ((FragmentActivity) context).getSupportFragmentManager().beginTransaction()
                    .replace(R.id.report_detail_container, fragment)
                    .commit();
        } else {
            Intent intent = new Intent(context, ReportDetailActivity.class);
            intent.putExtra("item_id", position);
            context.startActivity(intent);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.title.setText(reports[position]);
        // The tap keeps the position of this bind; reports is never changed after construction, so
        // that position still names the same report when tapped.
        holder.itemView.setOnClickListener(v -> openReport(position));
    }

    @Override
    public int getItemCount() {
        return reports.length;
    }
}
