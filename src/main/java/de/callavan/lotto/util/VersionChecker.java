package de.callavan.lotto.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import de.callavan.lotto.alarm.AlarmScheduler;
import de.callavan.lotto.gcmfirebase.GcmRegistration;
import de.callavan.lotto.provider.LottoProvider;

import java.util.Set;

@SuppressLint("NewApi")
public class VersionChecker {
    private static final String logTag = AppUtils.getClassTag(VersionChecker.class);

    private Activity activity;

    public VersionChecker(Activity activity) {
		this.activity = activity;
	}

	/**
	 * Provides the stored code of the newest available app version.
	 * If app was installed from Amazon AppShop or Play Store, returns 0.
	 * @return stored code of the newest app version, or 0
	 */
    public static int getNewestVersionCode() {
        // Store-installed copies report 0, so isUpdateAvailable() is false for them.
        Prefs prefs = Prefs.getInstance();
        if (prefs.getBoolean("amazonAppShop", false)  ||
                prefs.getBoolean("googlePlayStore", false)) {
            return 0;
        } else {
            // returns newest version code available
            return Prefs.getInstance().getInt("codeNewestAppVersion", 0);
        }
	}

	/**
	 * Stores the current version code and returns the previous one, if the app was updated since the last launch.
	 * @return previous version code on first launch after an update, else 0
     */
	private int getPreviousVersionCode() {
		try {
			// store current version code and get previous one
			int prevCode = Prefs.getInstance().getInt("currentVersionCode", 0);
			PackageInfo pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
			Prefs.getInstance().putInt("currentVersionCode", pi.versionCode);
			return (prevCode > 0  &&  pi.versionCode > prevCode) ? prevCode : 0;
		} catch (Exception e) {
			Log.e(logTag, "newVersionLaunchedFirstTime() failed.", e);
			return 0;
		}
	}

    /**
	 * Compares the newest known app version code with the installed version code.
	 * 
     * @return wahr, wenn es sich um eine neuere Version von der aktuellen handelt
     */
    public boolean isUpdateAvailable() {
        // get the installed version code
        PackageInfo pi;
		try {
			pi = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(logTag, "getPackageManager().getPackageInfo() failed", e);
			return false;
		}
        int installedVersionCode = pi.versionCode;
        return getNewestVersionCode() > installedVersionCode;
    }

    /**
     * Performs one-time tasks on the first launch after an app update.
     * @param initializedInitCalls set to which keys of init calls are added.
     * @return true, if this is the first launch after update of app (identified by version code)
     */
    public boolean handleVersionUpgrade(Set<String> initializedInitCalls) {
        // Steps that can throw have their own try/catch, so one failing step does not stop the
        // later ones. True is returned even if some steps failed.
        Prefs prefs = Prefs.getInstance();
        // check if this is the first app start after version change
        int prevVersionCode = getPreviousVersionCode();
        int currentVersionCode = Prefs.getInstance().getInt("currentVersionCode", 0);
        boolean firstRunAfterUpdate = prevVersionCode > 0;

        if (firstRunAfterUpdate) {
            initializedInitCalls.add("Cash4lifeDaily");

            Log.i(logTag, "*** First app launch after update to version " + AppUtils.getVersionName(activity));

            GcmRegistration.clearRegistrationId();

            // update of alarm scheduler
            try {
                if (prefs.getBoolean("alarmActivated", false)) {
                    new AlarmScheduler(activity).saveToPreferences(null);
                }
            } catch (Exception e) {
                Log.e(logTag, "(Re)creating of repeating alarm failed.", e);
            }

            // restore cancelled uptodateCheck
            if (currentVersionCode > 98) {
                prefs.putBoolean("noUptodateCheckFor_Powerball", false);
            }
            if (currentVersionCode > 103) {
                prefs.putBoolean("noUptodateCheckFor_Megamillions", false);
            }

            // These migrations run only when coming from below the given code. An update from 95
            // to 112 runs the below-110 step but not the below-90 step.
            if (prevVersionCode < 90) {
                try {
                    TicketCopier ejCorrector = new TicketCopier(activity);
                    ejCorrector.fixCopiedTickets();
                } catch (Exception e) {
                    Log.e(logTag, "EJTicketsWithAddLotteriesCorrector() failed in checkAndProcessNewAppVersion()", e);
                }
            }

            if (prevVersionCode < 110) {
                if (prefs.getBoolean("lotteryDisplayed_Cash4life_FRIDAY", false)  ||
                        prefs.getBoolean("lotteryDisplayed_Cash4life_TUESDAY", false)) {
                    // flag was set in previous version - set for Cash4lifeDaily
                    prefs.putBoolean("lotteryDisplayed_Cash4lifeDaily", true);
                }
            }

            // force refresh of the Lottoland price lists
            try {
                prefs.putLocalDate("lottolandPricesLastCheck", null);
                LottoProvider.getCurrentLottoProvider().checkBackgroundTasks();
            } catch (Exception e) {
                Log.e(logTag, "Reading of LL price lists failed.", e);
            }

        }

        return firstRunAfterUpdate;
    }

}
