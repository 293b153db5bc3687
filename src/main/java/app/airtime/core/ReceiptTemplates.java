/*
 * Builds the printed receipt text for voucher, betting, wallet, parking and booking transactions.
 * The two paysafecard fields are fixed templates, and buildCashToCodeReceipt also writes tokens
 * such as %EXTRA1 and %PIN_NUMBER. Nothing here replaces these tokens, so they reach the caller as
 * literal text. The other methods insert their values directly, mostly from the fields of a
 * network response object. Each method starts its own StringBuilder and shares no state with the
 * others, and the methods mix "\r\n" and "\n" line breaks.
 */
package app.airtime.core;

import android.text.TextUtils;

import gr.sysatix.airtime.net.models.OktoWalletResponse;
import gr.sysatix.airtime.net.models.ParkAgrinioPinResponse;
import gr.sysatix.airtime.net.models.ParkAgrinioResponse;
import gr.sysatix.airtime.net.models.ParkChaniaResponse;
import gr.sysatix.airtime.net.models.ParkNaupaktosResponse;

public class ReceiptTemplates {
    /**
     * This template is public, static and not final, so any code can reassign it. It differs from
     * the cash template only in the word that names the transaction type, and it carries %EXTRA1
     * on the amount line, %BATCH_NUMBER for the serial number and %EXTRA2 between the status
     * lines.
     */
    public static String paysafecardDirectTemplate = "Amount:        %EXTRA1\r\nSerial number: %BATCH_NUMBER\r\n\r\nΗ συναλλαγή Paysafecard direct\r\n\r\nΉΤΑΝ ΕΠΙΤΥΧΗΣ,\r\n\r\nη πληρωμή σας με barcode / Paysafecard direct transaction successful, your payment with barcode\r\n\r\n%EXTRA2\r\n\r\nEκτελέστηκε επιτυχώς / Was executed successfully\r\n\r\nHelp\r\n-------------------------------\r\nwww.paysafecard.com/help\r\n\r\nPaysafecard is a payment method issued and managed by Prepaid Services Company Ltd.\r\n\r\nSee www.paysafecard.com for the applicable general terms and conditions.\r\n\r\nEnjoy your online entertainment!";
    public static String paysafecardCashTemplate = "Amount:        %EXTRA1\r\nSerial number: %BATCH_NUMBER\r\n\r\nΗ συναλλαγή Paysafecard cash\r\n\r\nΉΤΑΝ ΕΠΙΤΥΧΗΣ,\r\n\r\nη πληρωμή σας με barcode / Paysafecard direct transaction successful, your payment with barcode\r\n\r\n%EXTRA2\r\n\r\nEκτελέστηκε επιτυχώς / Was executed successfully\r\n\r\nHelp\r\n-------------------------------\r\nwww.paysafecard.com/help\r\n\r\nPaysafecard is a payment method issued and managed by Prepaid Services Company Ltd.\r\n\r\nSee www.paysafecard.com for the applicable general terms and conditions.\r\n\r\nEnjoy your online entertainment!";

    public static String buildBetssonReceipt(double purchaseAmount, String batchNumber, String expireDate) {
        StringBuilder receipt = new StringBuilder();
        // purchaseAmount is joined as a raw double, so 20 prints as "20.0" and not in the euro
        // style that ReceiptFormat produces.
        receipt.append("\r\n" + "\r\n" + "Ποσό: " + "     " + purchaseAmount);
        receipt.append("\r\n" + "\r\n" + "Το ποσό έχει πιστωθεί " + "\r\n" + "στον BETSSON λογαριασμό σου.");
        receipt.append("\r\n" + "\r\n" + "Ευχαριστούμε που χρησιμοποίησες " + "\r\n" + "BETSSON.CASH!");
        receipt.append("\r\n" + "\r\n" + "Υποστήριξη πελατών:" + "\r\n" + "support@betsson.gr" + "\r\n" + "Πληροφορίες: https://www.betsson.gr" + "\r\n" + "\r\n");
        return receipt.toString();
    }

