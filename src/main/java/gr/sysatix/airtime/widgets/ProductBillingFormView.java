/*
 * Billing form for a product payment: a scanned or typed payment code, an amount, the payer's
 * phone and name, a date, and an optional separate customer name and phone. A checkbox says
 * whether the payer is also the customer. When it is checked, the customer fields are hidden, and
 * the preview and ExtraInfo reuse the payer's values instead. The date picker fills dateSeconds
 * and the date text through onDateSet. A scan started via the print fragment fills the payment
 * code in onActivityResult. Call validate before getBillingInfo, because getBillingInfo parses the
 * amount unguarded.
 */
package gr.sysatix.airtime.widgets;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import androidx.core.content.res.ResourcesCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;

import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.ScannerActivity;
import gr.sysatix.airtime.models.ExtraInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class ProductBillingFormView extends BillingForm implements DatePickerDialog.OnDateSetListener {

    private ImageView scanButton;
    private TextInputLayout paymentCodeLayout;
    private TextInputLayout amountLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout nameLayout;
    private TextInputLayout dateLayout;
    private TextInputLayout phoneCustomerLayout;
    private TextInputLayout nameCustomerLayout;
    /**
     * Checked means the payer's own name and phone also serve as the customer's.
     */
    private CheckBox sameAsCustomerCheckBox;
    /**
     * One shared formatter for all instances, used only to show the picked date as two-digit day
     * and month.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());

    /**
     * Epoch seconds of the picked date; -1 until a date is chosen.
     */
    private long dateSeconds = -1;

    public ProductBillingFormView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_product_billing_form, this);

        scanButton = (ImageView) findViewById(R.id.scan);
        paymentCodeLayout = (TextInputLayout) findViewById(R.id.payment_code);
        amountLayout = (TextInputLayout) findViewById(R.id.amount);
        phoneLayout = (TextInputLayout) findViewById(R.id.phone);
        nameLayout = (TextInputLayout) findViewById(R.id.name);
        dateLayout = (TextInputLayout) findViewById(R.id.date);
        phoneCustomerLayout = (TextInputLayout) findViewById(R.id.phone_customer);
        nameCustomerLayout = (TextInputLayout) findViewById(R.id.name_customer);
        sameAsCustomerCheckBox = (CheckBox) findViewById(R.id.checkbox);


        // Built once with today's date and reused each time the date field gains focus.
        final Calendar calendar = Calendar.getInstance();
        final DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                ProductBillingFormView.this,
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH)
        );

        datePickerDialog.setAccentColor(ResourcesCompat.getColor(getResources(), R.color.colorPrimary, null));
        // The dialog closes when the host pauses.
        datePickerDialog.dismissOnPause(true);

        dateLayout.getEditText().setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    datePickerDialog.show(getActivity().getSupportFragmentManager(), "Datepickerdialog");
                }
            }
        });


        findViewById(R.id.scan).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 1337 must match the check in onActivityResult. Started from the print
                // dialog, so the result returns to it and it passes it on to this view.
                getActivity().getSupportFragmentManager().findFragmentByTag("TAG_PRINT_FRAGMENT").startActivityForResult(new Intent(getActivity(), ScannerActivity.class), 1337);
            }
        });

        // Visibility changes only when the box is toggled. The starting visibility of the customer
        // fields comes from the layout.
        sameAsCustomerCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> updateCustomerFields(buttonView, isChecked));
    }


    /**
     * INVISIBLE keeps the hidden fields' space, so the form does not shift when the box is
     * toggled. CompoundButton.setChecked with the value already set changes nothing and fires no
     * second callback.
     */
    private void updateCustomerFields(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            sameAsCustomerCheckBox.setChecked(true);
            phoneCustomerLayout.setVisibility(INVISIBLE);
            nameCustomerLayout.setVisibility(INVISIBLE);

        } else {
            sameAsCustomerCheckBox.setChecked(false);
            phoneCustomerLayout.setVisibility(VISIBLE);
            nameCustomerLayout.setVisibility(VISIBLE);
        }

    }


    @Override
    public boolean validate() {
        boolean isOk = true;

        // Old errors are cleared before any checks run, and no check returns early, so every
        // failing field shows its message together. The customer name and phone are not checked,
        // so they can still be empty when getBillingInfo reads them.
        paymentCodeLayout.setError(null);
        amountLayout.setError(null);
        phoneLayout.setError(null);
        nameLayout.setError(null);
        dateLayout.setError(null);

        if (TextUtils.isEmpty(paymentCodeLayout.getEditText().getText())) {
            paymentCodeLayout.setError(getContext().getString(R.string.error_barcode_missing));
            isOk = false;
        }

        try {
            // Only success or failure of parsing matters. A dot decimal like "2.50" passes; "2,50"
            // or blank text sets the amount error.
            double amount = Double.parseDouble(amountLayout.getEditText().getText().toString());
        } catch (Exception e) {
            amountLayout.setError(getContext().getString(R.string.error_amount_missing_or_invalid));
            isOk = false;
        }

        // The phone must match Patterns.PHONE over its entire text, not just a prefix.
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


        // The preview names whoever counts as the customer: the payer when the box is checked,
        // otherwise the separate customer fields. Both branches use the same format string.
        if (sameAsCustomerCheckBox.isChecked()) {
            return getResources().getString(R.string.preview_billing_updated, operation, paymentCodeLayout.getEditText().getText(), amountLayout.getEditText().getText(), company, nameLayout.getEditText().getText().toString(), phoneLayout.getEditText().getText().toString());
        } else {
            return getResources().getString(R.string.preview_billing_updated, operation, paymentCodeLayout.getEditText().getText(), amountLayout.getEditText().getText(), company, nameCustomerLayout.getEditText().getText(), phoneCustomerLayout.getEditText().getText());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A scan result is applied only when it is successful, carries request code 1337 and is
        // non-empty; otherwise the typed code stays.
        if (resultCode == Activity.RESULT_OK && requestCode == 1337) {
            if (data != null && data.hasExtra("EXTRA_SCAN_RESULT") && !TextUtils.isEmpty(data.getExtras().getString("EXTRA_SCAN_RESULT"))) {
                paymentCodeLayout.getEditText().setText(data.getExtras().getString("EXTRA_SCAN_RESULT"));
            }
        }
    }


    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        // set changes only year, month and day, so the current time of day stays in dateSeconds.
        // monthOfYear is zero-based, as Calendar uses.
        Calendar calendar = Calendar.getInstance();
        calendar.set(year, monthOfYear, dayOfMonth);

        // Milliseconds are truncated by integer division, so 5,999 ms becomes 5 s.
        dateSeconds = calendar.getTime().getTime() / 1000;
        dateLayout.setError(null);
        dateLayout.getEditText().setText(dateFormat.format(calendar.getTime()));
    }

    @Override
    public ExtraInfo getBillingInfo() {
        ExtraInfo extraInfo = null;

        // The first argument records the checkbox state. When it is checked, the payer's name and
        // phone are passed again as the last two arguments. In both branches, parseDouble throws
        // unless the amount would pass validate.
        if (sameAsCustomerCheckBox.isChecked()) {
            extraInfo = new ExtraInfo(
                    sameAsCustomerCheckBox.isChecked(),
                    paymentCodeLayout.getEditText().getText().toString(),
                    Double.parseDouble(amountLayout.getEditText().getText().toString()),
                    dateLayout.getEditText().getText().toString(),
                    dateSeconds,
                    nameLayout.getEditText().getText().toString(),
                    phoneLayout.getEditText().getText().toString(),
                    nameLayout.getEditText().getText().toString(),
                    phoneLayout.getEditText().getText().toString());
        } else {
            extraInfo = new ExtraInfo(
                    sameAsCustomerCheckBox.isChecked(),
                    paymentCodeLayout.getEditText().getText().toString(),
                    Double.parseDouble(amountLayout.getEditText().getText().toString()),
                    dateLayout.getEditText().getText().toString(),
                    dateSeconds,
                    nameLayout.getEditText().getText().toString(),
                    phoneLayout.getEditText().getText().toString(),
                    nameCustomerLayout.getEditText().getText().toString(),
                    phoneCustomerLayout.getEditText().getText().toString());
        }
        return extraInfo;
    }

}
