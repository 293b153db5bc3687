package gr.sysatix.airtime.models;

/**
 * The reports offered by the report list. The ordinal is what travels as "item_id" and indexes
 * R.array.report_options: six airtime reports first, then four bill reports.
 */
public class Report {

    public enum Type {
        DAILY_REPORT,
        DAILY_REPORT_ANALYSIS,
        WEEKLY,
        WEEKLY_CURRENT,
        CLEARANCE_WEEKLY,
        CLEARANCE_CURRENT,
        DAILY_REPORT_BILL,
        DAILY_REPORT_ANALYSIS_BILL,
        CLEARANCE_BILLING,
        CLEARANCE_BILLING_CURRENT
    }
}
