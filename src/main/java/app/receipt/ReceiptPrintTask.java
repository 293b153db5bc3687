/*
 * Base print job for receipts, run on its own thread, that turns subclass sections into a list of
 * ESC/POS byte commands for a PrintContext. run checks shouldPrint and hands PrintContext a
 * callback together with a lambda that builds the receipt. buildReceipt emits printer setup, then
 * header, body, transaction info and extra in that fixed order, then a promo image on first
 * receipts only, then a paper feed. On success, stored promos are cleared and a finished event is
 * posted. A first receipt attaches createSecondReceipt so a copy can follow. Shared helpers encode
 * text in the same charset and read station data from Airtime preferences.
 */
package app.receipt;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.net.models.SecondReceipt;
import gr.sysatix.airtime.net.models.products.Product;

import app.printer.BitmapUtils;
import app.printer.EscPosCommands;
import app.printer.ThermalImageEncoder;
import app.airtime.core.RealmHelper;
import app.airtime.core.ReceiptFormat;
import airtime.model.Promo;
import logging.ErrorLogger;
import app.text.LineWrapper;
import printerevents.PrintJobFinishedEvent;
import org.greenrobot.eventbus.EventBus;
import images.ReceiptImages;
import app.printing.PrintCallback;
import app.printing.PrintContext;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public abstract class ReceiptPrintTask extends Thread {
  /**
   * Windows-1253 is the Greek single-byte encoding. All text, including subclass strings, is
   * encoded with it so the Greek labels become single bytes for the printer.
   */
  protected static Charset charset = Charset.forName("windows-1253");
  protected Product product;
  /**
   * Stays null when the product has no logo or decoding fails. Both header builders check for null
   * before printing it.
   */
  protected Bitmap logo;
  protected boolean secondReceipt;
  private PrintContext printer;

  public ReceiptPrintTask(PrintContext printer, Product product, boolean secondReceipt) {
    this.printer = printer;
    this.product = product;
    this.secondReceipt = secondReceipt;

    // The logo arrives as Base64 text. A decode failure is only logged, so a bad logo drops the
    // image but never stops the receipt.
    if (product.realmGet$logo() != null) {
      try {
        byte[] image = Base64.decode(product.realmGet$logo(), Base64.DEFAULT);
        this.logo = BitmapFactory.decodeByteArray(image, 0, image.length);
      } catch(Exception e) {
        ErrorLogger.error("Error when printing product logo", e);
      }
    }
  }

  /**
   * Returns null when no promo is stored or any step throws, and buildReceipt treats that as no
   * promo.
   */
  private List<byte[]> buildPromoImage() {
    try {
      Promo promo = RealmHelper.getPromo();
      if (promo != null) {
        byte[] promoImage = Base64.decode(promo.getImageBase64(), Base64.DEFAULT);
        Bitmap promoBmp = BitmapFactory.decodeByteArray(promoImage, 0, promoImage.length);

        // scale to a width of 600 keeping the aspect ratio
        int width = promoBmp.getWidth();
        int height = promoBmp.getHeight();
        int newWidth = 600;
        // The height is scaled by the same factor as the width. For example, a 400x250 image gives
        // factor 1.5 and height (int)375.0 = 375, and the cast truncates any fraction.
        float scaleFactor = (float) newWidth / (float) width;
        int newHeight = (int) (height * scaleFactor);
        // The computed height is passed as buildImage's height argument, which it forwards to
        // BitmapUtils.splitIntoStrips.
        return  buildImage(promoBmp, newWidth, newHeight);
      }
    } catch(Exception ex) { ErrorLogger.error(ex, "Failed to retrieve promo");        }
    return null;
  };

  private List buildReceipt() {
    List<byte[]> commands = new ArrayList<>();
    commands.addAll(buildPreamble());

    // A null or empty section is skipped, so subclasses can return null for a part they do not
    // print.
    List<byte[]> header = buildHeader();

    if (header != null && !header.isEmpty())
      commands.addAll(header);

    List<byte[]> body = buildBody();

    if (body != null && !body.isEmpty())
      commands.addAll(buildBody());

    List<byte[]> transaction = buildTransactionInfo();

    if (transaction != null && !transaction.isEmpty())
      commands.addAll(buildTransactionInfo());

    List<byte[]> extra = buildExtra();

    if (extra != null && !extra.isEmpty())
      commands.addAll(buildExtra());

    // Promos print only on the first receipt and only when isPromoEnabled allows them. onSuccess
    // clears stored promos after any successful print.
    if (isPromoEnabled() && !this.secondReceipt) {
      List<byte[]> promoImg = buildPromoImage();
      if (promoImg != null && !promoImg.isEmpty())
        commands.addAll(promoImg);
    }

    // Four trailing line feeds push the last printed line past the tear bar.
    commands.add(EscPosCommands.feedLines(4));

    return commands;
  }

  private void logReceiptKeys() {
    FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
    crashlytics.setCustomKey("PRODUCT", product.realmGet$name());
    crashlytics.setCustomKey("SECOND_RECEIPT", secondReceipt);
  }

  private List<byte[]> buildPreamble() {
    List<byte[]> commands = new ArrayList<>();
    // The printer is reset first, so the code page, margin and width that follow are applied to a
    // clean state.
    commands.add(EscPosCommands.initPrinter());
    commands.add(EscPosCommands.setCodePage(7));
    commands.add(EscPosCommands.setLeftMargin(20, 0));
    commands.add(EscPosCommands.setPrintWidth(145, 1));
    return commands;
  }

  /**
   * Wraps each "\r\n"-separated segment to 33 columns on its own and ends every segment with
   * "\r\n". Input "a\r\nb" becomes wrap(a)+"\r\n"+wrap(b)+"\r\n", and text without a break still
   * gains one trailing "\r\n".
   */
  protected String wrapLines(String text) {
    String result = "";
    String[] strings = text.split("\r\n", -1);

    for (String line : strings) {
      result += LineWrapper.wrap(line, 33) + "\r\n";
    }

    return result;
  }

  /**
   * Alignment is forced to left before the code settings, so an earlier centred section does not
   * carry over.
   */
  protected List<byte[]> buildQrCode(String qrCodeData) {
    List<byte[]> commands = new ArrayList<>();

    commands.add(EscPosCommands.setAlignment(0));
    commands.add(EscPosCommands.setBarcodeTextPosition(2));
    commands.add(EscPosCommands.setBarcodeWidth(3));
    commands.add(EscPosCommands.setBarcodeHeight(120));
    commands.add(EscPosCommands.printBarcode(2, qrCodeData));
    commands.add(EscPosCommands.lineFeed());

    return commands;
  }

  protected List<byte[]> buildLogoHeader(String productIdentifier) {
    List<byte[]> commands = new ArrayList<>();

    // OTROCARD
    if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1 || Airtime.getInstance().preferences.getStationData().otroEnabled == 1) {
      commands.addAll(buildImage(ReceiptImages.otroHeader, 300, 150));
    } else {
      commands.addAll(buildImage(ReceiptImages.defaultHeader, 300, 60));
    }

    commands.add(productIdentifier.getBytes(charset));
    commands.add(EscPosCommands.lineFeed());

    commands.add(EscPosCommands.setBold(1));
    commands.add(Airtime.getInstance().preferences.getStationData().stationName.getBytes(charset));
    commands.add(EscPosCommands.setBold(0));
    commands.add(EscPosCommands.feedLines(2));

    if (this.logo != null)
      commands.addAll(buildImage(logo, 500, 300));

    return commands;
  }

  /**
   * Scales the bitmap to printWidth, splits it into strips using printHeight, and emits one
   * dithered, centred image command per strip, followed by a line feed.
   */
  protected List<byte[]> buildImage(Bitmap image, int printWidth, int printHeight) {
    List<byte[]> result = new ArrayList<>();
    Bitmap scaled = BitmapUtils.scaleToWidth(image, printWidth);
    List<Bitmap> strips = BitmapUtils.splitIntoStrips(printHeight, scaled);

    for (int i = 0; i < strips.size(); i++) {
      result.add(EscPosCommands.printImage(0, strips.get(i), ThermalImageEncoder.DitherMode.Dithering, ThermalImageEncoder.Alignment.Center, 120));
    }

    result.add(EscPosCommands.lineFeed());
    return result;
  }

  protected List<byte[]> buildSeparator() {
    List<byte[]> commands = new ArrayList<>();
    commands.add(EscPosCommands.setDoubleStrike(1));
    commands.add("--------------------------------".getBytes(charset));
    commands.add(EscPosCommands.setDoubleStrike(0));
    commands.add(EscPosCommands.lineFeed());
    return commands;
  }

  protected List<byte[]> buildFooter(String footer) {
    List<byte[]> commands = new ArrayList<>();

    commands.addAll(buildImage(ReceiptImages.defaultHeader, 300, 300));

    commands.add(EscPosCommands.feedLines(2));
    commands.add(footer.getBytes(charset));
    commands.add(EscPosCommands.lineFeed());

    commands.addAll(buildSeparator());

    commands.add(Airtime.getInstance().preferences.getStationData().stationName.getBytes(charset));
    commands.add(EscPosCommands.lineFeed());
    commands.add(("ΤΗΛ. " + Airtime.getInstance().preferences.getStationData().cphone).getBytes(charset));

    commands.add(EscPosCommands.feedLines(2));

    return commands;
  }

  /**
   * Each label/value pair is padded by ReceiptFormat.padLine to 33 columns, the same width
   * wrapLines uses. transactionID must be non-null because toString is called on it.
   */
  protected List<byte[]> buildTransactionDetails(String date, String time, Integer transactionID) {
    List<byte[]> commands = new ArrayList<>();
    commands.add(ReceiptFormat.padLine("ΗΜΕΡΟΜΗΝΙΑ:", date, 33).getBytes(charset));
    commands.add(EscPosCommands.lineFeed());
    commands.add(ReceiptFormat.padLine("ΩΡΑ:", time, 33).getBytes(charset));
    commands.add(EscPosCommands.lineFeed());

    // OTROCARD
    if (Airtime.getInstance().preferences.getStationData().otroCardEnabled == 1 || Airtime.getInstance().preferences.getStationData().otroEnabled == 1) {
      commands.add(ReceiptFormat.padLine("ΜΟΝ.ΑΡ.ΣΥΝΑΛΛΑΓΗΣ:", transactionID.toString(), 33).getBytes(charset));
    } else {
      commands.add(ReceiptFormat.padLine("ΑΡ.ΕΓΚΡΙΣΗΣ:", transactionID.toString(), 33).getBytes(charset));
    }

    commands.add(EscPosCommands.feedLines(2));
    return commands;
  }

  @Override
  public void run() {
    // The task never receives a Runnable, so Thread.run does nothing here. The real work is the
    // code that follows.
    super.run();
    logReceiptKeys();

    if (shouldPrint()) {
      // The receipt is passed as a lambda, so buildReceipt runs only when PrintContext invokes it,
      // not in run itself.
      this.printer.print(new PrintCallback() {
        @Override
        public void onSuccess() {
          // Promos are cleared before the success event is posted, whether or not this print
          // included a promo.
          RealmHelper.clearPromos();
          onPrintSuccess();
        }

        @Override
        public void onFailure() {
          onPrintFailed();
        }
      }, () -> buildReceipt());
    }
  }

  /**
   * The logo, if present, is printed after the store details.
   */
  protected List<byte[]> buildStoreHeader(String message) {
    List<byte[]> commands = buildStoreBlock(message, "THL. ");

    if (this.logo != null)
      commands.addAll(buildImage(logo, 500, 300));

    return commands;
  }

  /**
   * Same store block as buildStoreHeader, without the product logo.
   */
  protected List<byte[]> buildSalesPointHeader(String message) {
    return buildStoreBlock(message, "ΤΗΛ. ");
  }

  /**
   * The shared store block: default header image, message line, bold station name, store address,
   * then phone label and number. Callers choose the phone label text.
   */
  private List<byte[]> buildStoreBlock(String message, String phoneLabel) {
    List<byte[]> commands = new ArrayList<>();
    commands.addAll(buildImage(ReceiptImages.defaultHeader, 300, 60));
    commands.add(message.getBytes(charset));
    commands.add(EscPosCommands.lineFeed());

    commands.add(EscPosCommands.setBold(1));
    commands.add(Airtime.getInstance().preferences.getStationData().stationName.getBytes(charset));
    commands.add(EscPosCommands.setBold(0));
    commands.add(EscPosCommands.lineFeed());
    commands.add(Airtime.getInstance().preferences.getStationData().storeAddress.getBytes(charset));
    commands.add(EscPosCommands.lineFeed());
    commands.add((phoneLabel + Airtime.getInstance().preferences.getStationData().cphone).getBytes(charset));

    commands.add(EscPosCommands.feedLines(2));

    return commands;
  }

  protected void onPrintFailed() {
    // The failure event differs from the success events only in its second argument.
    EventBus.getDefault().post(new PrintJobFinishedEvent(0, -2));
  }

  protected void onPrintSuccess() {
    // A second receipt ends the chain. A first receipt attaches the data a listener needs for a
    // copy.
    if (secondReceipt) {
      EventBus.getDefault().post(new PrintJobFinishedEvent(0, 0));
    } else {
      EventBus.getDefault().post(new PrintJobFinishedEvent(0, 0,
              createSecondReceipt()));
    }
  }

  /**
   * Subclasses can override this to suppress the promo image. Here it always returns true.
   */
  protected boolean isPromoEnabled() {
    return true;
  }

  abstract boolean shouldPrint();

  abstract List<byte[]> buildExtra();

  abstract List<byte[]> buildBody();

  abstract List<byte[]> buildTransactionInfo();

  abstract List<byte[]> buildHeader();

  abstract SecondReceipt createSecondReceipt();
}
