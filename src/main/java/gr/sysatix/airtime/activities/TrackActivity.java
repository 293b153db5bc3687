/*
 * Test screen that reads track data through PrinterActivity.printer.readTrack and shows the bytes
 * as comma-separated hex, with a scrolling log of byte counts. The Track1, Track2, Track3 and
 * Track23 buttons each do one read on the UI thread. Track12 and Track123 start a background
 * thread that polls every 200 ms until the same button, now labelled Stop, is pressed or the
 * activity stops. The volatile flags stopRequested and reading coordinate that thread with the UI.
 * Each loop disables the other loop's button, so only one worker runs at a time.
 */
package gr.sysatix.airtime.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import gr.sysatix.airtime.R;

public class TrackActivity extends Activity {

    private Button clearButton;
    private Button backButton;
    private Button track1Button, track2Button, track3Button, track12Button, track23Button, track123Button;
    private EditText trackDataText;
    private TextView countView;

    /**
     * A Handler built without a Looper binds to the thread that initialises this class; appendLog
     * posts its scroll through it.
     */
    private static Handler uiHandler = new Handler();

    TextView showView = null;
    ScrollView logScroll = null;

    /**
     * Written on the UI thread and read by the worker on every pass; volatile makes the change
     * visible without locking.
     */
    private volatile boolean stopRequested = false;
    /**
     * True while a polling thread runs; onStop waits until the worker clears it.
     */
    private volatile boolean reading = false;

    /**
     * Created on the UI thread each time a loop starts, so the worker's posts run on the UI
     * thread.
     */
    private Handler workerHandler = null;

