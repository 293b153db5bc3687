/*
 * Billing form that collects a payment code split over two fields, an amount, the payer's phone
 * and name, and a date, and turns them into an ExtraInfo. The date field opens a date picker on
 * focus, and onDateSet fills in both the text and the epoch seconds kept in dateSeconds. The scan
 * button launches ScannerActivity through the print fragment, and a scanned code comes back
 * through onActivityResult into the first payment code field. Call validate before getBillingInfo,
 * because getBillingInfo parses the amount with no guard.
 */
package gr.sysatix.airtime.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.ScannerActivity;
import gr.sysatix.airtime.models.ExtraInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class PatraBillingFormView extends BillingForm implements DatePickerDialog.OnDateSetListener {

    private TextInputLayout paymentCodeLayout;
    private TextInputLayout paymentCode2Layout;
    private TextInputLayout amountLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout nameLayout;
    private TextInputLayout dateLayout;

    /**
     * Shared by all instances and used only to render the picked date; the pattern pads day and
     * month to two digits.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    /**
     * Epoch seconds of the picked date. It stays -1 until onDateSet runs and is passed to
     * ExtraInfo as it is.
     */
    private long dateSeconds = -1;

    public PatraBillingFormView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_product_billing_formpatra, this);

        paymentCodeLayout = (TextInputLayout) findViewById(R.id.payment_code);
        paymentCode2Layout = (TextInputLayout) findViewById(R.id.payment_code2);
        amountLayout = (TextInputLayout) findViewById(R.id.amount);
        phoneLayout = (TextInputLayout) findViewById(R.id.phone);
        nameLayout = (TextInputLayout) findViewById(R.id.name);
        dateLayout = (TextInputLayout) findViewById(R.id.date);


        // The picker opens on today's date. It is built once here and reused on every focus event.
        final Calendar calendar = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                PatraBillingFormView.this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
        datePickerDialog.dismissOnPause(true);

        dateLayout.getEditText().setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The picker opens only when the field gains focus, so tapping a field that
                    // already has focus does not reopen it.
                    datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
                }
            }
        });


        findViewById(R.id.scan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1337 is the value onActivityResult checks for. The result is
                // delivered to the fragment tagged "TAG_PRINT_FRAGMENT", not to this view.
                getActivity().getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT").startActivityForResult(new Intent(getActivity(), ScannerActivity.class), 1337);
            }
        });

    }

    @Override
    public boolean validate() {
        boolean isOk = true;

        // Old errors are cleared first, so a field fixed since the last call loses its message.
        // Every check then runs with no early return, so all bad fields are flagged at once. The
        // second payment code field is neither checked nor cleared.
        paymentCodeLayout.setError(null);
        amountLayout.setError(null);
        phoneLayout.setError(null);
        nameLayout.setError(null);
        dateLayout.setError(null);

        if (TextUtils.isEmpty(paymentCodeLayout.getEditText().getText())) {
            paymentCodeLayout.setError(getContext().getString(R.string.error_barcode_missing));
            isOk = false;
        }

        // The parsed value is discarded; only whether parsing succeeds matters. Double.parseDouble
        // accepts "1.5" but rejects "1,5" and an empty field.
        try {
            double amount = Double.parseDouble(amountLayout.getEditText().getText().toString());
        } catch (Exception e) {
            amountLayout.setError(getContext().getString(R.string.error_amount_missing_or_invalid));
            isOk = false;
        }

        // matches() needs the whole text to fit the phone pattern, so digits followed by letters
        // fail.
        if (!Patterns.PHONE.matcher(phoneLayout.getEditText().getText()).matches()) {
            phoneLayout.setError(getContext().getString(R.string.error_phone_missing_or_invalid));
            isOk = false;
        }

        if (TextUtils.isEmpty(nameLayout.getEditText().getText())) {
            nameLayout.setError(getContext().getString(R.string.error_name_missing));
            isOk = false;
        }

        if (TextUtils.isEmpty(dateLayout.getEditText().getText())) {
            dateLayout.setError(getContext().getString(R.string.error_date_missing));
            isOk = false;
        }


        return isOk;
    }

    @Override
    public String buildPreviewText(String operation, String company) {
        // The preview joins the two payment code parts with a space, but getBillingInfo joins them
        // with no separator. "12" and "34" show as "12 34" here and are sent as "1234".
        return getResources().getString(R.string.preview_billing, operation, paymentCodeLayout.getEditText().getText() + " " +paymentCode2Layout.getEditText().getText(), amountLayout.getEditText().getText(), company);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result for the scan request code is used. A blank or missing scan
        // result leaves the current payment code unchanged.
        if (resultCode == Activity.RESULT_OK && requestCode == 1337) {
            if (data != null && data.hasExtra("EXTRA_SCAN_RESULT") && !TextUtils.isEmpty(data.getExtras().getString("EXTRA_SCAN_RESULT"))) {
                paymentCodeLayout.getEditText().setText(data.getExtras().getString("EXTRA_SCAN_RESULT"));
            }
        }
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        Calendar calendar = Calendar.getInstance();
        // Calendar.getInstance carries the current time of day, and set changes only the date, so
        // dateSeconds includes the current hour and minute. monthOfYear is zero-based, which is
        // what Calendar.set expects.
        calendar.set(year, monthOfYear, dayOfMonth);

        // Integer division drops the milliseconds: 1,700,000,000,999 ms becomes 1,700,000,000 s.
        dateSeconds = calendar.getTime().getTime() / 1000;
        dateLayout.setError(null);
        dateLayout.getEditText().setText(dateFormat.format(calendar.getTime()));
    }

    @Override
    public ExtraInfo getBillingInfo() {
        ExtraInfo extraInfo;

        // parseDouble throws on any amount that validate would reject. The first argument is
        // always false and the last two are fixed "-" values.
        extraInfo = new ExtraInfo(
                false,
                paymentCodeLayout.getEditText().getText().toString() + paymentCode2Layout.getEditText().getText().toString(),
                Double.parseDouble(amountLayout.getEditText().getText().toString()),
                dateLayout.getEditText().getText().toString(),
                dateSeconds,
                nameLayout.getEditText().getText().toString(),
                phoneLayout.getEditText().getText().toString(),
                "-",
                "-");
        return extraInfo;
    }

}
