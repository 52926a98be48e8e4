/*
 * Base list fragment that decides when subclasses load data and supplies the shared options menu.
 * Loading starts from three places: setUserVisibleHint, markViewCreated and onResume. Each sets
 * loaded before calling the abstract loadData and clears refreshNeeded afterwards. onResume also
 * forces a reload once at least ten minutes have passed since the stored lastListFragmentsOnResume
 * timestamp. Menu entries are added with fixed numeric ids in onPrepareOptionsMenu and
 * populateMenu and dispatched by those ids in handleMenuItem, while sharing the app routes each
 * share target through accept to adjust the text.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.ViewConfiguration;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.ListFragment;

import app.settings.AppSettings;
import app.lottery.filter.Texts;
import app.resources2.StringResources;
import de.callavan.lotto.provider.LottoProvider;
import de.callavan.lotto.servertasks.ServerTaskManager;
import de.callavan.lotto.util.AdIdSender;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;
import de.callavan.lotto.util.VersionChecker;

import java.io.File;
import java.lang.reflect.Field;

/**
 * "Liste" Fragment.
 */
@SuppressLint("NewApi")
abstract public class LottoListFragment extends ListFragment implements ResolveFilter {

	private static final String logTag = AppUtils.getClassTag(LottoListFragment.class);


	/**
	 * Set by markViewCreated and cleared in onDestroyView; setUserVisibleHint loads only while
	 * this is true.
	 */
	protected boolean viewCreated;
	/**
	 * Last value passed to setUserVisibleHint; no path in this class loads data while it is false.
	 */
	private boolean userVisible;
	protected boolean reserved;
	/**
	 * True once loadData has been started for the current view; onDestroyView resets it so that a
	 * recreated view loads again in markViewCreated.
	 */
	protected boolean loaded;
	/**
	 * Starts true so the first visible resume loads data even without
	 * the inactivity trigger.
	 */
	private boolean refreshNeeded = true;

	public LottoListFragment() {
		logStep("Constructor()");
	}


	private void logStep(String msg) {
	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();
		logStep("onDestroyView()");
		viewCreated = false;
		loaded = false;
	}

	@Override
	public void onResume() {
		// super.onResume is inside the try as well, so any exception from it or from handleResume
		// is logged and not rethrown.
		try {
			super.onResume();
			handleResume();
		} catch (Exception e) {
			Log.e(logTag, "onResume() failed.", e);
		}
	}

	/**
	 * Static, so one blink timer is shared by every instance; onPrepareOptionsMenu creates it the
	 * first time an update item is shown and afterwards reads its blink state to pick the icon.
	 */
	public static BlinkTimer updateHelper;
	
	private void handleResume() {
		// Everything here runs only when a context exists; the libraries are set up first if needed.
		if (getContext() != null) {
			AppUtils.initLibraries(getContext());
			final Prefs prefs = Prefs.getInstance();
			logStep(getClass().getSimpleName() + ".onResume() - isVisible = " + userVisible);

			// In this class the timestamp is written only by onCreate on a fresh start and by the
			// forced branch below, so the gap counts from the last forced refresh rather than the
			// last resume; a missing value defaults to 0, which makes the gap huge and forces a
			// refresh.
			final long lastListFragmentsOnResume = prefs.getLong("lastListFragmentsOnResume", 0);
			long currentTime = System.currentTimeMillis();
			// Integer division truncates: a gap of 599,999 ms gives 9 minutes and no forced
			// refresh, while 600,000 ms gives exactly 10.
			final long minutesInactive = (currentTime - lastListFragmentsOnResume) / (60 * 1000);
			Log.dm(logTag, getClass().getSimpleName() + ".onResume() - isVisible = " + userVisible + ". Inactivity = " + minutesInactive + " minutes.");

			if (minutesInactive >= 10) {
				try {
					Log.dm(logTag, "Refresh of DrawingsFragment forced.");
					// Marks the drawings list stale even when this fragment is not visible; if the
					// static instance is null the exception is swallowed.
					DrawingsFragment.instance.setRefreshNeeded(true);
				} catch (Exception e) { /* Null Pointer Exception ignored */ }
				// When this fragment is hidden nothing loads and the timestamp stays old, so the
				// next visible fragment to resume still sees the long gap and performs the forced
				// refresh.
				if (this.userVisible) {
					Log.dm(logTag, "Refresh of " + getClass().getSimpleName() + " forced after " + minutesInactive + " minutes of app inactivity.");
					checkProviderTasks();
					// refreshNeeded stays true for the whole loadData call, so getRefreshNeeded
					// reports a forced refresh while data loads.
					refreshNeeded = true;
					loaded = true;
					loadData();
					refreshNeeded = false;
					prefs.putLong("lastListFragmentsOnResume", System.currentTimeMillis());
				}
			} else if (refreshNeeded && this.userVisible) {
				loaded = true;
				loadData();
				refreshNeeded = false;
			}
		}
	}

