package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import airtime.model.Promo;
import app.airtime.core.RealmHelper;

/**
 * Keeps the stored promo in step with PromoService: the enable broadcast stores the promo it
 * carries, the disable broadcast removes the stored one, so the receipts print no promo.
 */
public class PromoReceiver extends BroadcastReceiver {

    public static IntentFilter intentFilter() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("gr.sysatix.airtime.service.promo.enable");
        filter.addAction("gr.sysatix.airtime.service.promo.disable");
        return filter;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("gr.sysatix.airtime.service.promo.enable".equals(intent.getAction())) {
            RealmHelper.savePromo(new Promo(intent.getStringExtra("promo.id"), intent.getStringExtra("promo.image")));
        } else {
            RealmHelper.clearPromos();
        }
    }
}
