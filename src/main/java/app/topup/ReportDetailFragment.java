/*
 * Fetches one of several sales and settlement reports for a chosen date, lays the reply out as
 * fixed-width text aimed at 32 columns, shows it and prints it on request. onCreate fixes the
 * report type and the date, either from saved state or from the arguments. onCreateView then calls
 * loadReport, which picks one of four loaders by type. Each loader enqueues a Retrofit call,
 * builds the report body from the reply, wraps it with buildReportText and hands it to
 * showReportText, which stores it in reportText and shows or hides the print button. Picking a
 * date from the menu reloads the report, and printing waits for the printer before sending
 * reportText.
 */
package app.topup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.AirtimeActivity;
import gr.sysatix.airtime.models.Report;
import gr.sysatix.airtime.net.interceptors.NoConnectivityException;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.BaseReportResponse;
import gr.sysatix.airtime.net.models.DailyDetailReportResponse;
import gr.sysatix.airtime.net.models.DailyReportResponse;
import gr.sysatix.airtime.net.models.SettlementResponse;
import gr.sysatix.airtime.net.models.WeeklyReportResponse;

import app.airtime.core.RealmHelper;
import airtime.model.ReversalRecord;
import printerevents.Notice;
import logging.ErrorLogger;

import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The fragment is its own date listener: onOptionsItemSelected passes this to
 * DatePickerDialog.newInstance, so the picked date comes back through onDateSet.
 */
public class ReportDetailFragment extends Fragment implements DatePickerDialog.OnDateSetListener {

    /**
     * One pattern serves three uses: the date parameter of every API request, the title of the
     * date menu item, and parsing the dates of weekly report lines.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
    /**
     * Adds the abbreviated weekday name, in the default locale, in front of the day. It is used
     * only for the day column of the weekly report.
     */
    private static final SimpleDateFormat dayDateFormat = new SimpleDateFormat("EEE dd/MM/yyyy", Locale.getDefault());
    /**
     * German grouping and decimal separators, with exactly two decimals set in onCreate: 1234.5
     * prints as "1.234,50". The instance is static, so the digit settings apply to every fragment.
     */
    private static final NumberFormat numberFormat = NumberFormat.getNumberInstance(Locale.GERMANY);

    /**
     * Bundle keys for the report type ordinal and the date in milliseconds, written in
     * onSaveInstanceState and read back in onCreate.
     */
    private static String typeStateKey = "STATE_TYPE";
    private static String dateStateKey = "STATE_DATE";

    // current report type
    private Report.Type reportType;

    // date of report displayed
    private Date date;

    // what is displayed in report detail
    private String reportText;

    // the main view holding report output
    private TextView detailView;

    // print receipt button
    private FloatingActionButton printButton;

    // menu item holding date
    private MenuItem dateMenuItem;

    @Override
    public void onDateSet(DatePickerDialog view, int year, int month, int day) {
        // Calendar.getInstance starts from the current moment, so set keeps the current time of
        // day. Only the day part counts, because dateFormat drops the time.
        Calendar selectedDay = Calendar.getInstance();
        // The month is zero-based, the same convention as the Calendar.MONTH value handed to the
        // picker in onOptionsItemSelected.
        selectedDay.set(year, month, day);
        date = selectedDay.getTime();
        // dateMenuItem exists only for types that get the date item in onCreateOptionsMenu. Only
        // that item opens the picker, so it is set whenever this runs.
        dateMenuItem.setTitle(dateFormat.format(date));
        // Fetches the same report type again for the new date.
        loadReport();
    }

    /**
     * Attaches the reversal request number and date to Crashlytics as custom keys and clears the
     * stored reversal records. It then calls loadReport, which checks for a stored record once
     * more before loading any report.
     */
    private void reportReversal(ReversalRecord record) {
        FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
        crashlytics.setCustomKey("REVERSAL REQUEST NUMBER", record.realmGet$reqNo());
        crashlytics.setCustomKey("REVERSAL REQUEST DATE", record.realmGet$reversalDate());
        RealmHelper.clearReversalRecords();
        loadReport();
    }