	/**
	 * Implemented by subclasses to fill the list; every call site sets loaded first and clears
	 * refreshNeeded afterwards.
	 */
	protected abstract void loadData();


	/**
	 * A failure here is logged rather than propagated, so the forced refresh continues with
	 * loadData.
	 */
	private void checkProviderTasks() {
		try {
			LottoProvider.getCurrentLottoProvider().checkBackgroundTasks();
		} catch (Exception e) {
			Log.e(logTag, "currentLottoProvider.checkBackgroundTasks() failed.", e);
		}
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		logStep("onCreate())");
		// On recreation from saved state the menu flag and the timestamp are left untouched; a
		// fresh start records the current time, so the first resume does not count as inactivity.
		if(savedInstanceState != null) return;
		setHasOptionsMenu(true);
		// If no activity is attached yet, Prefs cannot be created and the method returns without
		// writing the timestamp.
		if (Prefs.getInstance() == null) {
			Activity activity = getActivity();
			if (activity == null) return;
			Prefs.setInstance(new Prefs(activity, "prefs"));
		}
		Prefs.getInstance().putLong("lastListFragmentsOnResume", System.currentTimeMillis());
	}
	
	/**
	 * Builds an ACTION_SEND intent whose text is the mail prefix, a blank line and the
	 * recommendation text, with the light or free variant chosen by MainActivity.lightActivated.
	 * The dialog gets this fragment as interceptor so that accept can rewrite the text for each
	 * target.
	 */
	private void shareApp() {
		Intent sendIntent = new Intent(Intent.ACTION_SEND);
		sendIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		sendIntent.putExtra(Intent.EXTRA_SUBJECT, Texts.getText(R.string.main_title));
	    int recommendationTextId = MainActivity.lightActivated ? R.string.action_recommend_recommendation_text_light : R.string.action_recommend_recommendation_text_free;
	    sendIntent.putExtra(Intent.EXTRA_TEXT,
				Texts.getText(R.string.action_recommend_recommendation_mail_prefix) + "\n\n" +
					Texts.getText(recommendationTextId));
	    
	    ShareDialog shareDialog = new ShareDialog(getActivity(), sendIntent, Texts.getText(R.string.action_recommend_share_dialog_title), false);
	    shareDialog.setViaLink(true);
		shareDialog.setInterceptor(this);
	    shareDialog.show();
	}

	/**
	 * Rewrites EXTRA_TEXT for a target chosen by substrings of its lower-cased activity class
	 * name: one target gets the recommendation URL, messaging targets get the short text, and
	 * others keep the mail text. Returns false in every case, and a target without activity info
	 * returns false with the intent unchanged.
	 */
	@Override
	public boolean accept(ResolveInfo ri, Intent currentIntent) {
		String riStr;
		try {
			riStr = ri.activityInfo.name.toLowerCase();
		} catch (Exception e) {
			return false;
		}
		int recommendationMsgId = MainActivity.lightActivated ? R.string.action_recommend_light_url : R.string.action_recommend_full_url;
		int recommendationMsgId2 = MainActivity.lightActivated ? R.string.action_recommend_recommendation_text_light : R.string.action_recommend_recommendation_text_free;
		if (riStr.contains("facebook")) {
			currentIntent.putExtra(Intent.EXTRA_TEXT, Texts.getText(recommendationMsgId));
		} else if (riStr.contains("messag") || riStr.contains("whatsapp") || riStr.contains("threema")) {
			currentIntent.putExtra(Intent.EXTRA_TEXT, Texts.getText(recommendationMsgId2));				
		}
		
		return false;
	}
	
