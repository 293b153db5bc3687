package printerevents;

import gr.sysatix.airtime.R;

/**
 * Printer status as reported by a status check or a connect attempt. Codes: 0 ok, -1 cover open,
 * -2 out of paper, -3 printer error, -4 any other failure.
 */
public class Notice {

    public final int code;

    public Notice(int code) {
        this.code = code;
    }

    public boolean isSuccess() {
        return code == 0;
    }

    public String getDescription() {
        switch (code) {
            case 0:
                return "OK";
            case -1:
                return "Cover open";
            case -2:
                return "Out of paper";
            case -3:
                return "Printer error";
            default:
                return "Printer not available (" + code + ")";
        }
    }

    public int getMessageResId() {
        switch (code) {
            case 0:
                return R.string.printer_status_ok;
            case -1:
                return R.string.printer_status_cover_open;
            case -2:
                return R.string.printer_status_out_of_paper;
            case -3:
                return R.string.printer_status_error;
            default:
                return R.string.printer_status_not_available;
        }
    }
}
