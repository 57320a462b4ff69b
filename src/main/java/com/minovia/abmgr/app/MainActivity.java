/*
 * Shows Wi-Fi and internet connectivity status as text in textView1, refreshing it from lifecycle
 * callbacks, a menu action and system broadcasts. onStart registers the broadcast receivers and
 * onStop unregisters them, so their callbacks run while the activity is started. DisplayWiFiStatus
 * resets the text with setText and DisplayNwStatus appends to it, so every refresh calls them in
 * that order. The nested pager adapter builds fragments whose section numbers are one more than
 * their page positions.
 */
package com.minovia.abmgr.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.format.Formatter;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;
import java.util.Locale;

public class MainActivity extends Activity {

	private String tag;
	SectionsPagerAdapter mSectionsPagerAdapter;
	ViewPager mViewPager;

	/**
	 * Toasts whether the network in EXTRA_NETWORK_INFO is connected; only that extra decides the
	 * message.
	 */
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {
		@Override // Called when change in connectivity detected
		public void onReceive(Context context, Intent intent) {
			boolean noConnectivity = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_NO_CONNECTIVITY, Boolean.FALSE);
			String reason = intent
					.getStringExtra(ConnectivityManager.EXTRA_REASON);
			boolean isFailover = intent.getBooleanExtra(
					ConnectivityManager.EXTRA_IS_FAILOVER, Boolean.FALSE);

			NetworkInfo currentNetworkInfo = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
			NetworkInfo otherNetworkInfo = (NetworkInfo) intent
					.getParcelableExtra(ConnectivityManager.EXTRA_OTHER_NETWORK_INFO);

			if (currentNetworkInfo.isConnected())
				Toast.makeText(getApplicationContext(), "Connected",
						Toast.LENGTH_LONG).show();
			else
				Toast.makeText(getApplicationContext(), "Not Connected",
						Toast.LENGTH_LONG).show();
		}
	};

	/**
	 * When the supplicant extra is absent the flag defaults to true, so the toast then reads
	 * "connected"; it then redraws the status text.
	 */
	private BroadcastReceiver mWiFiSupplicantReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
			Boolean connStatus = intent.getBooleanExtra(WifiManager.EXTRA_SUPPLICANT_CONNECTED, true);
			String conn = "WiFi is "+ (connStatus? "connected" : "not connected");
			Toast.makeText(getApplicationContext(),conn,Toast.LENGTH_LONG).show();
			DisplayWiFiStatus(); 
		}
	};
	
	/**
	 * Redraws the status text on every broadcast it is registered for in onStart.
	 */
	private BroadcastReceiver mWiFiReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent){
      		DisplayWiFiStatus();
		}
	};


	/**
	 * Rewrites textView1 from scratch through setText, so anything appended after it, as
	 * DisplayNwStatus does, must be called afterwards. The switch is set to mirror the Wi-Fi
	 * enabled flag.
	 */
	public void DisplayWiFiStatus(){

		final TextView tv = (TextView) findViewById(R.id.textView1);
		final Switch wfswitch = (Switch) findViewById (R.id.switch1);
		WifiManager mwifi = (WifiManager) getSystemService(WIFI_SERVICE);
		Boolean wfStatus = mwifi.isWifiEnabled();

		if ( wfStatus== true) {

			List<ScanResult> networklist = mwifi.getScanResults();
			DhcpInfo di = mwifi.getDhcpInfo();
			wfswitch.setChecked(true);
			WifiInfo winfo = mwifi.getConnectionInfo();
			tv.setText("\r\nMy current state is ");
			String State = winfo.getSupplicantState().toString();
			tv.append(State);
			tv.append("\r\n");

			// The supplicant state is matched by its enum name; for example SCANNING with 5 scan
			// results shows "5 networks seen", and with 0 results it warns about the device
			// instead.
			if ( winfo.getSupplicantState().toString().equals("SCANNING") ) {
				if ( networklist.size() > 0 ) {
					tv.append( String.valueOf ( networklist.size() ));
					tv.append(" networks seen\r\nNo known network present :( \r\n");
				}
				else { 
					tv.append("\r\nNo network found in scan. There may be problem in your device.");
				}
			}
			else if ( winfo.getSupplicantState().toString().equals("COMPLETED") ) {
				tv.append("\r\nI am connected to ");
				tv.append(winfo.getSSID());
				tv.append("\r\nMy IP address is ");
				// formatIpAddress turns the integer address into dotted text.
				tv.append(Formatter.formatIpAddress(winfo.getIpAddress()));
				tv.append("\r\nMy Link Speed is ");
				tv.append(String.valueOf(winfo.getLinkSpeed()));	
				tv.append(" ");
				tv.append(WifiInfo.LINK_SPEED_UNITS);
				tv.append("\r\nMy Signal Strength(RSSI) is ");
				Integer rssi = winfo.getRssi();
				tv.append(rssi.toString());
				tv.append(" dBm");
				tv.append("\r\nMy MAC address is ");
				tv.append(winfo.getMacAddress());
			}
			else if ( winfo.getSupplicantState().toString().equals("ASSOCIATED") ) {
				tv.append("\r\nConnection in Progress !!! Wait a second ");
			}
			else {tv.append("\r\nNot a regular state");}
		} 
		else { 
			// When Wi-Fi is off, the system Wi-Fi settings screen is also launched, but only if
			// some activity resolves the intent, which avoids an ActivityNotFoundException.
			tv.setText("\r\nWE1: Wi-Fi is disabled on the device\r\n");
			wfswitch.setChecked(false);
			Intent openWiFiSettings = new Intent(Settings.ACTION_WIFI_SETTINGS);
			if (openWiFiSettings.resolveActivity(getPackageManager()) != null) {
				startActivity(openWiFiSettings);
			}
		}

	}




	/**
	 * Replaces the status text entirely, so it stays until the next DisplayWiFiStatus call.
	 */
	public void DisplayAboutWindow(){
		final TextView tv = (TextView) findViewById(R.id.textView1);
		tv.setText("\r\nThis is version 2.03 of Abode WiFi Manager\r\n");
		tv.append("Please contact contact@mail.example for suggestions");
		
	}

	/**
	 * Appends below the Wi-Fi text rather than replacing it. A null active network and any state
	 * other than CONNECTED both give the same "not present" line.
	 */
	public void DisplayNwStatus(){

		final TextView tv = (TextView) findViewById(R.id.textView1);
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		if ( activeNetwork == null ) {
			tv.append("\r\nInternet connectivity not present");
		}
		else {
			
			if ( activeNetwork.getState() == NetworkInfo.State.CONNECTED ) {
				tv.append("\r\nInternet connectivity present");
			}
			else {
				tv.append("\r\nInternet connectivity not present");
				
			}
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.test);
	}
	
	@Override
	protected void onStart(){
		super.onStart();
		// These registrations are undone in onStop, so the receivers only fire between onStart and
		// onStop.
		registerReceiver(mWiFiReceiver, new IntentFilter(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION));
		registerReceiver(mConnReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
		registerReceiver(mWiFiSupplicantReceiver, new IntentFilter(WifiManager.SUPPLICANT_CONNECTION_CHANGE_ACTION));
		registerReceiver(mWiFiReceiver, new IntentFilter(WifiManager.SUPPLICANT_STATE_CHANGED_ACTION));
		// Wi-Fi status comes first because its setText clears the view before the network line is
		// appended.
		DisplayWiFiStatus();
		DisplayNwStatus();
	}
	
	@Override
	protected void onStop(){
		super.onStop();
		unregisterReceiver(mWiFiReceiver);
		unregisterReceiver(mConnReceiver);
		unregisterReceiver(mWiFiSupplicantReceiver);
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// onResume follows onStart, so the text is rebuilt again here; since DisplayWiFiStatus
		// clears it first, the lines do not pile up.
		DisplayWiFiStatus();
		DisplayNwStatus();
	}
	
	@Override
	protected void onRestart(){
		super.onRestart();
		// Inflates the layout afresh before repainting, so the views found by id are the new ones.
		setContentView(R.layout.test);
		DisplayWiFiStatus();
		DisplayNwStatus();
	}
	
	@Override
	protected void onDestroy(){
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle action bar item clicks here.
		int id = item.getItemId();

		// The settings item refreshes the status text instead of opening a settings screen.
		if (id == R.id.action_settings) {
			DisplayWiFiStatus();
			DisplayNwStatus();
			return true;
		}
		else if ( id == R.id.action_about ) {
			DisplayAboutWindow();
			return true;
		}
		else {
			// Any other item falls back to the default handling, which reports it as not consumed.
			return  super.onOptionsItemSelected(item);}
	}

	/**
	 * A placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment {

		/**
		 * Bundle key under which newInstance stores the section number.
		 */
		private static final String ARG_SECTION_NUMBER = "section_number";

		/**
		 * Passes the number through the arguments bundle, which the framework restores when it
		 * re-creates the fragment.
		 */
		public static PlaceholderFragment newInstance(int sectionNumber) {
			PlaceholderFragment fragment = new PlaceholderFragment();
			Bundle args = new Bundle();
			args.putInt(ARG_SECTION_NUMBER, sectionNumber);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// Inflates the same layout as the activity; the stored section number is not read
			// here.
			View rootView = inflater.inflate(R.layout.test, container, false);
			return rootView;
		}
	}

	/**
	 * Supplies three pages; page position p becomes section p + 1, so position 0 is section 1.
	 */
	public class SectionsPagerAdapter extends FragmentPagerAdapter {

		public SectionsPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return PlaceholderFragment.newInstance(position + 1);
		}

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			// Titles are upper-cased with the default locale; a position outside 0 to 2 gets null.
			Locale l = Locale.getDefault();
			switch (position) {
			case 0:
				return getString(R.string.title_section1).toUpperCase(l);
			case 1:
				return getString(R.string.title_section2).toUpperCase(l);
			case 2:
				return getString(R.string.title_section3).toUpperCase(l);
			}
			return null;
		}
	}
}
