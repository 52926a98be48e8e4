/*
 * Starts the app: it chains a crash reporter in front of the previous default handler, waits for
 * storage permission, and stores the URI and ticket text of any VIEW intent in preferences. It
 * then syncs network time, writes the cloud sync flag and opens the main activity for the current
 * provider. If any of that fails, it falls back to a default provider through onProviderSelected.
 * After the first resume, a later resume finishes this activity once storage permission is held,
 * so returning to it closes it.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import de.callavan.lotto.provider.LottoLand;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.CloudSyncFlag;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.NetworkTime;
import de.callavan.lotto.util.Prefs;

import app.lottery.filter.TextResolver;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class LauncherActivity extends Activity implements ProviderSelectionListener {

	private static final String TAG = AppUtils.getClassTag(LauncherActivity.class);

	/**
	 * Set to true in onCreate so that the first onResume keeps the activity open; every later
	 * resume finishes it if storage permission is held.
	 */
	private boolean firstResume;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.initLibraries(this);
		Log.d(TAG, "onCreate() called.");
		setContentView(R.layout.initial_settings_view);
		firstResume = true;

		// The previous default handler must be read before it is replaced, so that CrashReporter
		// receives the original handler and not itself.
		final Thread.UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(new CrashReporter(getApplicationContext(), exceptionHandler));
		Prefs prefs = Prefs.getInstance();

		// When this returns false, the rest of startup is skipped; a granted result for request
		// code 1 recreates the activity, which runs onCreate again.
		if ( ! AppUtils.requestStoragePermission(this) ) {
		  return;
		}

		// Both keys are cleared on every launch, so data from an earlier VIEW intent is not reused
		// when this launch has none.
		prefs.putString("actionViewIntentUri", null);
		prefs.putString("actionViewIntentData", null);
		boolean processed = false;
		Intent intent = getIntent();
		String action = intent.getAction();
		// Only a VIEW intent with non-null data counts as processed; processed later asks the main
		// screen to open the "Scheine" tab.
		if (action != null && action.equals(Intent.ACTION_VIEW)) {
		  Uri data = intent.getData();
		  if ( data != null ) {
	      Log.d(TAG, "Invoked by ACTION_VIEW intent. data = " + data.toString());
	      Log.d(TAG, "Mime type (getType) = " + intent.getType() );
	      Log.d(TAG, "Mime type (resolveType) = " + intent.resolveType(this) );
	      prefs.putString("actionViewIntentUri", data.toString());
	      readActionViewIntent(data.toString());
	      processed = true;
	    }
		}

		NetworkTime.sync();
	  CloudSyncFlag.writeCloudSyncFlag();
		try {
		  // Any exception from here on, including a failed provider lookup or class lookup,
		  // reaches the catch block, which installs the default provider.
		  LottoProvider activeProvider = LottoProvider.getCurrentLottoProvider();
		  activeProvider.checkBackgroundTasks();

			final Intent gdIntent = new Intent(this, Class.forName("de.callavan.lotto.gui.LottoMainActivity"));
			if (processed) {
				prefs.putString("displayTabTagOnLaunch", "Scheine");
			}
			startActivity(gdIntent);
		}
		catch(Exception e) {
			LottoProvider provider = new LottoLand();
			Log.i(TAG, "Preselected default provider: "+provider.getClassName());
		  onProviderSelected(provider);
		}
	}

  /**
   * Returns early for a URI whose host equals "lottoland" and for an unparsable location.
   * Otherwise it reads the content through the content resolver and stores it only if the first
   * line starts with {". Lines are joined without separators, so the lines {"a": and 1} are stored
   * as {"a":1}.
   */
  private void readActionViewIntent(String location) {
    StringBuilder builder = new StringBuilder();
    Uri uri;
    try {
      uri = Uri.parse(location);
      String host = uri.getHost();
      if ( host != null && host.equals("lottoland") ) {
        return;
      }
    } catch (Exception e) {
      Log.en(TAG, "Parsing of actionViewIntentUri failed: " + location, e);
      return;
    }
    BufferedReader reader = null;
    try {
      InputStream inputStream = getContentResolver().openInputStream(uri);
      reader = new BufferedReader(new InputStreamReader(inputStream));
      
      boolean firstLine = true;
      String line;
      // Only the first line is checked; an empty stream skips the check and stores an empty text.
      while ((line = reader.readLine()) != null) {
        builder.append(line);
        if ( firstLine ) {
          firstLine = false;
          if ( ! line.startsWith("{\"") ) {
            Log.w(TAG, "Action view intent data isn't ticket JSON data: " + line); 
            return;
          }
        }
      }
      Log.d(TAG, "Action view intent ticket data: " + builder.toString());
      Prefs.getInstance().putString("actionViewIntentData", builder.toString());
    }
    catch(Exception e) {
      Log.en(TAG, "Reading action view intent data failed.", e);
    }
    finally {
      if ( reader != null ) {
        try {
          reader.close();
        }
        catch(Exception e) {
          // ignore
        }
      }
    }
  }

  @Override
	public boolean acceptSelection(LottoProvider provider) {
		return true;
	}

	@Override
	public void onProviderSelected(LottoProvider provider) {
		try {
			LottoProvider.setCurrentLottoProvider(provider.getClassName());
      provider.checkBackgroundTasks();
			startActivity(new Intent(this, Class.forName("de.callavan.lotto.gui.LottoMainActivity")));
		}
		catch(Exception e) {
		  Log.e(TAG, "onProviderSelected() failed. App closed with finish()", e);
			finish();
		}
	}

  @Override
  public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
    // Only request code 1 is handled; an empty grant array counts as a denial and finishes the
    // activity.
    if( requestCode == 1) {
      // If request is cancelled, the result arrays are empty.
      if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
        // permission was granted
        recreate();
      } else {
        // permission denied
        finish();
      }
    }
  }

	@Override
	protected void onResume() {
	  super.onResume();
	  // The text adapter is set again on every resume, before any finish.
	  TextResolver.getInstance().setAdapter(new ResourceStringProvider(getApplicationContext()));
	  if ( !firstResume && AppUtils.hasStoragePermission(this) ) {
	    Log.d(TAG,"**** onResume(): Skipping activity.");
	    finish();
	  } else {
	    firstResume = false;
	    Log.d(TAG, "**** onResume(): Not skipping activity.");
	  }
	}
}
