/*
 * Android screen that drives a receipt printer through one shared Printer instance and logs
 * results to a scrolling text view. onCreate builds the Printer, sets its charset, fills a spinner
 * with discovered ports plus the last saved address, and starts with only Connect enabled among
 * the printer buttons. A single click listener dispatches on the view id. Connect opens the port
 * named in the address field and, on success, enables the other buttons and saves that address;
 * the other buttons send sample text, barcodes, images, cuts, status queries or a full receipt.
 * Every outcome worth reporting goes through appendLog, which appends and then scrolls to the
 * bottom.
 */
package gr.sysatix.airtime.activities;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import gr.sysatix.airtime.R;
import printer.Printer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class PrinterActivity extends Activity {
    /**
     * Public and static, so any class can reach the instance; each onCreate replaces it with a new
     * Printer, and every button case calls through it without a null check.
     */
    public static Printer printer = null;

    private TextView textView = null;
    private ScrollView scrollView = null;
    /**
     * appendLog posts its scroll step through this handler, so the view work runs on the handler's
     * looper thread and not on the short-lived worker thread that posts it.
     */
    private static Handler uiHandler = new Handler();
    private Button clearButton;
    private EditText addressEdit = null;
    private Spinner deviceSpinner = null;
    private ArrayAdapter<String> adapter;
    /**
     * Backs the spinner adapter directly; besides discovered port names it may hold the literal
     * "Port List" placeholder, which findPortIndex and the selection listener both treat
     * specially.
     */
    private List<String> portList = null;

    private Button connectButton;
    private Button statusButton;
    private Button powerButton;
    private Button disconnectButton;
    private Button printTextButton;
    private Button escTextButton;
    private Button stringButton;
    private Button readWriteButton;
    private Button exitButton;
    private Button cutPaperButton;
    private Button lineFeedButton;
    private Button cashboxButton;
    private Button testAllButton;
    private Button testTrackButton;
    private Button markFeedButton;
    private Button barcodeButton;
    private Button qrCodeButton;
    private Button bitmapButton;
    private Button printBmpButton;
    private Button printBmp88hButton;
    /**
     * One listener serves every button; the switch on the view id picks the job, and ids with no
     * case fall to the empty default.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Holds the int returned by whichever Printer call a case makes, reused by several
            // cases for their log lines.
            int printerStatus = 0;
            switch (v.getId()) {
                case R.id.ButClear:
                    textView.setText("");
                    break;
                case R.id.ButExit:
                    finish();
                    break;
                case R.id.ButConnect: {
                    String connStr = null;
                    // Reads the same view that addressEdit holds, so the address typed by hand or
                    // written by the spinner listener is what gets connected.
                    EditText editText = (EditText) findViewById(R.id.EdAddress);
                    connStr = editText.getText().toString();
                    // Zero is the only success value here; any other code is logged with its
                    // number and the buttons stay as they were.
                    printerStatus = printer.connect(connStr, v.getContext());
                    if (printerStatus != 0) {
                        appendLog(String.format("Prn_Connect Failed:%d", printerStatus));
                    } else {
                        setButtonsEnabled(true);
                        // This preferences file name and the "DefaultPort" key must match the ones
                        // onCreate reads, or the saved address will not come back on the next
                        // start.
                        SharedPreferences.Editor editor = PrinterActivity.this.getSharedPreferences("com.example.zqprintersdkdemo_preferences", Activity.MODE_PRIVATE).edit();
                        editor.putString("DefaultPort", editText.getText().toString());
                        editor.commit();
                    }
                }
                break;
                case R.id.ButDisconnect:
                    // The return value of closePort is not checked; the buttons go back to the
                    // disconnected state whatever happened.
                    printer.closePort();
                    setButtonsEnabled(false);
                    break;
                case R.id.ButStatus:
                    printerStatus = printer.getStatus();
                    // Only the five codes listed are logged; any other value falls to default and
                    // the log shows nothing for this click.
                    switch (printerStatus) {
                        case -1:
                            appendLog("Cover is open");
                            break;
                        case -2:
                            appendLog("not paper");
                            break;
                        case -3:
                            appendLog("Offline");
                            break;
                        case 0:
                            appendLog("Printer is ok");
                            break;
                        case -4:
                            appendLog("other error");
                            break;
                        default:
                            break;
                    }
                    break;
                case R.id.ButPower:
                    printerStatus = printer.readPowerStatus();
                    // Codes 700 to 704 map to a power level; anything else, including a failed
                    // read, is logged with its raw number.
                    switch (printerStatus) {
                        case 704:
                            appendLog("no power");
                            break;
                        case 700:
                            appendLog("high power");
                            break;
                        case 701:
                            appendLog("middle power");
                            break;
                        case 702:
                            appendLog("low power");
                            break;
                        case 703:
                            appendLog("small power");
                            break;
                        default:
                            appendLog(String.format("Read Power status error:%d", printerStatus));
                            break;
                    }
                    break;
                case R.id.ButString: {
                    // The reset comes before both copies of the Greek sample, and the cut after
                    // them ends the sample on its own piece of paper.
                    printer.sendReset();
                    // The same Greek text goes out twice: once as bytes encoded here with
                    // getCharsetName(), and once as a String through sendPlainText. This prints both
                    // paths for comparison.
                    printer.sendPlainText("=====================\r\n");
                    try {
                        // If the charset were unsupported, only this raw block is skipped. The
                        // separator, the sendPlainText copy and the cut still print.
                        printer.sendRaw("αβγδεζηθικλμνξοπρστυφχψω\r\nά έ ή ί ό ύ ώ\r\n".getBytes(getCharsetName()));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }

                    printer.sendPlainText("=====================\r\n");
                    // String.format with no arguments and no percent signs returns the text
                    // unchanged, so this copy reaches the printer as a Java String and its
                    // conversion to bytes is left to sendPlainText.
                    printer.sendPlainText(String.format("αβγδεζηθικλμνξοπρστυφχψω\r\nά έ ή ί ό ύ ώ\r\n"));
                    printer.cutPaper();
                }
                break;
                case R.id.ButPrintText: {
                    // Five lines, each with a different mix of the three numeric arguments; the
                    // text of each line is a label, so the printout can be matched to the call
                    // that produced it.
                    printer.sendFormattedText("LeftDefault00\r\n", 0, 0, 0);
                    printer.sendFormattedText("CenterBOLD11\r\n", 1, 2, 0x11);
                    printer.sendFormattedText("RightFontB33\r\n", 2, 1, 0x33);
                    printer.sendFormattedText("LeftReverse01\r\n", 0, 8, 1);
                    printer.sendFormattedText("CenterUnderline10\r\n", 1, 4, 0x10);
                }
                break;
                case R.id.ButEscText: {
                    // The ESC| sequences are plain characters in Java strings; any meaning they
                    // have is up to sendText, and no return value is checked in this case.
                    printer.sendText("ESC|1BESC|3lF");
                    printer.sendText("ESC|bCBold\r\nESC|!bCESC|uCUnderlineESC|!uC\r\nESC|rCESC|!rC");
                    printer.sendText("ESC|1C1C\r\nESC|2C2C\r\nESC|3C3C\r\nESC|4C4C\r\n");
                    printer.sendText("ESC|2hC2hC\r\nESC|2vC2VC\r\n");
                    printer.sendText("ESC|cAcA\r\nESC|rArA\r\nESC|lAlA\r\n");
                }
                break;
                case R.id.ButCutPaper:
                    // Three captions, each followed by a five-line feed and then a cut: first
                    // cutPaper, then cutPaperWithMode with the char literals '0' and '1', which
                    // are code points 48 and 49, not the integers 0 and 1.
                    printer.sendPlainText("CutPaper");
                    printer.feedLines(5);
                    printer.cutPaper();
                    printer.sendPlainText("FullCutPaper");
                    printer.feedLines(5);
                    printer.cutPaperWithMode('0');
                    printer.sendPlainText("PartialCutPaper");
                    printer.feedLines(5);
                    printer.cutPaperWithMode('1');
                    break;
                case R.id.ButCashbox:
                    printer.openCashDrawer();
                    break;
                case R.id.ButLineFeed:
                    printer.feedLines(5);
                    break;
                case R.id.ButMarkFeed: {
                    printer.feedToMark();
                }
                break;
                case R.id.ButBarcode: {
                    // Each block sets alignment, prints a caption built with String.format, for
                    // example "EAN8JAN8Left1234567None:", sends the same data as a barcode, then
                    // feeds three lines; the word after the data in each caption goes with the
                    // fifth argument: None with 0, Above with 1, Below with 2.
                    printer.setAlign(0);
                    printer.sendPlainText(String.format("EAN8JAN8Left%sNone:\r\n", "1234567"));
                    printer.sendBarcode("1234567", 105, 60, 2, 0);
                    printer.feedLines(3);

                    printer.setAlign(1);
                    printer.sendPlainText(String.format("EAN8JAN8CENTER%sAbove:\r\n", "1234567"));
                    printer.sendBarcode("1234567", 105, 60, 2, 1);
                    printer.feedLines(3);

                    printer.setAlign(2);
                    printer.sendPlainText(String.format("EAN8JAN8RIGHT%sBelow:\r\n", "1234567"));
                    printer.sendBarcode("1234567", 106, 60, 2, 2);
                    printer.feedLines(3);

                    printer.setAlign(0);
                    printer.sendPlainText(String.format("EAN13JAN13LEFT%sAbove:\r\n", "123456789012"));
                    printer.sendBarcode("123456789012", 103, 60, 2, 1);
                    printer.feedLines(3);

                    printer.setAlign(0);
                    printer.sendPlainText(String.format("CODE39LEFT%sBelow:\r\n", "1234567"));
                    printer.sendBarcode("1234567", 107, 60, 2, 2);
                    printer.feedLines(3);

                    printer.setAlign(0);
                    printer.sendPlainText(String.format("CODE128Left%sBelow:\r\n", "abcd123"));
                    printer.sendBarcode("abcd123", 111, 60, 2, 2);
                    printer.feedLines(3);

                    printer.setAlign(0);
                    printer.sendPlainText(String.format("CODE128ZQLeft%sBelow:\r\n", "abcd123"));
                    printer.sendBarcode("abcd123", 112, 60, 2, 2);
                    // Only the last barcode is followed by a five-line feed and a cut, so all
                    // seven samples come out on one piece of paper.
                    printer.feedLines(5);
                    printer.cutPaper();
                }
                break;
                case R.id.ButQRCode: {
                    // Two 2D codes are sent with numeric first arguments 50 and 51 and literal
                    // payloads; their return values are ignored and nothing is logged.
                    printer.send2dCode(50,
                            "87G1snuCBvUeuwmBqSzLq/Sosumb0/L+KL7xvcQ8acDPaOPu/FwcSdK+WJUN3Wxb5Mo/KOs2/PGTl9HZh2YUgZFLE3LfCGzCaEAhQjQbQQz4L6jO9gOerP2boRIuWvfrpJTe8CkI0QgH4ArbKLv93EneQ/xQp2ezOcvEONPRNHj1tOJA5F8PNZr2kfKUA+Dho943PtQKkoDLgLq7jfcXQGX06FhyID0tCTKEPonEEVtMJhoYjxlwSkbCLLSQ78otpvroAKB2sRXFuMszcFg4muWJ6Fs66tgmzQYaGI8ZcEpGw5Y4Ez9weqWLO9PpuaynsaKTnbxoZgssECKHFuTKfuoCPeWeBP4matr/tlNL1I26wPTHXz/FUtTj8vPlzjjCtoBh+BCU6HxxyJJbKd2qbeJRBr6AG+C3IMoYWoP8g9e5V9t9ugkSeoj5rglflvK2ZIOI8rPZFLArT6Lth5bSM4IAIXiEvrrVg/SFE8sBL5cSMCFCNBtBDPgrC9SBDa0KWsuhEi5a9+ukkEYjHznwjC4MuqfoYgaoTAwHA8y7eSE6I+P2rpparrd56YebYYSyKILHL8fR/JsyrPdM0u1OQgT0vYWr5685CT2ePqHucnJ/w=ad824d0f");
                    printer.send2dCode(51, "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffdhttp://www.zonerich.com");
                }
                break;
                case R.id.ButBitmap:
                    try {
                        android.graphics.Bitmap pic = null;
                        InputStream is = null;
                        byte[] bytes = null;
                        int iCount;
                        is = getAssets().open("okto_black_white.png");
                        iCount = is.available();
                        bytes = new byte[iCount];
                        is.read(bytes);
                        is.close();

                        pic = android.graphics.BitmapFactory.decodeByteArray(bytes, 0, iCount);
                        printer.setAlign(1);
                        printer.sendPlainText("CENTER SIZE0 Print\r\n");
                        printer.sendImage(pic, 0);
                        printer.setAlign(2);
                        printer.sendPlainText("RIGHT SIZE1 Print\r\n");
                        printer.sendImage(pic, 1);
                        printer.setAlign(0);
                        printer.sendPlainText("LEFT SIZE2 Print\r\n");
                        printer.sendImage(pic, 2);
                        printer.setAlign(0);
                        printer.sendPlainText("LEFT SIZE3 Print\r\n");
                        // Only the fourth image's return code is kept and logged; the first three
                        // results are dropped.
                        printerStatus = printer.sendImage(pic, 3);
                        appendLog(String.format("PrintBitmap:%d", printerStatus));
                    } catch (IOException e) {
                        // An IOException from opening or reading the asset skips every print call
                        // in this case, so nothing is sent and nothing is logged.
                        e.printStackTrace();
                    }
                    break;
                case R.id.ButPrintBmp:
                    InputStream is = null;
                    byte[] bytes = null;
                    int iCount;
                    // Both BMP cases use this same path, so whichever runs first creates the file
                    // and the other reuses it.
                    String filePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/zq.bmp";
                    // Copy the bundled bitmap to internal storage on first use
                    if (!new File(filePath).exists()) {
                        try {
                            is = getAssets().open("zq.bmp");
                            iCount = is.available();
                            bytes = new byte[iCount];
                            is.read(bytes);
                            is.close();
                            FileOutputStream fos = new FileOutputStream(filePath);
                            fos.write(bytes, 0, iCount);
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Unlike the other samples, this first caption is sent before setAlign(1),
                    // so it prints with whatever alignment the previous job left.
                    printer.sendPlainText("CENTER SIZE0 Print\r\n");
                    printer.setAlign(1);
                    // sendBmpFile takes the file path rather than a decoded Bitmap, with size
                    // argument 0 here and 1 to 3 below.
                    printer.sendBmpFile(filePath, 0);
                    printer.setAlign(2);
                    printer.sendPlainText("RIGHT SIZE1 Print\r\n");
                    printer.sendBmpFile(filePath, 1);
                    printer.setAlign(0);
                    printer.sendPlainText("LEFT SIZE2 Print\r\n");
                    printer.sendBmpFile(filePath, 2);
                    printer.setAlign(0);
                    printer.sendPlainText("LEFT SIZE3 Print\r\n");
                    printerStatus = printer.sendBmpFile(filePath, 3);
                    appendLog(String.format("PrintBMP:%d", printerStatus));
                    break;
                case R.id.ButPrintBmp88H:
                    InputStream isBmp = null;
                    byte[] bytesBmp = null;
                    int iCountBmp;
                    String filePathBmp = getApplicationContext().getFilesDir().getAbsolutePath() + "/zq.bmp";
                    if (!new File(filePathBmp).exists()) {
                        try {
                            isBmp = getAssets().open("zq.bmp");
                            iCountBmp = isBmp.available();
                            bytesBmp = new byte[iCountBmp];
                            isBmp.read(bytesBmp);
                            isBmp.close();
                            FileOutputStream fos = new FileOutputStream(filePathBmp);
                            fos.write(bytesBmp, 0, iCountBmp);
                            fos.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    // Text size is set to 8 before this sequence and back to 0 after the last
                    // image, so later jobs run at size 0; the image size arguments here are 4 to 7
                    // instead of 0 to 3.
                    PrinterActivity.printer.setTextSize(8);
                    printer.sendPlainText("CENTER SIZE0 Print\r\n");
                    printer.setAlign(1);
                    printer.sendBmpFile(filePathBmp, 4);
                    printer.setAlign(2);
                    printer.sendPlainText("RIGHT SIZE1 Print\r\n");
                    printer.sendBmpFile(filePathBmp, 5);
                    printer.setAlign(0);
                    printer.sendPlainText("LEFT SIZE2 Print\r\n");
                    printer.sendBmpFile(filePathBmp, 6);
                    printer.setAlign(0);
                    printer.sendPlainText("LEFT SIZE3 Print\r\n");
                    // As in the other BMP case, only the last call's return code is logged.
                    printerStatus = printer.sendBmpFile(filePathBmp, 7);
                    PrinterActivity.printer.setTextSize(0);
                    appendLog(String.format("PrintBMP:%d", printerStatus));
                    break;
                case R.id.ButTestTrack: {
                    // Starts TrackActivity on top of this screen, which stays in the back stack,
                    // so the static printer field and the open connection remain in place.
                    Intent intent = new Intent();
                    intent.setClass(v.getContext(), TrackActivity.class);
                    startActivity(intent);
                }
                break;
                case R.id.ButTestAll:
                    // beginTransaction comes before the asset read, but endTransaction is inside
                    // the try, so an IOException while reading the image jumps to the catch before
                    // any receipt line is sent and skips endTransaction.
                    printer.beginTransaction();
                    try {
                        InputStream imageStream = null;
                        byte[] imageBytes = null;
                        int imageSize;
                        android.graphics.Bitmap pic = null;
                        imageStream = getAssets().open("okto_black_white.png");
                        imageSize = imageStream.available();
                        imageBytes = new byte[imageSize];
                        imageStream.read(imageBytes);
                        imageStream.close();
                        pic = android.graphics.BitmapFactory.decodeByteArray(imageBytes, 0, imageSize);
                        printer.setAlign(1);
                        printer.sendImage(pic, 0);
                        printer.sendFormattedText("Happy Restaurant\r\n", 1, 2, 0x11);
                        printer.sendFormattedText("Tel:xxx-xxxxxxxx\r\n", 2, 0, 0);
                        printer.sendFormattedText("Order No.:99           Table:2\r\n", 0, 0, 0);
                        printer.sendFormattedText("Customer:Mr.R   Card No:123456\r\n", 0, 0, 0);
                        // java.sql.Date extends java.util.Date, so SimpleDateFormat accepts it;
                        // the non-letter characters \r\n in the pattern are copied as they are, so
                        // the formatted date already ends its line.
                        Date date = new Date(System.currentTimeMillis());
                        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss\r\n");
                        String strDate = dateFormat.format(date);
                        printer.sendFormattedText("Date time:" + strDate, 0, 0, 0);
                        printer.sendFormattedText("------------------------------\r\n", 0, 0, 0);

                        printer.sendFormattedText("1*Brandy                  8.00\r\n", 0, 0, 0);
                        printer.sendFormattedText("1*Whiskey                12.00\r\n", 0, 0, 0);
                        printer.sendFormattedText("1*Scotch                  7.00\r\n", 0, 0, 0);
                        printer.sendFormattedText("1*Vodka                  20.00\r\n", 0, 0, 0);
                        printer.sendFormattedText("1*Rum                     8.00\r\n", 0, 0, 0);
                        printer.sendFormattedText("------------------------------\r\n", 0, 0, 0);

                        // The fixed totals agree with the items above: 8 + 12 + 7 + 20 + 8 = 55,
                        // and 100 - 55 = 45 change.
                        printer.sendFormattedText("                 Total: $55.00\r\n", 0, 0, 0);
                        printer.sendFormattedText("                 Cash: $100.00\r\n", 0, 0, 0);
                        printer.sendFormattedText("                 Change:$45.00\r\n", 0, 0, 0);
                        printer.sendFormattedText("------------------------------\r\n", 0, 0, 0);

                        // The trailing CRLFs move the last line past the cutter before
                        // cutPaper; openCashDrawer kicks the cash drawer open.
                        printer.sendFormattedText("      Welcome Next Time       \r\n\r\n\r\n\r\n\r\n\r\n", 0, 0, 0);
                        printer.openCashDrawer();
                        // Drawer and cut are both sent before endTransaction, so they fall inside
                        // the same transaction as the receipt lines.
                        printer.cutPaper();
                        printer.endTransaction();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    break;
                case R.id.ButReadWrite: {
                    // The same array is sent and then reused as the receive buffer, so after
                    // readBytes its first four entries are what the log prints.
                    byte[] buffer = {16, 4, 1, 16, 4, 2, 16, 4, 3, 16, 4, 4};
                    int sendResult = printer.sendRaw(buffer);
                    int iRet;
                    if (sendResult == 0) {
                        // Success is counted only when exactly 4 bytes come back; any other count
                        // takes the error branch, which still prints the first four entries.
                        iRet = printer.readBytes(buffer, 4, 500);
                        if (iRet == 4) {
                            // For a Byte argument, %x prints the unsigned value, so a byte of -1
                            // shows as 0xff rather than a negative number.
                            appendLog(String.format("ReadData OK[%d]:0x%x, 0x%x, 0x%x, 0x%x",
                                    iRet,
                                    buffer[0],
                                    buffer[1],
                                    buffer[2],
                                    buffer[3])
                            );
                        } else {
                            appendLog(String.format("ReadData Error[%d]:0x%x, 0x%x, 0x%x, 0x%x",
                                    iRet,
                                    buffer[0],
                                    buffer[1],
                                    buffer[2],
                                    buffer[3])
                            );
                        }
                    } else {
                        // A nonzero result from sendRaw skips the read entirely and logs only the
                        // send code.
                        appendLog(String.format("SendData:%d", sendResult));
                    }
                }
                break;
                default:
                    break;
            }
        }
    };

    /**
     * Appends on the calling thread, which for button clicks is the UI thread, then scrolls so the
     * newest line is visible.
     */
    private void appendLog(String log) {
        textView.append(log + "\r\n");
        // The worker thread does nothing but post the scroll runnable to uiHandler, so the scroll
        // runs as a separate message after the append.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Runnable runnableUi = new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls to the bottom: with text 900 pixels tall in a 400-pixel view it
                        // scrolls to 500; with text 300 tall the offset is -100, clamped to 0, so
                        // short logs stay at the top.
                        int off = textView.getMeasuredHeight() - scrollView.getMeasuredHeight();
                        if (off < 0) {
                            off = 0;
                        }
                        scrollView.scrollTo(0, off);
                    }
                };
                uiHandler.post(runnableUi);
            }
        }).start();
    }

    /**
     * The Connect button always takes the opposite state from the others, so exactly one of
     * Connect and Disconnect is enabled. clearButton and exitButton are never touched here.
     */
    private void setButtonsEnabled(boolean enabled) {
        connectButton.setEnabled(!enabled);
        statusButton.setEnabled(enabled);
        powerButton.setEnabled(enabled);
        disconnectButton.setEnabled(enabled);
        printTextButton.setEnabled(enabled);
        escTextButton.setEnabled(enabled);
        stringButton.setEnabled(enabled);
        readWriteButton.setEnabled(enabled);
        cutPaperButton.setEnabled(enabled);
        cashboxButton.setEnabled(enabled);
        lineFeedButton.setEnabled(enabled);
        markFeedButton.setEnabled(enabled);
        barcodeButton.setEnabled(enabled);
        qrCodeButton.setEnabled(enabled);
        bitmapButton.setEnabled(enabled);
        printBmpButton.setEnabled(enabled);
        printBmp88hButton.setEnabled(enabled);
        testAllButton.setEnabled(enabled);
        testTrackButton.setEnabled(enabled);
    }

    /**
     * A fixed code page name, used both for setCharset in onCreate and for encoding the raw Greek
     * sample in the ButString case, so both paths are set up with the same charset name.
     */
    private String getCharsetName() {
        return "cp1253";
    }

    // Compares ports without the "/dev/" prefix and any bracketed description
    private int findPortIndex(String szPort) {
        // Returns the first matching index, or -1 when nothing matches or the list is empty.
        int iIndex = -1;
        int size;
        size = portList.size();
        for (int i = 0; i < size; i++) {
            String strPort = portList.get(i);
            strPort = strPort.replace("/dev/", "");
            int prompt_left = strPort.indexOf("[");
            if (prompt_left != -1) {
                int prompt_rigth = strPort.indexOf("]");
                if (prompt_rigth != -1) {
                    // Only the first "[" and the first "]" are used, and every copy of that
                    // bracketed text is removed; for example "/dev/ttyS1[Printer]" becomes
                    // "ttyS1".
                    strPort = strPort.replace(strPort.substring(prompt_left, prompt_rigth + 1), "");
                }
            }
            // The comparison is exact and case-sensitive, so any space left next to a removed
            // bracket keeps an entry from matching.
            if (strPort.equals(szPort)) {
                iIndex = i;
                break;
            }
        }

        return iIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_printer);
        // A new Printer is created on every onCreate and stored in the static field, replacing any
        // earlier instance.
        printer = new Printer();
        super.setTitle(String.format("ZQPrinterSDK V%s", Printer.getVersion()));
        // The charset is set before any text can be sent, because all print buttons stay disabled
        // until a connect succeeds.
        printer.setCharset(getCharsetName());
        clearButton = (Button) findViewById(R.id.ButClear);
        clearButton.setOnClickListener(clickListener);
        exitButton = (Button) findViewById(R.id.ButExit);
        exitButton.setOnClickListener(clickListener);

        textView = (TextView) findViewById(R.id.tvShow);
        scrollView = (ScrollView) findViewById(R.id.tvShowScol);

        connectButton = (Button) findViewById(R.id.ButConnect);
        connectButton.setOnClickListener(clickListener);
        statusButton = (Button) findViewById(R.id.ButStatus);
        statusButton.setOnClickListener(clickListener);
        powerButton = (Button) findViewById(R.id.ButPower);
        powerButton.setOnClickListener(clickListener);

        disconnectButton = (Button) findViewById(R.id.ButDisconnect);
        disconnectButton.setOnClickListener(clickListener);
        printTextButton = (Button) findViewById(R.id.ButPrintText);
        printTextButton.setOnClickListener(clickListener);
        escTextButton = (Button) findViewById(R.id.ButEscText);
        escTextButton.setOnClickListener(clickListener);
        stringButton = (Button) findViewById(R.id.ButString);
        stringButton.setOnClickListener(clickListener);
        readWriteButton = (Button) findViewById(R.id.ButReadWrite);
        readWriteButton.setOnClickListener(clickListener);

        cutPaperButton = (Button) findViewById(R.id.ButCutPaper);
        cutPaperButton.setOnClickListener(clickListener);
        cashboxButton = (Button) findViewById(R.id.ButCashbox);
        cashboxButton.setOnClickListener(clickListener);
        lineFeedButton = (Button) findViewById(R.id.ButLineFeed);
        lineFeedButton.setOnClickListener(clickListener);
        markFeedButton = (Button) findViewById(R.id.ButMarkFeed);
        markFeedButton.setOnClickListener(clickListener);

        barcodeButton = (Button) findViewById(R.id.ButBarcode);
        barcodeButton.setOnClickListener(clickListener);
        qrCodeButton = (Button) findViewById(R.id.ButQRCode);
        qrCodeButton.setOnClickListener(clickListener);
        bitmapButton = (Button) findViewById(R.id.ButBitmap);
        bitmapButton.setOnClickListener(clickListener);
        printBmpButton = (Button) findViewById(R.id.ButPrintBmp);
        printBmpButton.setOnClickListener(clickListener);
        printBmp88hButton = (Button) findViewById(R.id.ButPrintBmp88H);
        printBmp88hButton.setOnClickListener(clickListener);

        testAllButton = (Button) findViewById(R.id.ButTestAll);
        testAllButton.setOnClickListener(clickListener);

        testTrackButton = (Button) findViewById(R.id.ButTestTrack);
        testTrackButton.setOnClickListener(clickListener);


        addressEdit = (EditText) findViewById(R.id.EdAddress);

        portList = new ArrayList<String>();
        // A null result is handled by leaving portList empty, so the spinner then shows no ports
        // unless the placeholder is added below.
        String[] ports = printer.discoverPorts(1, null);
        if (ports != null) {
            for (int i = 0; i < ports.length; i++) {
                portList.add(ports[i]);
            }
        }

        SharedPreferences prefs = getSharedPreferences("com.example.zqprintersdkdemo_preferences", PrinterActivity.MODE_PRIVATE);
        // An empty string means no address was ever saved; it is written into the address field
        // either way.
        String defaultPort = prefs.getString("DefaultPort", "");
        addressEdit.setText(defaultPort);
        // When a saved address is not among the discovered ports, the placeholder entry is
        // appended so the spinner can show it instead of selecting a real port that would
        // overwrite the saved address; an empty saved address adds no placeholder.
        if (!defaultPort.equals("") && findPortIndex(defaultPort) == -1) {
            portList.add("Port List");
        }

        // The adapter is given portList itself, so removing the placeholder from portList later
        // changes the list the adapter reads.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, portList);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        deviceSpinner = (Spinner) findViewById(R.id.ButSelDevice);
        deviceSpinner.setAdapter(adapter);
        deviceSpinner.setOnItemSelectedListener(new Spinner.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Choosing the placeholder changes nothing, which keeps the saved address in the
                // field; a real port is stripped the same way findPortIndex strips it, so choosing
                // the saved port's own entry writes back the same text.
                if (!adapter.getItem(position).toString().equals("Port List")) {
                    parent.setVisibility(View.VISIBLE);
                    String strPort = adapter.getItem(position).toString();
                    strPort = strPort.replace("/dev/", "");
                    int prompt_left = strPort.indexOf("[");
                    if (prompt_left != -1) {
                        int prompt_rigth = strPort.indexOf("]");
                        if (prompt_rigth != -1) {
                            strPort = strPort.replace(strPort.substring(prompt_left, prompt_rigth + 1), "");
                        }
                    }
                    // The stripped name goes into the address field, which is what the Connect
                    // case reads and saves.
                    addressEdit.setText(strPort);
                    // Once a real port has been chosen, the placeholder is removed so it cannot be
                    // picked again.
                    int iIndex = portList.indexOf("Port List");
                    if (iIndex >= 0) {
                        portList.remove(iIndex);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // With no saved address the first discovered port is selected; otherwise the saved port's
        // entry, or the placeholder when that port was not discovered.
        if (defaultPort.equals("")) {
            deviceSpinner.setSelection(0);
        } else {
            int index = findPortIndex(defaultPort);
            if (index != -1) {
                deviceSpinner.setSelection(index);
            } else {
                // In this branch the placeholder was appended by the check above, so its index is
                // the last position in the list.
                index = portList.indexOf("Port List");
                deviceSpinner.setSelection(index);
            }
        }

        // Starts in the disconnected state: Connect enabled and all other printer buttons disabled
        // until a connect returns 0.
        setButtonsEnabled(false);
    }
}
