/*
 * Base thread that renders one receipt into a bitmap and sends it to the payment controller's
 * printer. run creates a 420-wide PrintBuilder in the regular font and calls the subclass hooks in
 * a fixed order: title, items, details, extras, then an optional promo image. It then converts the
 * builder to a bitmap. The print result arrives through a PrintListener. Code 0 leads to
 * onSuccess, which clears reversal records and posts events with an optional SecondReceipt. Any
 * other code leads to onFailure. Helper methods give subclasses shared headers, labeled lines and
 * font switching, and read station data from the app-wide preferences.
 */
package app.receipt2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.util.Base64;

import app.airtime.core.RealmHelper;
import org.greenrobot.eventbus.EventBus;
import images.ReceiptImages;
import logging.ErrorLogger;
import app.printer.BitmapUtils;
import app.printing.PrintBuilder;
import printerevents.PrintJobFinishedEvent;
import app.printstatus.PrintFailedEvent;
import app.printstatus.PrintStartedEvent;
import app.printstatus.PrintSucceededEvent;
import app.text.LineWrapper;
import airtime.model.Promo;
import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;
import payment.PaymentControllerClient;
import payment.PrintListener;
import payment.model.PrintResponse;

/**
 * print thread, for both products and cards
 */

public abstract class ProductPrintThread extends Thread {

	/**
	 * Used only by the font setters, which pass it to setFont to load the font files.
	 */
	private final Context context;
	protected Product product;
	/**
	 * Decoded once in the constructor. It stays null when the product has no logo or the bytes do
	 * not decode to an image.
	 */
	protected Bitmap logo;
	/**
	 * When true, no promo image is printed and onSuccess sends a null SecondReceipt.
	 */
	protected boolean suppressPromo;
	
