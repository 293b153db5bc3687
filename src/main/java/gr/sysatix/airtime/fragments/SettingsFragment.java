/*
 * Builds the settings screen from a preference resource and wires each entry: a printer model
 * list, a list of bonded Bluetooth printers that needs runtime permissions, a hidden debug entry,
 * a reprint of the last stored top-up, and logout. List preferences show the label of their
 * selected entry as summary through one shared change listener, which is seeded from the stored
 * shared preference values at setup. refreshPrinterList runs at creation and again from
 * onRequestPermissionsResult once permissions are held; until then the printer list is empty and a
 * permission request is made. Reprint and logout both show a non-cancelable progress dialog found
 * by a fixed tag; reprint hides it after a fixed delay, and logout clears local state before
 * opening the login screen.
 */
package gr.sysatix.airtime.fragments;

import android.Manifest;
import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.evernote.android.job.JobManager;

import app.airtime.core.AppSessions;
import app.airtime.core.PermissionHelper;
import app.airtime.core.RealmHelper;
import app.topup.ProgressDialogFragment;

import gr.sysatix.airtime.Airtime;
import gr.sysatix.airtime.R;
import gr.sysatix.airtime.activities.LoginActivity;
import gr.sysatix.airtime.activities.PrinterActivity;
import gr.sysatix.airtime.net.models.AirtimeResponse;
import gr.sysatix.airtime.net.models.TopupVoucherResponse;
import gr.sysatix.airtime.net.models.products.Product;
import gr.sysatix.airtime.printer.Printer;
import gr.sysatix.airtime.printer.PrinterHelper;
import gr.sysatix.airtime.services.mail.MailService;

import io.realm.Realm;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import logging.ErrorLogger;
import mail.MailMessage;
import airtime.model.TopupRecord;

import retrofit2.Call;
import retrofit2.Response;

import printerevents.Notice;

public class SettingsFragment extends PreferenceFragmentCompat
{
	/**
	 * Bonded-device list whose entries are device names and whose values are addresses, both
	 * filled by refreshPrinterList; it must be assigned before that method runs.
	 */
	private ListPreference		printerPreference;

	/**
	 * Created in onCreatePreferences and used by the permission check, the permission request and
	 * the result callback.
	 */
	private PermissionHelper	permissionHelper;

	//---------------------------------------------------------------------------------------------

	private class DeviceEntry
	{
		String name;
		String address;
		public DeviceEntry(String name, String address)
		{
			this.name = name;
			this.address = address;
		}
	}

	//---------------------------------------------------------------------------------------------

	private Preference.OnPreferenceChangeListener valueChangeListener =
			(preference, value) -> onPreferenceValueChange(preference, value);

	//---------------------------------------------------------------------------------------------

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

		permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);

		// The printer list is rebuilt only when hasPermissions reports the Bluetooth set as held;
		// otherwise it keeps its current, possibly empty, entries.
		if(permissionHelper.hasPermissions(getBluetoothPermissions())) {
			refreshPrinterList();
		}
	}

	//---------------------------------------------------------------------------------------------

	@Override
	public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
	{
		// Must exist before refreshPrinterList below, which asks it about permissions.
		permissionHelper = new PermissionHelper(getActivity());

		//---

		addPreferencesFromResource(R.xml.pref_settings);
		setHasOptionsMenu(true);

		//---

		ListPreference modelPreference = findPreference("pref_printer_model");
		// Entries and values are the same array, so the stored value is the displayed name and
		// findValueIndex maps it straight back to that name.
		modelPreference.setEntries(PrinterHelper.PRINTER_NAMES);
		modelPreference.setEntryValues(PrinterHelper.PRINTER_NAMES);
		initPreferenceSummary(modelPreference);
		// This replaces the listener that initPreferenceSummary set on the line above; the model
		// change is logged first, and because it returns true the && lets the summary update run
		// too.
		modelPreference.setOnPreferenceChangeListener((preference, value) -> onPrinterModelChange(preference, value) && onPreferenceValueChange(preference, value));

		//---

		printerPreference = findPreference("pref_printer");

		// Filled before initPreferenceSummary so the stored address can be matched to a device
		// name; with no permission or no match the summary is blank.
		refreshPrinterList();

		initPreferenceSummary(printerPreference);

		//---

		Preference debugPrinterButton = findPreference("pref_printer_debug");
		// Hidden, so the printer test screen is reachable only if this entry is made visible
		// again.
		debugPrinterButton.setVisible(false);
		debugPrinterButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				startActivity(new Intent(getActivity(), PrinterActivity.class));

				return true;
			}
		});

		//---

		Preference printLastProduct = findPreference("pref_print_last_product");
		printLastProduct.setVisible(true);
		printLastProduct.setEnabled(false);

		// Read once when the screen is built; the entry stays disabled when no record is stored,
		// which keeps the click handler below from being reached with a null record.
		TopupRecord lastRecord = RealmHelper.getTopupRecord();

		if(lastRecord != null) {
			printLastProduct.setEnabled(true);
		}

		printLastProduct.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				Product lastProduct = lastRecord.copyProduct();
				TopupVoucherResponse topupVoucherResponse = lastRecord.realmGet$topupResponse().getTopupVoucherResponse();

				showProgressDialog();

				// Local time with a 24-hour clock and seconds is embedded in the event text sent
				// to the server.
				LocalDateTime date = LocalDateTime.now();
				DateTimeFormatter formatter =
						DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
				String formattedDate = date.format(formatter);

				// The reprint event is reported asynchronously and its result is only logged;
				// printing below does not wait for it.
				Airtime
						.getInstance()
						.apiClient
						.getApi()
						.insertCallbackEvent("REPRINT -- Time: "+formattedDate+", Product: " + lastProduct.realmGet$name() + ", Transaction ID: " + topupVoucherResponse.transactionId + ", Batch Number: " + topupVoucherResponse.serialNo + ", Topup ID: " + lastProduct.realmGet$topupId() )
						.enqueue(
								new retrofit2.Callback<AirtimeResponse.BaseResponse>()
								{
									@Override
									public void onFailure(
											Call<AirtimeResponse.BaseResponse> call,
											Throwable t)
									{
										ErrorLogger.error(t, call.toString());
									}
									@Override
									public void onResponse(
											Call<AirtimeResponse.BaseResponse> call,
											Response<AirtimeResponse.BaseResponse> response)
									{
										ErrorLogger.debug("insertCallbackEvent: with status " + response.isSuccessful());
									}
								});

				String printerAddress = Airtime
						.getInstance()
						.preferences
						.getPrinterAddress();
				// Connects to the stored address, and the status check then decides whether to
				// print; the failure toast is posted through runOnUiThread so it is shown on the
				// UI thread.
				Airtime.getInstance().printer.connect(printerAddress);
				Airtime.getInstance().printer.checkStatus(new Printer.StatusCallback()
				{
					@Override
					public void onStatus(Notice notice)
					{
						if(notice.isSuccess()) {
							// Prints the stored product and voucher response with false as the
							// third argument; any exception is only logged.
							try {
								Airtime
										.getInstance()
										.printer
										.printTopupVoucher(
												lastProduct,
												topupVoucherResponse,
												false);
							}
							catch(Exception e) {
								ErrorLogger.error(e, e.getMessage());
							}
						}
						else {
							getActivity().runOnUiThread(new Runnable()
							{
								@Override
								public void run()
								{
									Toast
											.makeText(
													getActivity(),
													getString(
															R.string.connecting_to_printer_fail,
															Airtime
																	.getInstance()
																	.preferences
																	.getPrinterName()
																	.toString(),
															Airtime
																	.getInstance()
																	.preferences
																	.getPrinterAddress()),
													Toast.LENGTH_LONG)
											.show();
								}
							});
						}
					}
				});

				// The dialog is dismissed 12 seconds (12 * 1000 ms) later whatever the print
				// outcome, since nothing in the status callback dismisses it.
				new Handler().postDelayed(new Runnable()
				{
					public void run()
					{
						dismissProgressDialog();
					}
				}, 12 * 1000);

				return true;
			}
		});

		//---

		Preference logoutButton = findPreference("pref_logout");
		logoutButton.setSummary(Airtime.getInstance().preferences.getStationData().stationName);
		logoutButton.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
		{
			@Override
			public boolean onPreferenceClick(Preference preference)
			{
				showProgressDialog();

				// Both callbacks call logoutLocally, so local logout happens whether the server
				// call fails, succeeds or returns an error status.
				Airtime
						.getInstance()
						.apiClient
						.getApi()
						.logout()
						.enqueue(new retrofit2.Callback<AirtimeResponse.BooleanResponse>()
						{
							@Override
							public void onFailure(
									Call<AirtimeResponse.BooleanResponse> call,
									Throwable t)
							{
								ErrorLogger.error(t, "LOGOUT FAIL: " + call.toString());

								logoutLocally();
							}

							@Override
							public void onResponse(
									Call<AirtimeResponse.BooleanResponse> call,
									Response<AirtimeResponse.BooleanResponse> response)
							{
								logoutLocally();
							}
						});

				return true;
			}
		});
	}

	//---------------------------------------------------------------------------------------------

	private boolean onPreferenceValueChange(Preference preference, Object value)
	{
		// For a list preference the summary is the label of the matching entry, for any other
		// preference it is the value's string form. Example: values [addrA, addrB] and value addrB
		// give index 1, so the summary becomes entries[1], the second device's name.
		if(preference instanceof ListPreference) {
			ListPreference listPreference = (ListPreference) preference;

			int index = findValueIndex(listPreference, (CharSequence) value);

			// The index comes from searching getEntryValues but is used on getEntries, so it is
			// bounds-checked against getEntries. An index of -1 also fails this check.
			if(0 <= index && index < listPreference.getEntries().length) {
				preference.setSummary(listPreference.getEntries()[index]);
			}
			else {
				preference.setSummary("");
			}
		}
		else {
			preference.setSummary(value.toString());
		}

		// Always returns true, so the new value is stored.
		return true;
	}

	//---------------------------------------------------------------------------------------------

	private static boolean onPrinterModelChange(
			Preference preference,
			Object value)
	{
		// Only logs; returning true lets onPreferenceValueChange run after it in the combined
		// listener.
		ErrorLogger.debug("PrinterModelDidChange %s", value.toString());

		return true;
	}

	//---------------------------------------------------------------------------------------------

	private void logoutLocally()
	{
		Airtime.getInstance().preferences.clearCredentials();
		MailService.getInstance().onDestroy();
		AppSessions.clearSession();

		JobManager.instance().cancelAllForTag("job_resources_sync_tag");

		clearDatabase();

		// The network callback can arrive after the fragment is detached; then no screen is
		// opened, but the local data above has already been cleared.
		if(getActivity() != null) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.addFlags(
					Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(intent);
		}
	}

	//---------------------------------------------------------------------------------------------

	private String[] getBluetoothPermissions()
	{
		// BLUETOOTH and BLUETOOTH_ADMIN are always requested; on API level S and above CONNECT and
		// SCAN are added, giving two or four entries.
		List<String> permissions = new ArrayList<String>();

		permissions.add(Manifest.permission.BLUETOOTH);
		permissions.add(Manifest.permission.BLUETOOTH_ADMIN);

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			permissions.add(Manifest.permission.BLUETOOTH_CONNECT);
			permissions.add(Manifest.permission.BLUETOOTH_SCAN);
		}

		String[] permissions_list = new String[permissions.size()];
		return permissions.toArray(permissions_list);
	}

	//---------------------------------------------------------------------------------------------

	private void showProgressDialog()
	{
		// Looked up by a fixed tag so that a repeated click reuses the dialog already showing
		// instead of stacking another.
		ProgressDialogFragment progress = (ProgressDialogFragment) getFragmentManager().findFragmentByTag(
				"PROGRESS_FRAGMENT_DIALOG_TAG");

		if(progress == null) {
			progress = ProgressDialogFragment.newInstance(-1, "", false);
			progress.show(getFragmentManager(), "PROGRESS_FRAGMENT_DIALOG_TAG");
		}

		// Set on every call, so whichever instance is found cannot be dismissed by the user.
		progress.setCancelable(false);
	}

	//---------------------------------------------------------------------------------------------

	private void initPreferenceSummary(Preference preference)
	{
		preference.setOnPreferenceChangeListener(valueChangeListener);

		// The stored string, or "" when absent, is passed to the listener directly to seed the
		// summary; calling it this way does not save anything.
		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(preference.getContext());
		String prefValue = preferences.getString(preference.getKey(), "");
		valueChangeListener.onPreferenceChange(preference, prefValue);
	}

	//---------------------------------------------------------------------------------------------

	private boolean ensureBluetoothPermissions()
	{
		boolean result = true;

		String[] permissions = getBluetoothPermissions();

		// When any permission is reported missing, a request with a rationale string is started
		// and false is returned; the list is filled later from onRequestPermissionsResult.
		if(!permissionHelper.hasPermissions(permissions)) {
			permissionHelper.requestPermissions(permissions, R.string.permission_bluetooth_rationale);

			result = false;
		}

		return result;
	}

	//---------------------------------------------------------------------------------------------

	private void clearDatabase()
	{
		// Only the MailMessage class is passed to delete. Other stored data is left alone.
		Realm realm = RealmHelper.getRealm();
		// Realm writes must happen inside a transaction, so the delete sits between begin and
		// commit.
		realm.beginTransaction();

		realm.delete(MailMessage.class);

		realm.commitTransaction();
	}

	//---------------------------------------------------------------------------------------------

	private void refreshPrinterList()
	{
		// Names and addresses are built from the same list in the same order, so entry i and value
		// i describe the same device.
		List<DeviceEntry> devices = loadBondedDevices();

		CharSequence[] names = getDeviceNames(devices);
		CharSequence[] addresses = getDeviceAddresses(devices);

		printerPreference.setEntries(names);
		printerPreference.setEntryValues(addresses);
	}

	//---------------------------------------------------------------------------------------------

	@SuppressLint("MissingPermission")
	private List<DeviceEntry> loadBondedDevices()
	{
		List<DeviceEntry> deviceList = new ArrayList<DeviceEntry>();

		// Without permissions an empty list is returned, so the printer preference gets zero
		// entries.
		if(!ensureBluetoothPermissions()) {
			return deviceList;
		}

		BluetoothAdapter btAgent = BluetoothAdapter.getDefaultAdapter();
		// Only devices already bonded are listed; no discovery scan is made.
		Set<BluetoothDevice> deviceSet = btAgent.getBondedDevices();

		for(BluetoothDevice device : deviceSet) {
			DeviceEntry entry = new DeviceEntry(device.getName(), device.getAddress());

			deviceList.add(entry);
		}

		return deviceList;
	}

	//---------------------------------------------------------------------------------------------

	private CharSequence[] getDeviceAddresses(List<DeviceEntry> devices)
	{
		List<CharSequence> itemList = new ArrayList<>();

		for(DeviceEntry entry : devices) {
			itemList.add(entry.address);
		}

		CharSequence[] items = new CharSequence[itemList.size()];
		return itemList.toArray(items);
	}

	//---------------------------------------------------------------------------------------------

	private CharSequence[] getDeviceNames(List<DeviceEntry> devices)
	{
		List<CharSequence> itemList = new ArrayList<>();

		for(DeviceEntry entry : devices) {
			itemList.add(entry.name);
		}

		CharSequence[] items = new CharSequence[itemList.size()];
		return itemList.toArray(items);
	}

	//---------------------------------------------------------------------------------------------

	private int findValueIndex(ListPreference preference, CharSequence value)
	{
		// Linear search that returns the position of the first equal entry value, or -1 when none
		// matches or the value is null.
		int result = -1;
		int index = 0;

		for(CharSequence item : preference.getEntryValues()) {
			if(item.equals(value)) {
				result = index;
				break;
			}

			index++;
		}

		return result;
	}

	//---------------------------------------------------------------------------------------------

	public void dismissProgressDialog()
	{
		// Does nothing when no dialog with the tag exists; dismissAllowingStateLoss lets it run
		// even after the fragment state is saved, as when the 12-second timer fires in the
		// background.
		ProgressDialogFragment progress =
				(ProgressDialogFragment) getFragmentManager().findFragmentByTag(
						"PROGRESS_FRAGMENT_DIALOG_TAG");
		if(null != progress) {
			progress.dismissAllowingStateLoss();
		}
	}

	//---------------------------------------------------------------------------------------------

}
