/*
 * Base activity that refreshes shared app state on every resume and reports user interaction to
 * AppCloser.
 */
package de.callavan.lotto.gui;

import android.app.Activity;
import android.content.Context;

import app.lottery.filter.TextResolver;
import de.callavan.lotto.util.AppCloser;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

public class BaseActivity2 extends Activity {
  private static final String TAG = AppUtils.getClassTag(BaseActivity2.class);
  
  public static Context appContext;
  
  @Override
  public void onLowMemory() {
    super.onLowMemory();
    Log.i(TAG, "*** onLowMemory() called for " + getClass().getName());
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    // Refreshed on each resume, so the static context is set once any subclass has resumed.
    appContext = this.getApplicationContext();
    // Rebinds string lookup to a provider built from the resuming activity, replacing the provider
    // set by any earlier one.
    TextResolver.getInstance().setAdapter(new ResourceStringProvider(this));
  }
  
  @Override
  protected void onStart() {
    super.onStart();
  }

  @Override
  protected void onStop() {
    super.onStop(); 
  }

  @Override
  public void onUserInteraction() {
    AppCloser.getInstance().recordActivity(this);
  }
  
}
