package app.topup;

import android.os.Bundle;

import gr.sysatix.airtime.R;
import gr.sysatix.airtime.net.models.products.Product;

/**
 * Payment-code dialog for Cash2Code codes: checks a code with the server for this class's merchant id
 * and keeps the validation response, whose merchant info the receipt prints.
 */
public class OktoCashTopupFragment extends CashToCodeOktoFragment {

    public static OktoCashTopupFragment newInstance(Product product) {
        OktoCashTopupFragment fragment = new OktoCashTopupFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PRODUCT", product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLogoResId() {
        return R.drawable.okto_cash_logo;
    }

    @Override
    protected String getMerchantId() {
        return "YOUR_OKTO_CASH_MERCHANT_ID";
    }
}