    public static String buildCashToCodeReceipt(String expireDate, String voucherCode, String pin) {
        StringBuilder receipt = new StringBuilder();
        // The text opens with "[center]" here and closes with "[/center]" in the last append, so
        // the whole receipt sits inside one pair of markers.
        receipt.append("[center]" + "ΑΠΟΔΕΙΚΤΙΚΟ ΕΙΣΠΡΑΞΗΣ");
        receipt.append("\r\n\r\n" + "Κωδικός Πληρωμής / Paycode:" + "\r\n%EXTRA2");
        receipt.append("\r\n\r\n" + "Ποσό / Amount:" + "\r\n%EXTRA1");
        // Each optional section is added only when its argument is neither null nor empty, but
        // only its token is written, never the argument's value. For example, a pin of "1234" adds
        // "Pin:" followed by "%PIN_NUMBER".
        if (!TextUtils.isEmpty(expireDate)) receipt.append("\r\n\r\n" + "%EXPIRE_DATE");
        if (!TextUtils.isEmpty(pin)) receipt.append("\r\n\r\n" + "Pin:" + "\r\n%PIN_NUMBER");
        if (!TextUtils.isEmpty(voucherCode)) receipt.append("\r\n\r\n" + "Vouchercode:" + "\r\n%EXTRA3");
        receipt.append("\r\n\r\n" + "Thank you for using CashtoCode!" + "\r\n" + "You can use your purchased product right after payment." + "\r\n" + "You can find an instruction for redeeming directly on the product or here:" + "\r\n" + "www.cashtocode.com/redemption" + "\r\n\r\n" + "Customer Support:" + "\r\n" + "Phone: +49 305 305 1572" + "\r\n"  +" (Mon – Sun 6h – 22h)" + "\r\n" + "Email: support@cashtocode.com[/center]");
        return receipt.toString();
    }

    public static String buildNoviBetReceipt(double purchaseAmount, String batchNumber, String expireDate) {
        StringBuilder receipt = new StringBuilder();
        // The amount is joined as a raw double in the same way as in the Betsson receipt, so 12.5
        // prints as "12.5".
        receipt.append("\r\n" + "\r\n" + "Ποσό: " + "     " + purchaseAmount);
        receipt.append("\r\n" + "\r\n" + "Το ποσό έχει πιστωθεί " + "\r\n" + "στον NOVIBET λογαριασμό σου.");
        receipt.append("\r\n" + "\r\n" + "Ευχαριστούμε που χρησιμοποίησες " + "\r\n" + "NoviCash!");
        receipt.append("\r\n" + "\r\n" + "Υποστήριξη πελατών:" + "\r\n" + "support@novibet.gr");
        receipt.append("\r\n" + "Πληροφορίες:" + "\r\n" + "https://www.novibet.gr");
        receipt.append("\r\n" + "\r\n");
        return receipt.toString();
    }

    public static String buildOktoWalletReceipt(OktoWalletResponse recharge) {
        StringBuilder receipt = new StringBuilder();
        receipt.append("Payment Code:\n");
        // Fields are read straight from the response, so a null field prints as "null" and a null
        // recharge throws NullPointerException.
        receipt.append(recharge.paymentRequestId + "\n\n");
        receipt.append("Amount " + "\n");
        // amount is joined as it is, followed by a space and the euro sign.
        receipt.append(recharge.amount + " €\n\n");
        receipt.append("Thank you for using Okto.Cash!\n"
                + "You can use your purchased\n" + "product right after payment.\n" + "\n" + "Customer Support:\n" + "Phone: +30 211 103 3800\n" + "(Mon-Sun 6h-22h)\n" + "Email:info@oktopay.eu\n\n" + "Find further information an\n" + "offers on www.oktopay.eu");
        receipt.append("\n" + "\n");
        return receipt.toString();
    }


    public static String buildAgrinioParkingReceipt(ParkAgrinioResponse recharge) {
        StringBuilder receipt = new StringBuilder();
        // The space after each "\n" indents the English half of the two-language label.
        receipt.append("Αριθμός κυκλοφορίας /\n License plate number\n");
        receipt.append(recharge.plate + "\n" + "\n");
        receipt.append("Τομέας/Section\n");
        receipt.append(recharge.position + "\n" + "\n");
        receipt.append("Ώρα ισχύος στάθμευσης /\n Valid parking time\n");
        // The start and end times are printed on consecutive lines with no separator, in whatever
        // form the response holds them.
        receipt.append(recharge.startDt + "\n");
        receipt.append(recharge.stopDt + "\n" + "\n");
        receipt.append("Κόστος / Cost " + "\n");
        receipt.append(recharge.amount + " €\n\n");
        return receipt.toString();
    }

    public static String buildAgrinioPinReceipt(ParkAgrinioPinResponse recharge, String pinCode) {
        StringBuilder receipt = new StringBuilder();
        receipt.append("Εξαψηφιος κωδικός /\n 6 digit pin\n");
        receipt.append(pinCode + "\n" + "\n");
        receipt.append("Κόστος / Cost " + "\n");
        // Only the amount comes from the response; the PIN comes from the separate pinCode
        // argument.
        receipt.append(recharge.amount + " €\n\n");

        return receipt.toString();
    }

