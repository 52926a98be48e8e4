/*
 * Checks that a PingTask created from JSON with preAppHundred set runs while premium features are
 * off. Once the premium preference is on, the same task is refused for either canExecute argument,
 * because the app's one signing certificate hashes to neither listed value. A task without the
 * flag still runs.
 */
package de.callavan.lotto.servertasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import de.callavan.lotto.TestApp;
import de.callavan.lotto.util.Prefs;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A pushed task for premium apps (preAppHundred) runs only in an app signed with an accepted certificate. */
@RunWith(RobolectricTestRunner.class)
public class ServerTaskTest {

    private Application app;

    @Before
    public void startApp() {
        app = TestApp.start();
    }

    @Test
    public void premiumTaskIsRefusedUnderAnotherCertificate() throws Exception {
        // the package is signed, as every installed app, with this project's test certificate
        Signature[] signatures = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_SIGNATURES).signatures;
        assertEquals(1, signatures.length);
        // The single signature's hash must differ from both numbers, so the package is signed with
        // a certificate outside the accepted pair.
        assertNotEquals(-189020528, signatures[0].hashCode());
        assertNotEquals(769567233, signatures[0].hashCode());

        ServerTask task = ServerTask.createTask(new JSONObject("{\"taskClassName\":\"PingTask\",\"preAppHundred\":true}"), app);
        // without premium features the check does not apply
        assertTrue(task.canExecute(false));
        // Only this preference changes; the same task object is asked again.
        Prefs.getInstance().putBoolean("premiumFeaturesActivated", true);
        assertFalse(task.canExecute(false));
        // Refused whether the argument is false or true.
        assertFalse(task.canExecute(true));
        // a task without the precondition still runs
        assertTrue(ServerTask.createTask(new JSONObject("{\"taskClassName\":\"PingTask\"}"), app).canExecute(false));
    }
}
