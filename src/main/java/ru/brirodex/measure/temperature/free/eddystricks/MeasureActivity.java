/*
 * Shows an estimate of the surrounding temperature taken from the battery temperature broadcast,
 * in Celsius or Fahrenheit, over a background chosen by range. A receiver registered in onCreate
 * turns each battery broadcast into whole degrees and calls onTemperatureChanged. That method
 * subtracts an offset, picks the background and calls updateDisplay. updateDisplay draws the value
 * in the unit stored under a shared preference flag, and on every eighth call it either asks for a
 * rating or, once a rating is stored, shows an ad. The unit button flips the stored flag and
 * redraws.
 */
package ru.brirodex.measure.temperature.free.eddystricks;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.startapp.android.publish.StartAppAd;
import com.startapp.android.publish.StartAppSDK;

public class MeasureActivity extends Activity {

	/**
	 * Registered in onCreate and unregistered in onDestroy, so the two must stay paired.
	 */
	private TemperatureReceiver receiver;
	private TextView temperatureView;
	private TextView unitView;
	private RelativeLayout backgroundLayout;
	private Button unitButton;
	private SharedPreferences preferences;
	/**
	 * Preference key whose true value means Fahrenheit; a missing value reads as false, so Celsius
	 * is the default.
	 */
	private final String unitKey = "fahr";
	/**
	 * Set to true once OK is pressed on the rating prompt; after that every eighth update shows an
	 * ad instead of the prompt.
	 */
	private final String ratingKey = "rating";
	private Context context = this;
	private boolean ratingDialogShown = false;
	/**
	 * Counts every updateDisplay call, from broadcasts and from unit button presses alike.
	 */
	private int counter = 0;
	/**
	 * Holds 0 until the first broadcast arrives, so toggling the unit before then shows 0 or 32.
	 */
	private int celsius = 0;
	
	private StartAppAd ad = new StartAppAd(this);
	
	
	/**
	 * Shows the ad loaded so far, then starts loading the next one for the following call.
	 */
	private void refreshAd() {
		 
		ad.showAd();   

		ad.loadAd(); 
	}
	
	@Override
	public void onResume() {
	    super.onResume();
	    ad.onResume();
	}

	@Override
	public void onPause() {
	    super.onPause();
	    ad.onPause();
	}

	@Override
	public void onDestroy() {
	    unregisterReceiver(receiver);
	    super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
	    ad.onBackPressed();
	    super.onBackPressed();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	    // Set before setContentView so the layout is laid out full screen from the start.
	    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	                         WindowManager.LayoutParams.FLAG_FULLSCREEN);
		
		
		StartAppSDK.init(this, "YOUR_STARTAPP_APP_ID", false);

		
		setContentView(R.layout.measure);
		
		preferences = getSharedPreferences(getPackageName(),
				Context.MODE_PRIVATE);

		WifiManager wifi = (WifiManager) getSystemService(Context.WIFI_SERVICE);

		wifi.setWifiEnabled(true);

