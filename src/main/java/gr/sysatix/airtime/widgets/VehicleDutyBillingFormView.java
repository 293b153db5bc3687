/*
 * Billing form for a vehicle duty payment with a payment code, an amount, the payer's phone and
 * name, and an optional separate customer name and phone. It has no date picker and no scan
 * button. A checkbox hides the customer fields when the payer is also the customer, and
 * buildPreviewText and getBillingInfo then reuse the payer's values. validate enforces a fixed
 * payment code length, and it must pass before getBillingInfo, which parses the amount unguarded.
 */
package gr.sysatix.airtime.widgets;

import android.content.Context;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.android.material.textfield.TextInputLayout;

import gr.sysatix.airtime.R;
import gr.sysatix.airtime.models.ExtraInfo;

public class VehicleDutyBillingFormView extends BillingForm {

    private TextInputLayout paymentCodeLayout;
    private TextInputLayout amountLayout;
    private TextInputLayout phoneLayout;
    private TextInputLayout nameLayout;
    private TextInputLayout phoneCustomerLayout;
    private TextInputLayout nameCustomerLayout;
    /**
     * When checked, the customer fields are hidden and the payer's name and phone are used in
     * their place.
     */
    private CheckBox sameAsCustomerCheckBox;


    public VehicleDutyBillingFormView(Context context) {
        super(context);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_vehicle_exercise_duty_billing_form, this);

        paymentCodeLayout = (TextInputLayout) findViewById(R.id.payment_code);
        amountLayout = (TextInputLayout) findViewById(R.id.amount);
        phoneLayout = (TextInputLayout) findViewById(R.id.phone);
        nameLayout = (TextInputLayout) findViewById(R.id.name);
        phoneCustomerLayout = (TextInputLayout) findViewById(R.id.phone_customer);
        nameCustomerLayout = (TextInputLayout) findViewById(R.id.name_customer);
        sameAsCustomerCheckBox = (CheckBox) findViewById(R.id.checkbox);


        // INVISIBLE keeps the hidden fields' space in the layout. Calling setChecked with the
        // state just received changes nothing and triggers no further callback.
        sameAsCustomerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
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
        });
    }

    @Override
    public boolean validate() {
        boolean isOk = true;

        // Old errors are cleared first, and every check runs without returning early. The customer
        // fields are never checked.
        paymentCodeLayout.setError(null);
        amountLayout.setError(null);
        phoneLayout.setError(null);
        nameLayout.setError(null);

        if (TextUtils.isEmpty(paymentCodeLayout.getEditText().getText())) {
            paymentCodeLayout.setError(getContext().getString(R.string.error_barcode_missing));
            isOk = false;
        }

        // The code must be exactly 25 characters long. For an empty field this check also fails,
        // and its message replaces the one set just above, because setError keeps only the latest.
        if (paymentCodeLayout.getEditText().getText().length() != 25) {
            paymentCodeLayout.setError(getContext().getString(R.string.error_payment_code_20_characters));
            isOk = false;
        }

        try {
            // Only whether parsing succeeds matters. "10.00" passes, while "10,00" or blank text
            // sets the amount error.
            double amount = Double.parseDouble(amountLayout.getEditText().getText().toString());
        } catch (Exception e) {
            amountLayout.setError(getContext().getString(R.string.error_amount_missing_or_invalid));
            isOk = false;
        }

        // The entire phone text must fit Patterns.PHONE.
        if (!Patterns.PHONE.matcher(phoneLayout.getEditText().getText()).matches()) {
            phoneLayout.setError(getContext().getString(R.string.error_phone_missing_or_invalid));
            isOk = false;
        }

        if (TextUtils.isEmpty(nameLayout.getEditText().getText())) {
            nameLayout.setError(getContext().getString(R.string.error_name_missing));
            isOk = false;
        }

        return isOk;
    }

    @Override
    public String buildPreviewText(String operation, String company) {
        // The name and phone in the preview come from the payer when the box is checked, otherwise
        // from the separate customer fields.
        if (sameAsCustomerCheckBox.isChecked()) {
            return getResources().getString(R.string.preview_billing_updated, operation, paymentCodeLayout.getEditText().getText(), amountLayout.getEditText().getText(), company, nameLayout.getEditText().getText().toString(), phoneLayout.getEditText().getText().toString());
        } else {
            return getResources().getString(R.string.preview_billing_updated, operation, paymentCodeLayout.getEditText().getText(), amountLayout.getEditText().getText(), company, nameCustomerLayout.getEditText().getText().toString(), phoneCustomerLayout.getEditText().getText().toString());
        }
    }

    @Override
    public ExtraInfo getBillingInfo() {
        ExtraInfo extraInfo = null;

        // The first argument records the checkbox state. When it is checked, the payer's phone and
        // name are repeated as the last two arguments. Two fixed "-" values are passed in both
        // branches, and parseDouble throws on an amount that validate would reject.
        if (sameAsCustomerCheckBox.isChecked()) {
            extraInfo = new ExtraInfo(
                    sameAsCustomerCheckBox.isChecked(),
                    paymentCodeLayout.getEditText().getText().toString(),
                    Double.parseDouble(amountLayout.getEditText().getText().toString()),
                    nameLayout.getEditText().getText().toString(),
                    phoneLayout.getEditText().getText().toString(),
                    "-",
                    "-",
                    phoneLayout.getEditText().getText().toString(),
                    nameLayout.getEditText().getText().toString());
        } else {
            extraInfo = new ExtraInfo(
                    sameAsCustomerCheckBox.isChecked(),
                    paymentCodeLayout.getEditText().getText().toString(),
                    Double.parseDouble(amountLayout.getEditText().getText().toString()),
                    nameLayout.getEditText().getText().toString(),
                    phoneLayout.getEditText().getText().toString(),
                    "-",
                    "-",
                    phoneCustomerLayout.getEditText().getText().toString(),
                    nameCustomerLayout.getEditText().getText().toString());
        }
        return extraInfo;
    }

}