    /**
     * Runs on every menu preparation; clearing first keeps repeated calls from adding duplicate
     * items.
     */
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
		menu.clear();
		VersionChecker versionChecker = new VersionChecker(getActivity());

		if (versionChecker.isUpdateAvailable()) {
			// Id 6 is the update item; handleMenuItem opens AppUpdateActivity for it.
			MenuItem menuItem = menu.add(0, 6, 0, R.string.action_update_avail);
			if (updateHelper == null) {
				updateHelper = new BlinkTimer(this);
				menuItem.setIcon(R.drawable.ic_action_update);
			} else {
				// Each later preparation picks the white or normal icon from the timer's current
				// blink state, so preparing the menu again switches the icon.
				int drawId = updateHelper.getBlinkOn() ? R.drawable.ic_action_update_white : R.drawable.ic_action_update;
				menuItem.setIcon(drawId);
			}
			showAsActionIfSupported(menuItem);
		}
    }

	/**
	 * Each numeric id here matches a branch in handleMenuItem, while the submenu headers use id 0,
	 * which has no branch there. Developer entries appear only with MainActivity.developMode, and
	 * imprint and privacy only with lightActivated.
	 */
	protected void populateMenu(Menu menu) {
		menu.add(0, 1, 0, R.string.action_notifications);
		MenuItem preferencesMenuItem = menu.add(0, 2, 0, R.string.action_preferences);
		preferencesMenuItem.setIcon(android.R.drawable.ic_menu_preferences);
		if (MainActivity.developMode) {
			SubMenu exeTasksSubMenu = menu.addSubMenu(0, 0, 0, R.string.action_develop_exec_tasks);
			exeTasksSubMenu.add(0, 8, 0, R.string.action_develop_run_server_tasks);
			exeTasksSubMenu.add(0, 18, 0, R.string.action_develop_run_server_tasks_delayed);
			exeTasksSubMenu.add(0, 9, 0, R.string.action_develop_send_ad_info);
			exeTasksSubMenu.add(0, 12, 0, R.string.action_develop_upload_tickets);
			exeTasksSubMenu.add(0, 13, 0, R.string.action_develop_download_test_tickets);
			exeTasksSubMenu.add(0, 14, 0, R.string.action_develop_throw_exception);
			exeTasksSubMenu.add(0, 16, 0, R.string.action_develop_temporary_test);
			menu.add(0, 11, 0, R.string.action_develop_developer_settings);
			menu.add(0, 15, 0, R.string.action_develop_show_log);
			SubMenu testSubMenu = menu.addSubMenu(0, 0, 0, R.string.action_develop_tests);
			testSubMenu.add(0, 17, 0, R.string.action_develop_test_executor);
			testSubMenu.add(0, 20, 0, R.string.action_develop_show_tests_log);
			testSubMenu.add(0, 19, 0, R.string.action_develop_upload_tests_log);
			menu.add(0, 10, 0, R.string.action_develop_app_details_page);
		}
		if (MainActivity.lightActivated) {
			menu.add(0, 22, 0, R.string.action_imprint);
			menu.add(0, 23, 0, R.string.action_privacy);
		}
		// With online delivery the help entry becomes a submenu holding ids 4 and 5; otherwise a
		// single item reuses id 4 for the generic help.
		if (AppUtils.isOnlineDeliveryActivated()) {
			SubMenu helpSubMenu = menu.addSubMenu(0, 0, 0, R.string.action_help);
			helpSubMenu.setIcon(android.R.drawable.ic_menu_help);
			helpSubMenu.setHeaderTitle(R.string.action_help);
			helpSubMenu.add(0, 4, 0, R.string.action_help_generic);
			helpSubMenu.add(0, 5, 0, R.string.action_help_lottoland);
		} else {
			menu.add(0, 4, 0, R.string.action_help);
		}
		MenuItem infoMenuItem = menu.add(0, 3, 0, R.string.misc_info);
		infoMenuItem.setIcon(android.R.drawable.ic_menu_info_details);
		MenuItem recommendMenuItem = menu.add(0, 7, 0, R.string.action_recommend);
		recommendMenuItem.setIcon(R.drawable.ic_action_recommend);
	}

	protected void showAsActionIfSupported(MenuItem menuItem) {
		if (AppUtils.isAlwaysTrue()) {
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		logStep("setUserVisibleHint(" + isVisibleToUser + ")");
		this.userVisible = isVisibleToUser;
		// Unlike markViewCreated, this reloads on every switch to visible once the view exists,
		// whether or not data was loaded before.
		if (isVisibleToUser && viewCreated) {
			loaded = true;
			loadData();
			refreshNeeded = false;
		}
	}
	
	
	/**
	 * Lets other code request a reload, which takes effect at this fragment's next resume while it
	 * is visible.
	 */
	public void setRefreshNeeded(boolean refreshNeeded) {
		this.refreshNeeded = refreshNeeded;
	}

	// Clears the permanent menu key flag via reflection so that the overflow menu is shown
	protected void disablePermanentMenuKey() {
		// getDeclaredField throws when the field is absent, so any reflection failure ends in the
		// catch below, which only logs at info level.
		try {
			ViewConfiguration config = ViewConfiguration.get(getActivity());
			Field menuKeyField = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (menuKeyField != null) {
				menuKeyField.setAccessible(true);
				menuKeyField.setBoolean(config, false);
			}
		} catch (Exception e) {
			Log.i(logTag, "getOverflowMenu() failed. " + e.getClass().getCanonicalName());
		}
	}
	
	/**
	 * Returns true when an id was handled. Ids 6 and 15 perform their action but still reach the
	 * final return false, as does an unknown id or one skipped because no activity is attached.
	 */
	protected boolean handleMenuItem(MenuItem item) {
		int menuItemId = item.getItemId();
		if (menuItemId == 6) {
			startActivity(new Intent(getActivity(), AppUpdateActivity.class));
		}

		if (menuItemId == 1) {
			Intent settingsIntent;
			// Devices below Android 8 get a separate notification settings screen.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
				settingsIntent = new Intent(getActivity(), NotificationBeforeAndroid8Activity.class);
			} else {
				settingsIntent = new Intent(getActivity(), NotificationActivity.class);
			}
			startActivity(settingsIntent);
			return true;
		}
		if (menuItemId == 2) {
			startActivity(new Intent(getActivity(), PreferencesActivity.class));
			// Flags a reload so that the next visible onResume calls loadData even within the
			// ten-minute window, after the preferences screen closes.
			refreshNeeded = true;
			return true;
		}
		if (menuItemId == 22) {
			AppUtils.showAlertRes(getActivity(), R.string.action_imprint, R.string.action_imprint_content);
			return true;
		}
		if (menuItemId == 23) {
			try {
				Intent intent = new Intent(getActivity(), HelpViewActivity.class);
				intent.putExtra("htmlFileId", StringResources.privacy);
				intent.putExtra("title", Texts.getText(R.string.action_privacy_title));
				startActivity(intent);
			} catch (Exception e) {
				Log.e(logTag, "Displaying privacy file failed.", e);
			}
			return true;
		}
		if (menuItemId == 4) {
			startActivity(new Intent(getActivity(), HelpViewActivity.class));
			return true;
		}	
		if (menuItemId == 5) {
			try {
				Intent intent = AppUtils.createLottolandHelpIntent(getActivity());
				if (intent != null) {
					startActivity(intent);
				}
			} catch (Exception e) {
				Log.e(logTag, "Displaying Lottoland help failed.", e);
			}
			return true;
		}	
		if (menuItemId == 3) {
			InfoBoxDialog dialog = new InfoBoxDialog(getActivity());
			dialog.show();
			return true;
		}
		if (menuItemId == 7) {
			shareApp();
			return true;
		}
		if (menuItemId == 10) {
			String packageName = AppUtils.getAppPackageName();
			if (packageName != null) {
				Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + packageName));
				startActivity(intent);
			}
			return true;
		}
		if (menuItemId == 11) {
			startActivity(new Intent(getActivity(), DeveloperSettingsActivity.class));
			return true;
		}
		if (menuItemId == 12) {
			try {
				String ticketsJson = AppStorage.getTicketsJson();
				// The upload name is built from the Android release, manufacturer and model; a
				// failure is logged without the exception.
				FileUploadTask fileUploadTask = new FileUploadTask(getActivity(), "Uploading tickets", AppSettings.getUploadPath(),
						"tickets_" + Build.VERSION.RELEASE + "_" + Build.MANUFACTURER + "_" + Build.MODEL,
						"lot", null);
				fileUploadTask.execute(ticketsJson.getBytes());
			} catch (Exception e) {
				Log.e(logTag, "Uploading tickets failed.");
			}
			return true;
		}
		if (menuItemId == 13) {
			(new DownloadTestTicketsDialog(getActivity())).show();
			return true;
		}
		if (menuItemId == 8) {
			// Ids 8 and 18 start the same server task thread and differ only in the second
			// argument, 0 versus 5.
			ServerTaskManager.startExecuteServerTasksThread(getActivity(), 0);
			return true;
		}
		if (menuItemId == 18) {
			ServerTaskManager.startExecuteServerTasksThread(getActivity(), 5);
			return true;
		}
		// Ids 17, 20 and 15 act only when an activity is attached; without one they fall through
		// to return false.
		if (menuItemId == 17 && getActivity() != null) {
			try {
				Intent intent = new Intent(getActivity(), TestExecutorActivity.class);
				getActivity().startActivity(intent);
			} catch (Exception e) {
				AppUtils.showFragmentToast(this, AppUtils.describeThrowable(e), Toast.LENGTH_LONG);
			}
			return true;
		}
		if (menuItemId == 20 && getActivity() != null) {
			try {
				Intent intent = new Intent(getActivity(), TestLogsViewActivity.class);
				getActivity().startActivity(intent);
			} catch (Exception e) {
				AppUtils.showFragmentToast(this, AppUtils.describeThrowable(e), Toast.LENGTH_LONG);
			}
			return true;
		}
		if (menuItemId == 19) {
			try {
				FileUploadTask fileUploadTask = new FileUploadTask(getActivity(), "Uploading tests log", AppSettings.getUploadPath(),
						"tests_log_" + Build.VERSION.RELEASE + "_" + Build.MANUFACTURER + "_" + Build.MODEL,
						"log", null);
				File privateDir = Log.getAppPrivateDir();
				// Reads tests.log from the app's private directory and uploads its bytes; any
				// failure is logged and the item still counts as handled.
				String testsLogText = AppStorage.readTextFile(privateDir.getPath(), "tests.log");
				fileUploadTask.execute(testsLogText.getBytes());
			} catch (Exception e) {
				Log.e(logTag, "Uploading tests log failed.");
			}
			return true;
		}
		if (menuItemId == 9) {
			new AdIdSender(getActivity()).start();
			return true;
		}
		if (menuItemId == 14) {
			// Deliberately throws out of the handler; nothing in this method catches it.
			throw new RuntimeException("Intended Test Exception");
		}
		if (menuItemId == 16) {
			try {
				ActivityInitializer.initialize(getActivity());
			} catch (Exception e) {
				Log.e(logTag, "Temporary test failed.", e);
				AppUtils.showAlert(getActivity(), "Temporary test failed " + e);
			}
			return true;
		}
		if (menuItemId == 15 && getActivity() != null) {
			try {
				getActivity().startActivity(new Intent(getActivity(), LogViewActivity.class));
			} catch (Exception e) {
				AppUtils.showFragmentToast(this, e.getClass().getName() + ": " + e.getMessage(), Toast.LENGTH_LONG);
			}
		}
		return false;
	}


	/**
	 * Logs memory usage, then invalidates the menu so the activity prepares it again, which reruns
	 * onPrepareOptionsMenu and refreshes the update item and its icon; a failure is only logged.
	 */
	public void refreshOptionsMenu() {
		AppUtils.logMemoryUsage("LottoListFragment.invalidateOptionsMenu() from " + getClass().getSimpleName());
		try {
			ActivityCompat.invalidateOptionsMenu(getActivity());
		} catch (Exception e) {
			Log.e(logTag, "ActivityCompat.invalidateOptionsMenu() failed.", e);
		}
	}

	public boolean getUserVisible() {
		return userVisible;
	}

	public boolean getRefreshNeeded() {
		return refreshNeeded;
	}

	/**
	 * Loads only if the fragment is already visible and nothing has loaded for this view yet,
	 * which covers visibility being reported before the view existed.
	 */
	public void markViewCreated() {
		logStep("OnViewCreated()");
		viewCreated = true;
		if (userVisible && !loaded) {
			loaded = true;
			loadData();
			refreshNeeded = false;
		}
	}
}