    /**
     * Counts non-empty reads in the current loop and is reset at each start. It is written by the
     * worker and read in the posted runnables.
     */
    private int readCount = 0;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {

            // Hex accumulator for the single-read cases; it starts empty on every click.
            String trackData = "";

            switch (view.getId()) {
                case R.id.ButClear:
                    // trackData is still empty here, so this clears the field.
                    trackDataText.setText(trackData);
                    break;
                case R.id.ButTrack1:
                    // Blocking read on the UI thread with 1000 as the second argument. Each byte
                    // becomes "0x%02x,", with negative bytes shown unsigned: {0x3B, -1} gives
                    // "0x3b,0xff,".
                    byte[] track =PrinterActivity.printer.readTrack(1,1000);
                    if(track!=null)
                    {

                        if(track.length>0)
                        {
                            for (int i = 0; i < track.length; i++) {
                                trackData += String.format("0x%02x,", track[i]);
                            }
                            trackDataText.setText(trackData);
                        }
                        // The log gives the array length even when it is empty, in which case the
                        // field keeps its old text. A null result is logged as 0 bytes.
                        appendLog(String.format("Read Track%d Data %d bytes", 1,track.length));
                    }
                    else
                        appendLog(String.format("Read Track%d Data %d bytes",1,0));
                    break;
                case R.id.ButTrack2:
                    // Same handling as Track1, passing 2.
                    track =PrinterActivity.printer.readTrack(2,1000);
                    if(track!=null)
                    {

                        if(track.length>0)
                        {
                            for (int i = 0; i < track.length; i++) {
                                trackData += String.format("0x%02x,", track[i]);
                            }
                            trackDataText.setText(trackData);
                        }
                        appendLog(String.format("Read Track%d Data %d bytes",2,track.length));
                    }
                    else
                        appendLog(String.format("Read Track%d Data %d bytes",2,0));

                    break;
                case R.id.ButTrack3:
                    // Same handling as Track1, passing 3.
                    track =PrinterActivity.printer.readTrack(3,1000);
                    if(track!=null)
                    {
                        if(track.length>0)
                        {
                            for (int i = 0; i < track.length; i++) {
                                trackData += String.format("0x%02x,", track[i]);
                            }
                            trackDataText.setText(trackData);
                        }
                        appendLog(String.format("Read Track%d Data %d bytes",3,track.length));
                    }
                    else
                        appendLog(String.format("Read Track%d Data %d bytes",3,0));
                    break;
                case R.id.ButTrack12:
                    // The caption doubles as state: "Track12" means idle and starts a loop,
                    // anything else is treated as Stop. The layout caption must be exactly
                    // "Track12" for a loop to start.
                    final String caption12 = track12Button.getText().toString();
                    if("Track12".equals(caption12)) {
                        stopRequested = false;
                        track12Button.setText("Stop");
                        // Both loops share stopRequested, reading, readCount and workerHandler, so
                        // the other loop's button stays disabled while this one runs.
                        track123Button.setEnabled(false);
                        workerHandler = new Handler();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                reading = true;
                                readCount = 0;
                                while (!stopRequested) {
                                    // Polls with 4; only non-empty results update the count and
                                    // the field.
                                    byte[] track =PrinterActivity.printer.readTrack(4,1000);
                                    if (track != null && track.length > 0) {
                                        readCount++;
                                        final String text;
                                        String trackText = "";
                                        for (int i = 0; i < track.length; i++) {
                                            trackText += String.format("0x%02x,", track[i]);
                                        }
                                        text = trackText;
                                        // text is a final copy for this read. readCount is read
                                        // when the runnable runs, so it may already be higher than
                                        // it was for this read.
                                        workerHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                countView.setText(String.format("%d", readCount));
                                                trackDataText.setText(text);
                                            }
                                        });
                                    }
                                    // 200 ms pause between polls. An interrupt is only printed and
                                    // the loop carries on until stopRequested is set.
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                // After the loop ends, the caption and the other button are
                                // restored on the UI thread.
                                workerHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        track12Button.setText("Track12");
                                        track123Button.setEnabled(true);
                                    }
                                });
                                reading = false;
                            }
                        }).start();
                    }
                    else
                    stopRequested = true;
                    break;
                case R.id.ButTrack23:
                    // Single read passing 5, logged under the label 23.
                    track =PrinterActivity.printer.readTrack(5,1000);
                    if(track!=null)
                    {
                        if(track.length>0)
                        {
                            for (int i = 0; i < track.length; i++) {
                                trackData += String.format("0x%02x,", track[i]);
                            }
                            trackDataText.setText(trackData);
                        }
                        appendLog(String.format("Read Track%d Data %d bytes",23,track.length));
                    }
                    else
                        appendLog(String.format("Read Track%d Data %d bytes",23,0));
                    break;
                case R.id.ButTrack123:
                    // Same toggle as Track12 with caption "Track123", polling with 6 and disabling
                    // the Track12 button while it runs.
                    final String caption123 = track123Button.getText().toString();
                    if("Track123".equals(caption123)) {
                        stopRequested = false;
                        track123Button.setText("Stop");
                        track12Button.setEnabled(false);
                        workerHandler = new Handler();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                reading = true;
                                readCount = 0;
                                while (!stopRequested) {
                                    byte[] track =PrinterActivity.printer.readTrack(6,1000);
                                    if (track != null && track.length > 0) {
                                        readCount++;
                                        final String text;
                                        String trackText = "";
                                        for (int i = 0; i < track.length; i++) {
                                            trackText += String.format("0x%02x,", track[i]);
                                        }
                                        text = trackText;
                                        workerHandler.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                countView.setText(String.format("%d", readCount));
                                                trackDataText.setText(text);
                                            }
                                        });
                                    }
                                    try {
                                        Thread.sleep(200);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                }
                                workerHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        track123Button.setText("Track123");
                                        track12Button.setEnabled(true);
                                    }
                                });
                                reading = false;
                            }
                        }).start();
                    }
                    else
                        stopRequested = true;
                    break;
                case R.id.ButBack:
                    finish();
                    break;
            }
        }
    };

    /**
     * The line is appended at once. The scroll is posted through uiHandler from a short-lived
     * thread, so it runs after the new text has been laid out and the measured height includes it.
     */
    private void appendLog(final String text) {
        showView.append(text + "\r\n");
        new Thread(new Runnable() {
            @Override
            public void run() {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Scrolls to the bottom: content height minus viewport height, clamped at
                        // 0. For example, 1200 px of text in an 800 px view gives 400; text
                        // shorter than the view gives 0.
                        int off = showView.getMeasuredHeight() - logScroll.getMeasuredHeight();
                        if (off < 0)
                            off = 0;
                        logScroll.scrollTo(0, off);
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // All eight buttons share clickListener, which tells them apart by view id.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_track);

        clearButton = (Button) findViewById(R.id.ButClear);
        clearButton.setOnClickListener(clickListener);
        backButton = (Button) findViewById(R.id.ButBack);
        backButton.setOnClickListener(clickListener);
        track1Button = (Button) findViewById(R.id.ButTrack1);
        track1Button.setOnClickListener(clickListener);
        track2Button = (Button) findViewById(R.id.ButTrack2);
        track2Button.setOnClickListener(clickListener);
        track3Button = (Button) findViewById(R.id.ButTrack3);
        track3Button.setOnClickListener(clickListener);
        track12Button = (Button) findViewById(R.id.ButTrack12);
        track12Button.setOnClickListener(clickListener);
        track23Button = (Button) findViewById(R.id.ButTrack23);
        track23Button.setOnClickListener(clickListener);
        track123Button = (Button) findViewById(R.id.ButTrack123);
        track123Button.setOnClickListener(clickListener);
        trackDataText = (EditText) findViewById(R.id.EdTrack1);
        countView = (TextView) findViewById(R.id.tvCount);
        showView = (TextView) findViewById(R.id.tvShow);
        logScroll = (ScrollView) findViewById(R.id.tvShowScol);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Sets the stop flag, then blocks the UI thread in 100 ms steps until the worker clears
        // reading. The wait can last for the worker's current read plus its 200 ms sleep; the
        // worker's final button-restoring post runs afterwards.
        stopRequested = true;
        while (reading) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