	public ProductPrintThread (Context context, Product product, boolean suppressPromo) {
		this.context = context;
		this.product = product;
		this.suppressPromo = suppressPromo;

		// Base64.decode throws IllegalArgumentException on malformed input, which aborts
		// construction. BitmapFactory.decodeByteArray returns null for undecodable bytes, which
		// leaves logo null.
		if (this.product.realmGet$logo() != null) {
			byte[] decodedString = Base64.decode(this.product.realmGet$logo(), Base64.DEFAULT);
			this.logo = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);
		}
	}
	
	/**
	 * Prints the stored promo image centred on the receipt. Any exception, including a null bitmap
	 * from a failed decode, is logged and the receipt prints without the promo.
	 */
	private void printPromo(PrintBuilder builder) {
		try {
            Promo tmpPromo = RealmHelper.getPromo();

            if (tmpPromo != null) {
                byte[] decodedString = Base64.decode(tmpPromo.getImageBase64(), Base64.DEFAULT);
                Bitmap decodedBitmap = BitmapFactory.decodeByteArray(decodedString, 0, decodedString.length);

                int width = decodedBitmap.getWidth();
                int height = decodedBitmap.getHeight();
                int newWidth = 420;
                float aspectRatio = (float) (newWidth / width);
                int newHeight = (int)((float)height * aspectRatio);

                // Alignment returns to left after the image so content added later is not centred.
                builder.setAlign(Paint.Align.CENTER)
                      .addImage(scaleBitmap(decodedBitmap, newWidth, newHeight))
                      .setAlign(Paint.Align.LEFT);
            }
		} catch(Exception ex) {
			ErrorLogger.error(ex, "Failed to retrieve promo");
		}
	}

    // prints header for card items, i.e. gift cards
    protected void printCardHeader(PrintBuilder builder, String title) {
        // If either otro flag is 1, the otro header image is used; otherwise the default header
        // is. The same flag test picks the id label in printTransactionDetails.
        if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1 || Airtime.getInstance().preferences.getStationData().otroEnabled == 1) {
            builder.setAlign(Paint.Align.CENTER).addImage(ReceiptImages.otroHeader);
        } else {
            builder.setAlign(Paint.Align.CENTER).addImage(ReceiptImages.defaultHeader);
        }
        builder.addSpace(20);
        builder.addLine();
        builder.setAlign(Paint.Align.LEFT);
        builder.addText(title, Boolean.TRUE);
        builder.addLine();
        builder.addText(Airtime.getInstance().preferences.getStationData().stationName, Boolean.TRUE);
        builder.addText(Airtime.getInstance().preferences.getStationData().storeAddress, Boolean.TRUE);
        builder.addText("ΤΗΛ. " + Airtime.getInstance().preferences.getStationData().cphone, Boolean.TRUE);
        // When present, the product's own logo follows the station details under the header.
        if (this.logo != null) {
            builder.setAlign(Paint.Align.CENTER).addImage(this.logo);
        }
        builder.setAlign(Paint.Align.LEFT);
    }

    // uses smaller AIRTIME image
    protected final void printCompactHeader(PrintBuilder builder, String title) {
        // print station header
        builder.setAlign(Paint.Align.CENTER)
            .addImage(scaleBitmap(ReceiptImages.defaultHeader, 300, 300))
            .setAlign(Paint.Align.LEFT);
        // Unlike printStoreHeader, this omits the store address and the product logo, and uses the
        // header image scaled to 300 pixels wide.
        builder.addText(title, true);
        builder.addLine();
        builder.addText(Airtime.getInstance().preferences.getStationData().stationName, true);
        builder.addText("ΤΗΛ. " + Airtime.getInstance().preferences.getStationData().cphone, true);
        builder.addSpace(20);
        builder.newLine();
    }

    /**
     * Prints date, time and id as label and value pairs, and the id label depends on the otro
     * flags. transactionId must be non-null because toString is called on it.
     */
    protected void printTransactionDetails(PrintBuilder builder, String date, String time, Integer transactionId) {
        printLabeledLine(builder,"ΗΜΕΡΟΜΗΝΙΑ:", date);
        printLabeledLine(builder,"ΩΡΑ:", time);
        if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1 || Airtime.getInstance().preferences.getStationData().otroEnabled == 1) {
            printLabeledLine(builder,"ΜΟΝ.ΑΡ.ΣΥΝΑΛΛΑΓΗΣ:", transactionId.toString());
        } else {
            printLabeledLine(builder,"ΑΡ.ΕΓΚΡΙΣΗΣ:", transactionId.toString());
        }
    }

    // prints station info, i.e. name, location
    protected void printStoreHeader(PrintBuilder builder, String title) {
        // Always uses the default header image, whereas printCardHeader switches to the otro image
        // when the otro flags are set.
        builder.setAlign(Paint.Align.CENTER).addImage(ReceiptImages.defaultHeader);
        builder.addSpace(20);
        builder.addLine();
        builder.setAlign(Paint.Align.LEFT);
        builder.addText(title, Boolean.TRUE);
        builder.addLine();
        builder.addText(Airtime.getInstance().preferences.getStationData().stationName, Boolean.TRUE);
        builder.addText(Airtime.getInstance().preferences.getStationData().storeAddress, Boolean.TRUE);
        builder.addText("ΤΗΛ. " + Airtime.getInstance().preferences.getStationData().cphone, Boolean.TRUE);
        if (this.logo != null) {
            builder.setAlign(Paint.Align.CENTER).addImage(this.logo);
        }
        builder.setAlign(Paint.Align.LEFT);
    }

    // -------------------------------------------------------------------- print core and helper methods

    /**
     * prints all items, related to the specific transaction
     */
    abstract void printItems(PrintBuilder builder);

    /**
     * prints transaction details, such as date, time, authorization number etc
     */
    abstract void printDetails(PrintBuilder builder);

    /**
     * prints title and other info, i.e. station info
     */
    abstract void printTitle(PrintBuilder builder);

    /**
     * prints any extra info after the transaction details
     */
    abstract void printExtras(PrintBuilder builder);

    /**
     * The label is added left-aligned with FALSE and the value right-aligned with TRUE. The
     * builder is left right-aligned afterwards, so callers that add text next must set the
     * alignment themselves.
     */
    protected void printLabeledLine(PrintBuilder builder, String name, String value) {
        builder.setAlign(Paint.Align.LEFT);
        builder.addText(name, Boolean.FALSE);
        builder.setAlign(Paint.Align.RIGHT);
        builder.addText(value, Boolean.TRUE);
    }
	
	/**
	 * Splits on CRLF, wraps each line to 32 columns with LineWrapper, and rejoins with CRLF. The
	 * result therefore always ends in CRLF; "a\r\nb" becomes the wrapped "a" and "b", each
	 * followed by CRLF. The -1 limit keeps empty lines.
	 */
	protected String wrapText(String text) {
		String wrappedText = "";
		for(String line : text.split("\r\n", -1)) {
			if(line.contains("[b]")) {
				wrappedText += LineWrapper.wrap(line, 32) + "\r\n";
			}
			else {
				wrappedText += LineWrapper.wrap(line, 32) + "\r\n";
			}
		}
		return wrappedText;
	}

    // scales bitmap to fit desired width
    protected Bitmap scaleBitmap(Bitmap b, int newWidth, int newHeight) {
        // Delegates to BitmapUtils.scaleToWidth with newWidth.
        return BitmapUtils.scaleToWidth(b, newWidth);
    }

    /**
     * Logs the code and message, then posts a failure event and a PrintJobFinishedEvent(0, -2).
     * Reversal records are left untouched.
     */
    protected void onFailure(int code, String message) {
        ErrorLogger.error("ProductPrintThread.onFailure(%d, %s)", code, message);
        EventBus.getDefault().post(new PrintFailedEvent());
        EventBus.getDefault().post(new PrintJobFinishedEvent(0, -2));
    }

    protected void onSuccess() {
        EventBus.getDefault().post(new PrintSucceededEvent());
        // clearReversalRecords runs only after the printer reports success.
        RealmHelper.clearReversalRecords();
        // buildSecondReceipt is called only when suppressPromo is false, and subclasses may still
        // return null from it.
        EventBus.getDefault().post(new PrintJobFinishedEvent(0, 0, suppressPromo ? null : buildSecondReceipt()) );
    }

    abstract SecondReceipt buildSecondReceipt();

    /**
     * 42pt bold for highlighted values, against 28pt in setRegularFont. This also centres the
     * text.
     */
    protected final void setLargeBoldFont(final PrintBuilder builder) {
        builder.setAlign(Paint.Align.CENTER);
        builder.setTextSize(42.0F);
        builder.setFont(context, "fonts/OpenSans_SemiCondensed-Bold.ttf");
    }

    protected final void setRegularFont(final PrintBuilder builder) {
        builder.setAlign(Paint.Align.LEFT);
        builder.setTextSize(28.0F);
        builder.setFont(context,"fonts/OpenSans_SemiCondensed-Regular.ttf");
    }

    /**
     * Overridable, so a subclass can change whether the promo image prints. onSuccess reads
     * suppressPromo directly, so an override here does not affect it.
     */
    protected boolean shouldPrintPromo() {
        return !suppressPromo;
    }

	public void run () {
        // The 420-pixel builder width matches the width used for the promo image in printPromo.
        final PrintBuilder builder = new PrintBuilder(420);
        builder.setMargins(20,0);
        builder.setTextSize(28.0F);
        // Sets left alignment and the regular font before any hook runs, because some hooks, such
        // as NoviCash's printTitle, add content without setting a font.
        setRegularFont(builder);
        printTitle(builder);
        // A newLine after each hook separates the receipt sections.
        builder.newLine();
        printItems(builder);
        builder.newLine();
        printDetails(builder);
        builder.newLine();
        printExtras(builder);
        builder.addSpace(20);
        builder.newLine();
        if (shouldPrintPromo()) {
            printPromo(builder);
        }
        // Trailing space and blank lines follow the last content on the receipt.
        builder.addSpace(80);
        builder.newLine();
        builder.newLine();
        // PrintStartedEvent is posted before the bitmap is rendered and sent.
        EventBus.getDefault().post(new PrintStartedEvent());

        final PaymentControllerClient paymentClient = PaymentControllerClient.Companion.getInstance();

        // Renders everything added to the builder into one bitmap; nothing added after this point
        // is printed.
        final Bitmap resizedBitmap = builder.toBitmap();

        // The listener may fire after run() has returned, so the outcome is handled only through
        // onSuccess or onFailure.
        paymentClient.printBitmap(resizedBitmap, 200, "receipt", true,
                new PrintListener() {
                    @Override
                    public void onPrintResult(PrintResponse printResponse) {
                        // Integer.parseInt throws NumberFormatException if the result code is not
                        // numeric, and then neither handler runs.
                        final int resultCode = Integer.parseInt(printResponse.getResultCode());

                        if (resultCode == 0) {
                            onSuccess();
                        } else {
                            onFailure(resultCode, printResponse.getMessage());
                        }
                    }
                });
	}
}
