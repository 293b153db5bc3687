/*
 * Hosts the two-tab main screen and ties background work to the activity lifecycle. onCreate calls
 * shutdown on the Airtime instance, prepares the in-app update manager and builds the tab pager.
 * onResume registers the mail and promo receivers, starts the mail service, starts the promo
 * service only when due, subscribes to EventBus and checks for updates; onPause undoes the
 * receiver and EventBus registration. Mail events keep the mail menu icon in step with whether any
 * unread MailMessage remains in Realm, and selecting a card opens CardsActivity.
 */
package gr.sysatix.airtime.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.models.CardItem;
import gr.sysatix.airtime.services.mail.MailService;
import gr.sysatix.airtime.services.promo.PromoService;

import io.realm.Realm;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.airtime.core.InAppUpdateManager;
import app.airtime.core.RealmHelper;
import logging.ErrorLogger;
import app.topup.CardsFragment;
import app.topup.UnreadMailDialog;

import messaging.MailMessageReceiver;
import mail.MailMessage;
import receivers.PromoReceiver;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The main activity
 */
public class MainActivity extends AirtimeActivity implements CardsFragment.OnCardSelectedListener {

    /**
     * Receivers are created on first registration and then reused, so each onResume/onPause pair
     * registers and unregisters the same instance.
     */
    private MailMessageReceiver messageReceiver;
    private PromoReceiver promoReceiver;
    /**
     * Time of the back press that last showed the exit toast. The starting value of 0 makes the
     * first press always show the toast.
     */
    private long lastBackPressTime = 0;
    private InAppUpdateManager updateManager;

    private void registerMessageReceiver() {
        if (messageReceiver == null) {
            messageReceiver = new MailMessageReceiver();
        }
        registerReceiver(messageReceiver, MailMessageReceiver.intentFilter());
    }

    private void registerPromoReceiver() {
        if (promoReceiver == null) {
            promoReceiver = new PromoReceiver();
        }
        registerReceiver(promoReceiver, PromoReceiver.intentFilter());
    }

    private void setupViewPager(ViewPager viewPager) {
        TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager());
        // The order of addFragment calls sets the tab order, and each title is stored at the same
        // index as its fragment.
        adapter.addFragment(CardsFragment.newInstanceForType(1), "airtime");
        adapter.addFragment(CardsFragment.newInstanceForType(3), "bill");
        viewPager.setAdapter(adapter);
    }

    private void shutdownAirtime() {
        Airtime.getInstance().shutdown();
    }

    /**
     * Returns true when no promo run is recorded, or when at least two whole days have passed
     * since the last one. The millisecond gap is divided by one day and truncated: 47 hours gives
     * 1, not due; 48 hours gives 2, due. A clock set before the last run gives a negative value,
     * also not due.
     */
    private boolean isPromoDue() {
        Calendar lastRun = Airtime.getInstance().preferences.getPromoUpdateDate();
        if (lastRun == null) {
            return true;
        }
        Calendar now = Calendar.getInstance();
        int diff = (int) ((now.getTimeInMillis() - lastRun.getTimeInMillis()) / (24 * 60 * 60 * 1000L));
        return !(diff <= 1);
    }

    private void startMailService() {
        Intent mailServiceIntent = new Intent(this, MailService.class);
        // Reads the station data saved by the login screen; this assumes getStationData returns a
        // stored object.
        mailServiceIntent.putExtra("station_id", Airtime.getInstance().preferences.getStationData().stationId);
        mailServiceIntent.putExtra("station_name", Airtime.getInstance().preferences.getStationData().stationName);
        mailServiceIntent.putExtra("station_serial_number", Airtime.getInstance().preferences.getStationData().stSerialnumber);
        startService(mailServiceIntent);
    }

    private void startPromoServiceIfDue() {
        if (!isPromoDue()) {
            ErrorLogger.debug("Skipping running promo service");
            return;
        }
        ErrorLogger.debug("Running promo service");
        startService(new Intent(this, PromoService.class));
        // The run date is recorded right after the service is started, so the next due check
        // counts from the start and not from when the service finishes.
        Airtime.getInstance().preferences.markPromoUpdateDate();
    }

    @Override
    public void onBackPressed() {
        // A second press within 3000 ms of the one that showed the toast exits. A slower press
        // restarts the window and shows the toast again.
        if ((System.currentTimeMillis() - lastBackPressTime) > 3000) {
            lastBackPressTime = System.currentTimeMillis();
            Toast.makeText(this, R.string.Press_back_again_to_exit, Toast.LENGTH_SHORT).show();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        shutdownAirtime();

        // The listener completes an update as soon as it is ready and shows progress while it
        // loads. It can use updateManager because checks only begin in onResume, after this
        // assignment.
        updateManager = new InAppUpdateManager(this, new InAppUpdateManager.UpdateListener() {
            @Override
            public void onUpdateReady() {
                updateManager.completeUpdate();
            }

            @Override
            public void onUpdateLoading() {
                showProgress(getString(R.string.in_app_update_loading));
            }
        });

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setLogo(R.drawable.netlink_logo_white);
        getSupportActionBar().setTitle("");

        ViewPager viewPager = findViewById(R.id.viewpager);
        setupViewPager(viewPager);

        TabLayout tabLayout = findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Airtime.getInstance().shutdown();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageRead(UnreadMailDialog.UpdateEvent event) {
        Realm realm = RealmHelper.getRealm();
        // The icon goes back to the plain mail icon only when no MailMessage with isRead false
        // remains, and only if the menu item exists yet.
        if (mailMenuItem != null && realm.where(MailMessage.class).equalTo("isRead", false).findFirst() == null) {
            mailMenuItem.setIcon(R.drawable.ic_mail);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageReceived(MailMessageReceiver.MessageReceivedEvent event) {
        Realm realm = RealmHelper.getRealm();
        // Counterpart to onMessageRead: any remaining unread message switches to the alternate
        // mail icon.
        if (mailMenuItem != null && realm.where(MailMessage.class).equalTo("isRead", false).findFirst() != null) {
            mailMenuItem.setIcon(R.drawable.mail2);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Registration is checked in both directions, so repeated pause and resume never registers
        // twice or unregisters a missing subscriber.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        // The receivers are non-null after the first onResume, so every later onPause unregisters
        // them.
        if (messageReceiver != null) {
            unregisterReceiver(messageReceiver);
        }

        if (promoReceiver != null) {
            unregisterReceiver(promoReceiver);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerMessageReceiver();
        registerPromoReceiver();
        startMailService();
        // The mail service starts on every resume, but the promo service may be skipped according
        // to isPromoDue.
        startPromoServiceIfDue();

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        updateManager.checkForUpdates();
    }

    @Override
    public void onCardSelected(CardItem cardItem) {
        Intent intent = new Intent(this, CardsActivity.class);
        intent.putParcelableArrayListExtra("EXTRA_PRODUCTS", cardItem.products);
        intent.putExtra("EXTRA_TITLE", cardItem.title);
        startActivity(intent);
    }

    /**
     * Pager adapter backed by two parallel lists. Fragments are added before the adapter is
     * attached to the ViewPager, as setupViewPager does.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
}
