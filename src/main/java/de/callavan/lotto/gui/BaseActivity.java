/*
 * Common base for the app's activities. It logs low-memory callbacks with the concrete subclass
 * name, stores the application context in a shared static field on each resume, and reports every
 * user interaction to the AppCloser singleton.
 */
package de.callavan.lotto.gui;

import androidx.appcompat.app.AppCompatActivity;

import de.callavan.lotto.util.AppCloser;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

public class BaseActivity extends AppCompatActivity {

    private static final String TAG = AppUtils.getClassTag(BaseActivity.class);

    
    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Log.i(TAG, "*** onLowMemory() called for " + this.getClass().getName()); 
    }
    
    
    @Override
    protected void onResume() {
        super.onResume();
        // Each resume stores the application's context in a static field, as BaseActivity2 does.
        BaseActivity2.appContext = getApplicationContext();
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
        // No super call is made here; the framework's default implementation of this hook does
        // nothing.
        AppCloser.getInstance().recordActivity(this);
    }

}