    /**
     * isCurrent and isBill pick both the endpoint and the period flag. The four combinations serve
     * CLEARANCE_WEEKLY, CLEARANCE_CURRENT, CLEARANCE_BILLING and CLEARANCE_BILLING_CURRENT, as
     * dispatched in loadReport.
     */
    private void loadSettlement(boolean isCurrent, boolean isBill) {
        // The billing and non-billing endpoints take the same two arguments: the formatted date
        // and the current-period flag.
        Call<AirtimeResponse.SettlementResponse> reportCall = isBill ? Airtime.getInstance().apiClient.getApi().reportBillSettlment(dateFormat.format(date), isCurrent) :
                Airtime.getInstance().apiClient.getApi().reportSettlment(dateFormat.format(date), isCurrent);
        reportCall.enqueue(new Callback<AirtimeResponse.SettlementResponse>() {
            @Override
            public void onResponse(Call<AirtimeResponse.SettlementResponse> call, Response<AirtimeResponse.SettlementResponse> response) {
                // A reply that arrives after the screen was left has no activity to show it.
                if (getActivity() == null) return;
                // A failed HTTP status, an empty body or a missing data payload all end in the
                // generic error dialog further down.
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    // A 2xx reply can still carry a refusal in data. In that case the server's own
                    // error message is shown instead of a report.
                    if (response.body().data.isSuccessful()) {
                        SettlementResponse settlement = response.body().data;
                        StringBuilder sb = new StringBuilder();
                        // "%-20s" pads on the right to at least 20 characters and never truncates.
                        // For example, a total of 1234.5 becomes "1.234,50 €", which is 10
                        // characters, so the "%-8s" after it adds no padding.
                        sb.append(String.format("%-20s", "ΣΥΝΟΛΟ"));
                        sb.append(String.format("%-8s", numberFormat.format(settlement.total) + " €"));
                        sb.append("\n");
                        sb.append("--------------------------------");
                        sb.append("\n");
                        // Sums the payable amounts of lines whose total is exactly zero. These
                        // lines are listed as charges/bonus rather than as commission rows, and
                        // the sum feeds the summary block.
                        double bonus = 0.00;
                        // When lines is null, neither the commission scale heading nor the
                        // no-analysis text is written, and the report goes straight to the
                        // summary.
                        if (settlement.lines != null) {
                            if (settlement.lines.size() != 0) {
                                sb.append("ΚΛΙΜΑΚΑ ΠΡΟΜΗΘΕΙΩΝ");
                                sb.append("\n");
                                for (SettlementResponse.Line line : settlement.lines) {
                                    // A line with a positive total prints its product group on one
                                    // row, then its total, commission percentage (or "-" when
                                    // empty) and commission amount on the next. A line with a
                                    // negative total is left out of both sections.
                                    if (line != null && line.total > 0.00) {
                                        sb.append(line.productGroup);
                                        sb.append("\n");
                                        sb.append(String.format("%-14s", numberFormat.format(line.total) + " €"));
                                        sb.append(String.format("%-13s", TextUtils.isEmpty(line.commissionPcnt) ? "-" : line.commissionPcnt));
                                        sb.append(String.format("%-5s", numberFormat.format(line.commision)));
                                        sb.append("\n");
                                    } else if (line != null && line.total == 0.00) {
                                        bonus += line.payable;
                                    }
                                }
                                // The second pass lists only zero-total lines with a positive
                                // payable, but bonus also sums the negative ones. For example,
                                // payables of 5 and -2 give a bonus of 3: the section appears
                                // listing only the 5 row, and the summary shows 3,00.
                                if (bonus > 0.00) {
                                    sb.append("ΧΡΕΩΣΕΙΣ/BONUS:");
                                    sb.append("\n");

                                    for (SettlementResponse.Line line : settlement.lines) {
                                        if (line != null && line.total == 0.00 && line.payable > 0.00) {
                                            // On these rows the commissionPcnt field serves as the
                                            // row label.
                                            sb.append(String.format("%-20s", TextUtils.isEmpty(line.commissionPcnt) ? "-" : line.commissionPcnt));
                                            sb.append(String.format("%-8s", numberFormat.format(line.payable) + " €"));
                                            sb.append("\n");
                                        }
                                    }
                                }
                            } else {
                                sb.append("ΔΕΝ ΥΠΑΡΧΕΙ ΑΝΑΛΥΣΗ ΠΡΟΜΗΘΕΙΩΝ");
                                sb.append("\n");
                            }
                        }
                        sb.append("--------------------------------");
                        sb.append("\n");
                        // Every figure in the summary comes from the server except bonus, which is
                        // computed above. totalPayable is printed as received, not recomputed from
                        // the rows listed before it.
                        sb.append(String.format("%-20s", " ΠΩΛΗΣΕΙΣ:"));
                        sb.append(String.format("%-10s", numberFormat.format(settlement.total) + " €"));
                        sb.append("\n");
                        sb.append(String.format("%-20s", "-ΠΡΟΜΗΘΕΙΕΣ:"));
                        sb.append(String.format("%-10s", numberFormat.format(settlement.comission) + " €"));
                        sb.append("\n");
                        sb.append(String.format("%-20s", "-ΚΑΤΑΘΕΣΕΙΣ:"));
                        sb.append(String.format("%-10s", numberFormat.format(settlement.deposits) + " €"));
                        sb.append("\n");
                        sb.append(String.format("%-20s", "+ΧΡΕΩΣΕΙΣ/BONUS:"));
                        sb.append(String.format("%-10s", numberFormat.format(bonus) + " €"));
                        sb.append("\n");
                        sb.append(String.format("%-20s", "+ΠΡΟΗΓ. ΟΦΕΙΛΕΣ:"));
                        sb.append(String.format("%-10s", numberFormat.format(settlement.dues) + " €"));
                        sb.append("\n");
                        sb.append(String.format("%-20s", "+ΠΟΣΟ ΚΑΤΑΘΕΣΗΣ:"));
                        sb.append(String.format("%-10s", numberFormat.format(settlement.totalPayable) + " €"));
                        sb.append("\n");
                        // A blank line separates the summary from the bank details.
                        sb.append(("\n"));
                        sb.append("ΤΡΑΠΕΖΑ: ");
                        if (!TextUtils.isEmpty(settlement.bank)) {
                            sb.append(settlement.bank);
                        }
                        sb.append("\n");
                        sb.append("ΑΡ. ΛΟΓ/ΣΜΟΥ: ");
                        // Unlike the bank name and the depositor code, which follow their label on
                        // the same line, the account number is put on a line of its own.
                        sb.append("\n");
                        if (!TextUtils.isEmpty(settlement.account)) {
                            sb.append(settlement.account);
                        }
                        sb.append("\n");
                        sb.append("ΚΩΔ. ΚΑΤΑΘΕΤΗ: ");
                        if (!TextUtils.isEmpty(settlement.code)) {
                            sb.append(settlement.code);
                        }
                        sb.append("\n");
                        // buildReportText adds the title, station, date header and timestamp
                        // footer around this body.
                        showReportText(buildReportText(settlement, sb.toString()));
                    } else {
                        ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, response.body().data.getErrorMessage());
                        showReportText(null);
                    }
                } else {
                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                    showReportText(null);
                }
            }

            @Override
            public void onFailure(Call<AirtimeResponse.SettlementResponse> call, Throwable t) {
                // reportFailed logs the error, and showReportText(null) clears the loading state
                // and hides the print button.
                reportFailed(call, t);
                showReportText(null);
            }
        });
    }

    /**
     * Lists single transactions with their time, product and value. isBill switches to the billing
     * variant of the same report.
     */
    private void loadDailyDetail(boolean isBill) {
        Call<AirtimeResponse.DailyDetailReportResponse> reportCall = isBill ? Airtime.getInstance().apiClient.getApi().reportDailyDetailBilling(dateFormat.format(date))
                : Airtime.getInstance().apiClient.getApi().reportDailyDetail(dateFormat.format(date));
        reportCall.enqueue(new Callback<AirtimeResponse.DailyDetailReportResponse>() {
            @Override
            public void onResponse(Call<AirtimeResponse.DailyDetailReportResponse> call, Response<AirtimeResponse.DailyDetailReportResponse> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    if (response.body().data.isSuccessful()) {
                        DailyDetailReportResponse ddr = response.body().data;
                        StringBuilder sb = new StringBuilder();
                        sb.append(String.format("%-14s", "ΩΡΑ"));
                        sb.append(String.format("%-10s", "ΠΡΟΙΟΝ"));
                        sb.append(String.format("%-8s", ""));
                        sb.append("\n");
                        sb.append("--------------------------------");
                        sb.append("\n");
                        double total = 0;
                        for (DailyDetailReportResponse.Line line : ddr.lines) {
                            // Lines with a null product are skipped and add nothing to the total.
                            if (line != null && line.product != null) {
                                sb.append(String.format("%-14s", line.trnTimeStamp));
                                sb.append(String.format("%-10s", line.product));
                                sb.append(String.format("%-8s", numberFormat.format(line.trnValue) + " €"));
                                sb.append("\n");
                                total += line.trnValue;
                            }
                        }
                        // Only a positive sum gets the total row. If every listed value is zero or
                        // negative, the no-transactions text is written below the rows that were
                        // listed.
                        if (total > 0.00) {
                            sb.append("--------------------------------");
                            sb.append("\n");
                            // The 24-column label plus the 8-column value keeps the total row at
                            // 32 columns, matching the 14+10+8 header.
                            sb.append(String.format("%-24s", "Σύνολο:"));
                            sb.append(String.format("%-8s", numberFormat.format(total) + " €"));
                            sb.append("\n");
                        } else {
                            sb.append("ΔΕΝ ΥΠΑΡΧΟΥΝ ΣΥΝΑΛΛΑΓΕΣ");
                            sb.append("\n");
                        }
                        showReportText(buildReportText(ddr, sb.toString()));
                    } else {
                        ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, response.body().data.getErrorMessage());
                        showReportText(null);
                    }
                } else {
                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                    showReportText(null);
                }
            }

            @Override
            public void onFailure(Call<AirtimeResponse.DailyDetailReportResponse> call, Throwable t) {
                reportFailed(call, t);
                showReportText(null);
            }
        });
    }

    /**
     * Summarises the day per product code, giving value and count. isBill switches to the billing
     * endpoint.
     */
    private void loadDailyReport(boolean isBill) {
        Call<AirtimeResponse.DailyReportResponse> reportCall = isBill ? Airtime.getInstance().apiClient.getApi().reportDailyBilling(dateFormat.format(date))
                : Airtime.getInstance().apiClient.getApi().reportDaily(dateFormat.format(date));
        reportCall.enqueue(new Callback<AirtimeResponse.DailyReportResponse>() {
            @Override
            public void onResponse(Call<AirtimeResponse.DailyReportResponse> call, Response<AirtimeResponse.DailyReportResponse> response) {
                if (getActivity() == null) return;
                if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                    if (response.body().data.isSuccessful()) {
                        DailyReportResponse report = response.body().data;
                        StringBuilder sb = new StringBuilder();
                        sb.append(String.format("%-14s", "ΠΡΟΙΟΝ"));
                        sb.append(String.format("%-10s", "ΤΙΜΗ"));
                        sb.append(String.format("%-8s", "ΠΛΗΘΟΣ"));
                        sb.append("\n");
                        sb.append("--------------------------------");
                        sb.append("\n");
                        double total = 0;
                        for (DailyReportResponse.Line line : report.lines) {
                            // Lines with a null code are skipped.
                            if (line != null && line.code != null) {
                                sb.append(String.format("%-14s", line.code));
                                sb.append(String.format("%-10s", numberFormat.format(line.value) + " €"));
                                sb.append(String.format("%-8s", line.count));
                                sb.append("\n");
                                // Only the value column is summed; the count column takes no part
                                // in the total.
                                total += line.value;
                            }
                        }
                        if (total > 0.00) {
                            sb.append("--------------------------------");
                            sb.append("\n");
                            // The label is padded to 14 columns so that the total lines up under
                            // the price column of the header.
                            sb.append(String.format("%-14s", "Σύνολο:"));
                            sb.append(String.format("%-10s", numberFormat.format(total) + " €"));
                            sb.append("\n");
                        } else {
                            sb.append("ΔΕΝ ΥΠΑΡΧΟΥΝ ΣΥΝΑΛΛΑΓΕΣ");
                            sb.append("\n");
                        }
                        showReportText(buildReportText(report, sb.toString()));
                    } else {
                        ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, response.body().data.getErrorMessage());
                        showReportText(null);
                    }
                } else {
                    ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                    showReportText(null);
                }
            }

            @Override
            public void onFailure(Call<AirtimeResponse.DailyReportResponse> call, Throwable t) {
                reportFailed(call, t);
                // showReportText(null) sets reportText to null right after, unless getActivity() is null, in
                // which case this empty string is what remains.
                reportText = "";
                showReportText(null);
            }
        });
    }

    /**
     * Has no billing variant. isCurrent is passed straight to the API and separates WEEKLY from
     * WEEKLY_CURRENT.
     */
    private void loadWeeklyReport(final boolean isCurrent) {

        Airtime.getInstance().apiClient.getApi().reportWeekly(dateFormat.format(date), isCurrent)
                .enqueue(new Callback<AirtimeResponse.WeeklyReportResponse>() {
                    @Override
                    public void onResponse(Call<AirtimeResponse.WeeklyReportResponse> call, Response<AirtimeResponse.WeeklyReportResponse> response) {
                        if (getActivity() == null) return;
                        StringBuilder sb;
                        if (response.isSuccessful() && response.body() != null && response.body().data != null) {
                            if (response.body().data.isSuccessful()) {
                                WeeklyReportResponse report = response.body().data;
                                sb = new StringBuilder();
                                sb.append(String.format("%-18s", "ΗΜΕΡΑ"));
                                sb.append(String.format("%-14s", "ΠΟΣΟ"));
                                sb.append("\n");
                                sb.append("--------------------------------");
                                sb.append("\n");
                                double total = 0;
                                for (WeeklyReportResponse.Line line : report.lines) {
                                    // Lines with no date are skipped and add nothing to the total.
                                    if (line != null && line.trnDate != null) {
                                        try {
                                            // trnDate is read with the same dd/MM/yyyy pattern and
                                            // rewritten with a weekday prefix.
                                            Date lineDate = dateFormat.parse(line.trnDate);
                                            sb.append(String.format("%-18s", dayDateFormat.format(lineDate)));
                                        } catch (ParseException e) {
                                            // an unparsable date leaves the day column out
                                        }
                                        sb.append(String.format("%-14s", numberFormat.format(line.total) + " €"));
                                        sb.append("\n");
                                        // The amount is added even when the day column could not
                                        // be written.
                                        total += line.total;
                                    }
                                }
                                if (total > 0.00) {
                                    sb.append("--------------------------------");
                                    sb.append("\n");
                                    sb.append(String.format("%-18s", "Σύνολο:"));
                                    sb.append(String.format("%-14s", numberFormat.format(total) + " €"));
                                    sb.append("\n");
                                } else {
                                    sb.append("ΔΕΝ ΥΠΑΡΧΟΥΝ ΣΥΝΑΛΛΑΓΕΣ");
                                    sb.append("\n");
                                }
                                showReportText(buildReportText(report, sb.toString()));
                            } else {
                                ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, response.body().data.getErrorMessage());
                                showReportText(null);
                            }
                        } else {
                            ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_error, getString(R.string.error_generic));
                            showReportText(null);
                        }
                    }

                    @Override
                    public void onFailure(Call<AirtimeResponse.WeeklyReportResponse> call, Throwable t) {
                        reportFailed(call, t);
                        showReportText(null);
                    }
                });
    }

    /**
     * A stored reversal takes priority over any report. Otherwise show loading, then dispatch by
     * type. Every request path ends in showReportText, which hides the loading again, unless the
     * screen was left before the reply.
     */
    private void loadReport() {
        // A stored reversal record takes the place of the report request.
        ReversalRecord record = RealmHelper.getReversalRecord();
        if (record != null) {
            reportReversal(record);
        } else {
            // The button stays hidden until showReportText gets new text. Without this, the
            // previous reportText could be printed while the new report is loading.
            printButton.hide();
            ((AirtimeActivity) getActivity()).showIndeterminateProgress();
            // CURRENT types pass true as the period flag and BILL types pass true as the billing
            // flag.
            switch (reportType) {
                case DAILY_REPORT:
                    loadDailyReport(false);
                    break;
                case DAILY_REPORT_ANALYSIS:
                    loadDailyDetail(false);
                    break;
                case WEEKLY:
                    loadWeeklyReport(false);
                    break;
                case WEEKLY_CURRENT:
                    loadWeeklyReport(true);
                    break;
                case CLEARANCE_WEEKLY:
                    loadSettlement(false, false);
                    break;
                case CLEARANCE_CURRENT:
                    loadSettlement(true, false);
                    break;
                case DAILY_REPORT_BILL:
                    loadDailyReport(true);
                    break;
                case DAILY_REPORT_ANALYSIS_BILL:
                    loadDailyDetail(true);
                    break;
                case CLEARANCE_BILLING:
                    loadSettlement(false, true);
                    break;
                case CLEARANCE_BILLING_CURRENT:
                    loadSettlement(true, true);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // The current-period types get no date item. Their date stays the one set in onCreate, and
        // onDateSet cannot be reached for them.
        if (reportType != Report.Type.WEEKLY_CURRENT
                && reportType != Report.Type.CLEARANCE_CURRENT
                && reportType != Report.Type.CLEARANCE_BILLING_CURRENT) {
            // 333 is the item id that onOptionsItemSelected checks for. The title starts as the
            // date being shown.
            dateMenuItem = menu.add(Menu.FIRST, 333, 1, dateFormat.format(date));
            dateMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 333) {
            Calendar calendar = Calendar.getInstance();
            // The picker opens on the date currently shown.
            calendar.setTime(date);
            DatePickerDialog dpd = DatePickerDialog.newInstance(this,
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DAY_OF_MONTH)
            );
            dpd.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
            // The picker closes when the activity pauses, so it does not outlive the screen it was
            // opened from.
            dpd.dismissOnPause(true);
            dpd.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The type is stored by ordinal, so the order of Report.Type must stay the same between
        // saving and restoring. The date is stored as epoch milliseconds.
        outState.putInt(typeStateKey, reportType.ordinal());
        outState.putLong(dateStateKey, date.getTime());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is looked up by ordinal, so the report_options array must list its titles in
        // the same order as Report.Type.
        String[] items = getResources().getStringArray(R.array.report_options);
        ((androidx.appcompat.app.AppCompatActivity) getActivity()).getSupportActionBar().setTitle(items[reportType.ordinal()]);

        // fragment has menu
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set on every onCreate. The instance is static, so the two-decimal setting is applied for
        // every fragment that uses it.
        numberFormat.setMaximumFractionDigits(2);
        numberFormat.setMinimumFractionDigits(2);
        if (savedInstanceState != null) {
            // After recreation, the restored type and date replace the arguments and the current
            // day.
            reportType = Report.Type.values()[savedInstanceState.getInt(typeStateKey)];
            date = new Date(savedInstanceState.getLong(dateStateKey));
        } else {
            // A new fragment always starts on the current day.
            date = new Date();
            // The arguments must carry "item_id" as a Report.Type ordinal.
            reportType = Report.Type.values()[getArguments().getInt("item_id")];
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_report_detail, container, false);
        // loadReport reaches these views through showReportText and printButton.hide, so they are
        // looked up before it is called.
        detailView = view.findViewById(R.id.report_detail);
        printButton = view.findViewById(R.id.print);
        printButton.setOnClickListener(this::onPrintClicked);
        // The report is fetched every time the view is created, not only once per fragment.
        loadReport();
        return view;
    }

    private void onPrintClicked(View view) {
        // The notice callback is handed to the printer, which later calls onNotice with either
        // readiness or a refusal.
        Airtime.getInstance().printer.whenPrinterReady(this::onNotice);
    }

    private void onNotice(Notice notice) {
        // The notice is handled on the UI thread so view and toast work can run from it; the main
        // looper needs no activity, so a notice arriving after the screen was left still prints.
        new Handler(Looper.getMainLooper()).post(() -> notifyResult(notice));
    }

    private void notifyResult(Notice notice) {
        if (notice.isSuccess()) {
            // reportText holds the last text shown. The print button is visible only when that
            // text is non-empty.
            Airtime.getInstance().printer.printText(reportText);
        } else {
            // The toast needs an attached activity, so a refusal that arrives after the screen was
            // left is dropped.
            if (getActivity() != null)
                getActivity().runOnUiThread(new ToastRunnable(this, notice));
        }
    }

    /**
     * Wraps the body with the report title, a fixed name line, the station, the date or date
     * range, a blank line and then the body. It closes with a separator and the server's timestamp
     * followed by two CRLF pairs.
     */
    private String buildReportText(BaseReportResponse response, String partial) {
        StringBuilder sb = new StringBuilder(response.title);
        sb.append("\n");
        sb.append("Acme Refill Services");
        sb.append("\n");
        // The label "ΤΕΡΜΑΤΙΚΟ  : " is 13 characters long, so station names of up to 19 characters
        // fit on one 32-column line. Longer names go on their own line below the label.
        if (("ΤΕΡΜΑΤΙΚΟ  : " + response.station).length() > 32) {
            sb.append("ΤΕΡΜΑΤΙΚΟ:");
            sb.append("\n");
            sb.append(response.station);
        } else {
            sb.append("ΤΕΡΜΑΤΙΚΟ  : " + response.station);
        }
        sb.append("\n");
        String reportDate = response.getDateString();
        // A hyphen marks a date range. The range then gets the plural label and its own line; a
        // single date follows its label.
        if (reportDate.contains("-")) {
            sb.append("ΗΜΕΡΟΜΗΝΙΕΣ:");
            sb.append("\n");
            sb.append(reportDate);
        } else {
            sb.append("ΗΜΕΡΟΜΗΝΙΑ : ").append(reportDate);
        }
        sb.append("\n\n");
        sb.append(partial);
        sb.append("--------------------------------");
        sb.append("\n");
        // The closing timestamp comes from the server reply, not from the device clock.
        sb.append(response.reportDateTimeStamp + " Acme");
        sb.append("\r\n\r\n");
        return sb.toString();
    }

    /**
     * Every failure is logged, but only a connectivity failure shows a dialog, and only while the
     * screen is shown. Any other failure just ends in the "not available" text.
     */
    private void reportFailed(Call<?> call, Throwable t) {
        // The call's text goes into the log as context for the error.
        ErrorLogger.error(t, call.toString());
        if (t instanceof NoConnectivityException && getActivity() != null) {
            ((AirtimeActivity) getActivity()).showIconDialog(R.drawable.ic_dialog_no_connection, t.getMessage());
        }
    }

    /**
     * When getActivity() is null nothing changes, including reportText. Null or empty text shows the "not
     * available" string instead.
     */
    private void showReportText(String text) {
        // Once the screen is gone, the view, the print button and the progress indicator are left
        // alone.
        if (getActivity() != null) {
            ((AirtimeActivity) getActivity()).dismissProgress();
            reportText = text;
            if (TextUtils.isEmpty(reportText)) {
                detailView.setText(getString(R.string.report_not_available));
                printButton.hide();
            } else {
                detailView.setText(reportText);
                printButton.show();
            }
        }
    }
}