		// The battery broadcast is sticky, so the receiver gets the current reading soon after
		// registering, without waiting for a change.
		receiver = new TemperatureReceiver(this);
		registerReceiver(receiver, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));

		// The asset font is applied to the temperature and info text but not to the unit label.
		Typeface tf = Typeface.createFromAsset(this.getAssets(),
				"THERMOMETER.ttf");
		temperatureView = findViewById(R.id.actual);
		unitView = findViewById(R.id.info2);
		TextView infoView = findViewById(R.id.info);
		backgroundLayout = findViewById(R.id.full);
		unitButton = findViewById(R.id.cf);
		temperatureView.setTypeface(tf);
		infoView.setTypeface(tf);
		
		unitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SharedPreferences.Editor edit = preferences.edit();
				if(preferences.getBoolean(unitKey, false)) {
					edit.putBoolean(unitKey, false);
					unitView.setText("\u00B0C");
				}
				else {
					edit.putBoolean(unitKey, true);
					unitView.setText("\u00B0F");
				}
				
				// commit writes synchronously, so updateDisplay reads the new unit on the next
				// line.
				edit.commit();
				updateDisplay();
			}
		});

		if (preferences.getBoolean(unitKey, false))
			unitView.setText("\u00B0F");
		else
			unitView.setText("\u00B0C");
		
		// Pressing OK on the info dialog shows the first ad.
		new AlertDialog.Builder(this)
		.setTitle("INFORMATION")
		.setMessage("To get the most precisely temperature - please don't use your phone for some time before opening this app. Otherwise the temperature can be higher than it is in real.")
        .setPositiveButton("OK", new DialogInterface.OnClickListener() {
            
			@Override
			public void onClick(DialogInterface dialog, int which) {
            	refreshAd();
            }
        }).show();
	}

	/**
	 * Takes whole degrees Celsius from the receiver.
	 */
	public void onTemperatureChanged(int temp) {
		// The battery runs a few degrees warmer than the surroundings
		celsius = temp - 3;

		// Above 25 uses plus, 11 to 25 uses zero, and 10 or below uses minus; for example, a
		// battery at 31 gives 28, which picks plus.
		if (celsius > 25)
			backgroundLayout.setBackgroundResource(R.drawable.plus);
		else if (celsius > 10)
			backgroundLayout.setBackgroundResource(R.drawable.zero);
		else
			backgroundLayout.setBackgroundResource(R.drawable.minus);
		updateDisplay();

	}

	private void updateDisplay() {
		if (preferences.getBoolean(unitKey, false)) {
			// For example, 28 gives 32 + 50.4 = 82.4, which the cast truncates to 82; -1 gives
			// 30.2, which becomes 30.
			int fahrenheit = (int) (32 + (1.8 * celsius));
			temperatureView.setText(""+fahrenheit);
		}
		else 
			temperatureView.setText(""+celsius);
		
		counter++;
		// Calls 8, 16, 24 and so on reach this branch.
		if (counter % 8 == 0) {
			if (!preferences.getBoolean(ratingKey, false)) {
				showRatingPrompt();
			} else {
				refreshAd();
			}
		}

		// The unit label is set again here so it always matches the stored flag after a redraw.
		if (preferences.getBoolean(unitKey, false))
			unitView.setText("\u00B0F");
		else
			unitView.setText("\u00B0C");
	}

	public void showRatingPrompt() {
        // The flag stops a second prompt from stacking on one that is open. Either button, or
        // cancelling it, clears it. The isFinishing check avoids opening a dialog for an
        // activity that is going away.
        if (!ratingDialogShown && !isFinishing()) {

            // context is this activity, so the dialog and the store intent both use it.
            AlertDialog.Builder alert = new AlertDialog.Builder(this.context);

            alert.setTitle("Question");
            alert.setMessage("Please rate this app if you like it");
            alert.setNegativeButton("No",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                        	refreshAd();
                            ratingDialogShown = false;
                        }
                    });
            alert.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog,
                                int whichButton) {
                            try {
                                Intent intent = new Intent(
                                        Intent.ACTION_VIEW);
                                intent.setData(Uri
                                        .parse("market://details?id="
                                                + context
                                                        .getPackageName()));
                                // If no app handles the market scheme, startActivity throws, and
                                // the catch shows an ad instead.
                                context.startActivity(intent);
                            } catch (Exception e) {
                            	refreshAd();
                            }
                            // The rated flag is stored even when the store could not be opened, so
                            // the prompt never returns after OK.
                            SharedPreferences.Editor edit = preferences.edit();
            				edit.putBoolean(ratingKey, true);
            				edit.commit();
                            
                            ratingDialogShown = false;
                        }
                    });
            alert.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    ratingDialogShown = false;
                }
            });
            alert.show();
            // The flag is set after show(); the button and cancel callbacks run later on the main
            // thread and clear it again.
            ratingDialogShown = true;
        }

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	/**
	 * Forwards readings to the enclosing activity's onTemperatureChanged; onReceive does not use
	 * the stored context.
	 */
	class TemperatureReceiver extends BroadcastReceiver {
		Context context;
		int temperature = 0;

		public TemperatureReceiver(Context context) {
			this.context = context;
		}

		@Override
		public void onReceive(Context ctx, Intent intent) {
			// Battery temperature is reported in tenths of a degree Celsius
			temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE,
					0);
			// Integer division truncates, so 315 becomes 31 and then 28 after the offset.
			onTemperatureChanged(temperature / 10);

		}

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed = false;
		int id = item.getItemId();

		//noinspection SimplifiableIfStatement
		if (id == R.id.action_settings) {
			// Shares a store link as plain text through the chooser; if starting it fails, an ad
			// is shown instead.
			try {
				Intent sendIntent = new Intent();
				sendIntent.setAction(Intent.ACTION_SEND);
				sendIntent
						.putExtra(
								Intent.EXTRA_TEXT,
								"https://play.google.com/store/apps/details?id=" + getPackageName());
				sendIntent.setType("text/plain");
				sendIntent.putExtra( Intent.EXTRA_SUBJECT, getString(R.string.app_name));
				startActivity(Intent.createChooser(sendIntent, "Share via"));
			} catch (Exception e) {
				refreshAd();
			}
			processed = true;

		}else if (id == R.id.action_settings2) {
			// When FirstActivity.enabled is true, this opens a store search, with an ad as the
			// fallback; otherwise it only shows an ad.
			if (FirstActivity.enabled) {
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(Uri
							.parse("market://search?q=pub:ExampleDeveloper"));
					startActivity(intent);
				} catch (Exception e) {
					refreshAd();
				}
			} else {
				refreshAd();
			}
			processed = true;

		}

		// Only ids other than the two handled above reach the base implementation.
		if (!processed) {
			processed = super.onOptionsItemSelected(item);
		}

		return processed;
	}
}
