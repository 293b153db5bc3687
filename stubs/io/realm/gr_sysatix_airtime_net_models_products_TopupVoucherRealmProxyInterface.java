// Stand-in for Realm's generated proxy interface of gr.sysatix.airtime.net.models.products.TopupVoucher,
// with the accessors the model overrides.
package io.realm;

/**
 * Only getters here: Realm's generated interface also declares a realmSet$ method for each field.
 */
public interface gr_sysatix_airtime_net_models_products_TopupVoucherRealmProxyInterface {
    String realmGet$auth();

    String realmGet$refcode();

    String realmGet$extraInfo1();

    String realmGet$extraInfo2();

    String realmGet$extraInfo3();

    String realmGet$trefcode();

    String realmGet$merchantId();

    String realmGet$cashierId();

    String realmGet$date();

    String realmGet$time();

    String realmGet$serialNo();

    String realmGet$requestType();

    double realmGet$runningDaySales();

    double realmGet$runningWeekSales();

    double realmGet$runningPayments();

    double realmGet$runningCredit();

    String realmGet$reqNo();

    String realmGet$amount();

    String realmGet$fee();

    String realmGet$totalAmount();

    Integer realmGet$transactionId();

    String realmGet$expireDate();

    double realmGet$lastPayable();

    double realmGet$weekLimitBalance();

    double realmGet$weekLimit();

    double realmGet$dayLimitBalance();

    double realmGet$dayLimit();

    String realmGet$reservation();

    String realmGet$event();

    String realmGet$eventdate();

    String realmGet$venue();

    String realmGet$productDescr();

    String realmGet$numoftickets();

    String realmGet$pin();

    double realmGet$price();
}
