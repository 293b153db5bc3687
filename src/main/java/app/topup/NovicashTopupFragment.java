package app.topup;

import android.os.Bundle;

import gr.sysatix.airtime.R;
import gr.sysatix.airtime.net.models.products.Product;

/**
 * Payment-code dialog for NoviCash codes: checks a code with the server for this class's merchant id
 * and keeps the validation response, whose merchant info the receipt prints.
 */
public class NovicashTopupFragment extends CashToCodeOktoFragment {

    public static NovicashTopupFragment newInstance(Product product) {
        NovicashTopupFragment fragment = new NovicashTopupFragment();
        Bundle args = new Bundle();
        args.putParcelable("ARG_PRODUCT", product);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLogoResId() {
        return R.drawable.novicash_logo;
    }

    @Override
    protected String getMerchantId() {
        return "YOUR_NOVICASH_MERCHANT_ID";
    }
}
