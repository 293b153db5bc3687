/*
 * Shows reports as a list split under two section headers and connects to the Bluetooth printer
 * each time the screen starts. Whether a detail pane exists is decided from the inflated layout
 * and passed to the list adapter.
 */
package gr.sysatix.airtime.activities;

import android.os.Bundle;
import android.view.Menu;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import gr.sysatix.airtime.R;

import adapters.ReportListAdapter;
import adapters.SectionedReportAdapter;
import adapters.SectionedReportAdapter.ReportSection;

import java.util.ArrayList;
import java.util.List;

import bluetooth.printer.setup.BluetoothPrinterActivity;

public class ReportListActivity extends BluetoothPrinterActivity {

    /**
     * True only when the inflated layout contains report_detail_container. It is set in onCreate
     * before setupReportList reads it.
     */
    private boolean hasDetailPane;

    private void setupReportList(RecyclerView reportList) {
        reportList.setHasFixedSize(true);
        reportList.setLayoutManager(new LinearLayoutManager(this));
        // The plain ReportListAdapter is wrapped by SectionedReportAdapter, which draws headers
        // from report_list_section using section_text. Each section is given an int and a title.
        ReportListAdapter adapter = new ReportListAdapter(this, hasDetailPane);
        List<ReportSection> sections = new ArrayList<>();
        sections.add(new ReportSection(0, "airtime"));
        sections.add(new ReportSection(6, "bill"));
        SectionedReportAdapter mSectionedAdapter = new SectionedReportAdapter(this,
                R.layout.report_list_section, R.id.section_text, adapter);
        // The array is sized to the list, so toArray fills it in place.
        ReportSection[] dummy = new ReportSection[sections.size()];
        mSectionedAdapter.setSections(sections.toArray(dummy));
        reportList.setAdapter(mSectionedAdapter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_report_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setTitle(getTitle());

        // This activity has different presentations for handset and tablet
        // size. If the detail container view is present, then the
        // activity should be in two-pane mode.
        if (findViewById(R.id.report_detail_container) != null) {
            hasDetailPane = true;
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
        }
        setupReportList(findViewById(R.id.report_list));
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Connecting in onStart runs on every return to this screen, not only when it is first
        // created.
        connectToPrinter();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }
}