    public static String buildCostLine(float amount) {
        StringBuilder receipt = new StringBuilder();
        receipt.append("Κόστος / Cost :\n");
        // The float is joined directly, so 2.5f prints as "2.5", with no euro sign.
        receipt.append(amount + "\n\n");
        return receipt.toString();
    }

    /**
     * Uses the same layout as the Agrinio parking receipt and reads the same field names from a
     * ParkChaniaResponse.
     */
    public static String buildChaniaParkingReceipt(ParkChaniaResponse recharge) {
        StringBuilder receipt = new StringBuilder();
        receipt.append("Αριθμός κυκλοφορίας /\n License plate number\n");
        receipt.append(recharge.plate + "\n" + "\n");
        receipt.append("Τομέας/Section\n");
        receipt.append(recharge.position + "\n" + "\n");
        receipt.append("Ώρα ισχύος στάθμευσης /\n Valid parking time\n");
        receipt.append(recharge.startDt + "\n");
        receipt.append(recharge.stopDt + "\n" + "\n");
        receipt.append("Κόστος / Cost " + "\n");
        receipt.append(recharge.amount + " €\n\n");
        return receipt.toString();
    }

    public static String buildNaupaktosParkingReceipt(ParkNaupaktosResponse recharge) {
        StringBuilder receipt = new StringBuilder();
        receipt.append("Αριθμός κυκλοφορίας /\n License plate number\n");
        receipt.append(recharge.plate + "\n" + "\n");
        receipt.append("Ώρα λήξης/End time\n");
        // Only the end time is shown, taken from end_time, and the cost is read from value rather
        // than amount.
        receipt.append(recharge.end_time + "\n" + "\n");
        receipt.append("Κόστος / Cost " + "\n");
        receipt.append(recharge.value + " €\n\n");
        return receipt.toString();
    }

    public static String buildBookingReceipt(String reservation, double costRaw, String fee, String total) {
        StringBuilder receipt = new StringBuilder();
        receipt.append("[center]Αριθμός Κράτησης\n" + reservation + "\n");
        // costRaw is a double and prints as, for example, "12.0€", while fee and total are strings
        // printed exactly as given.
        receipt.append("[center]Αξία\n" + costRaw + "€" + "\n");
        receipt.append("[center]Προμήθεια\n" + fee +  "€" + "\n");
        receipt.append("[center]Συνολικό Ποσό\n" + total +  "€" + "\n");
        // An extra first line holding "[center]" and a space is put in front of the built text.
        return "[center] \n" + receipt.toString();
    }

    /**
     * The amount is a boxed Double, so a null amount prints as "null" instead of throwing.
     */
    public static String buildStoiximanReceipt(Double purchaseAmount, String batchNumber, String expireDate, String newExpireDate) {
        StringBuilder receipt = new StringBuilder();
        receipt.append("\r\n" + "\r\n" + "Ποσό: " + "     " + purchaseAmount);
        receipt.append("\r\n" + "\r\n" + "Το ποσό έχει πιστωθεί " + "\r\n" + "στον Stoiximan λογαριασμό σου.");
        receipt.append("\r\n" + "\r\n" + "Ευχαριστούμε που χρησιμοποίησες " + "\r\n" + "Stoiximan.Cash!");
        receipt.append("\r\n" + "\r\n" + "Υποστήριξη πελατών:" + "\r\n" + "support@stoiximan.gr");
        receipt.append("\r\n" + "Πληροφορίες: " + "https://www.stoiximan.gr");
        receipt.append("\r\n" + "\r\n");
        return receipt.toString();
    }

    public static String buildOktoCashReceipt(double purchaseAmount, String batchNumber, String expireDate) {
        StringBuilder receipt = new StringBuilder();
        // The amount is joined as a raw double in the same way as in the other betting and wallet
        // receipts.
        receipt.append("\r\n" + "\r\n" + "Ποσό: " + "     " + purchaseAmount);
        receipt.append("\r\n" + "\r\n" + "Το ποσό έχει πιστωθεί " + "\r\n" + "στον ΟΚΤΟ.CASH λογαριασμό σου.");
        receipt.append("\r\n" + "\r\n" + "Ευχαριστούμε που χρησιμοποίησες " + "\r\n" + "ΟΚΤΟ.CASH!");
        receipt.append("\r\n" + "\r\n" + "Υποστήριξη πελατών:" + "\r\n" + "support@oktopayments.com");
        receipt.append("\r\n" + "Πληροφορίες: " + "https://www.oktocash.com");
        receipt.append("\r\n" + "\r\n");
        return receipt.toString();
    }
}
