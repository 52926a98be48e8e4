/*
 * Abstract main activity that builds the tabbed start screen and holds app-wide static flags.
 * onCreate goes through a fixed order of steps. It restarts itself if recreated from saved state,
 * and in the LIGHT variant may forward to an installed FREE app and stop. It then writes
 * first-launch defaults and copies the static flags into Prefs. Next it builds action bar tabs
 * that mirror a ViewPager, refreshes tickets, enables alarms, and applies a one-shot launch tab.
 * Tabs and pager stay in sync both ways: onTabSelected moves the pager, and the page listener
 * selects the tab.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.lottery.filter.Lotteries;
import app.lottery.filter.TextResolver;
import app.db.tables.DrawDatabase;
import de.callavan.lotto.alarm.AlarmScheduler;
import de.callavan.lotto.servertasks.ServerTask;
import de.callavan.lotto.servertasks.ServerTaskManager;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.HealthChecker;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.NotificationChannels;
import de.callavan.lotto.util.Prefs;

@SuppressLint("SimpleDateFormat")
abstract public class MainActivity extends BaseActivity implements ActionBar.TabListener {
	private final static String logTag = AppUtils.getClassTag(MainActivity.class);
	
	/**
	 * Selects the LIGHT variant: it enables the forward to FREE, turns off the online delivery
	 * default on first launch and is copied to the "lightActivated" and "newLight" prefs.
	 */
	public static boolean lightActivated = false;
	public static boolean premiumActivated;

	/**
	 * Copied into the "euroActivated" pref on each onCreate that gets that far.
	 */
	public static boolean euroActivated = true;
	
	/**
	 * Set from AppStorage.isDevEnabled during onCreate. It switches onResume to a diagnostic title
	 * and makes LottolandDeliveryDialog show a system banner.
	 */
	public static boolean developMode;
	
	private ViewPager viewPager;
	/**
	 * Records whether the delayed, animated reveal of the new-ticket button has already run. It is
	 * reset whenever page 3 is selected.
	 */
	private boolean addButtonShown;
	
	/**
	 * True when either screen side is exactly 240 pixels, so both 240x320 and 320x240 count.
	 */
	public static boolean qvgaDisplay;
	public static float densityFactor;

	public static boolean gcmEnabled = false;

	/**
	 * When set, onResume uses it as the action bar title instead of the default choice.
	 */
	public static String customTitle = null;
	
	/**
	 * Called only on the first launch after installation, where it turns on the four alarm kinds.
	 */
	private void enableDefaultAlarms() {
		final Prefs prefs = Prefs.getInstance();
		prefs.putBoolean("gewinnAlarmActivated", true);
		prefs.putBoolean("alarmNotifyNoGewinn", true);  // send notification if ticket has no winnings
		prefs.putBoolean("scheinExpiredAlarmActivated", true);
		prefs.putBoolean("generalInfoAlarmActivated", true);
	}
	
	/**
	 * One-shot launch hints: each pref is cleared as soon as it is read, so it affects a single
	 * launch only. Any exception, including a null from getSupportActionBar(), is logged with the stored tag and the
	 * launch goes on.
	 */
	private void applyLaunchTab() {
		final Prefs prefs = Prefs.getInstance();
		String value = null;
		try {
			value = prefs.getString("displayTabTagOnLaunch", null);
			if (value != null) {
				prefs.putString("displayTabTagOnLaunch", null);
				// map the tab tag to its tab index, unknown tags select the first tab
				int i;
				switch (value) {
				case "Jackpots" : i = 0; break;
				case "Ziehungen": i = 1; break;
				case "Gewinne"  : i = 2; break;
				case "Scheine"  : i = 3; break;
				case "Balance"  : i = 4; break;
				default         : i = 0; break;
				}
				getSupportActionBar().setSelectedNavigationItem(i);
				Log.i(logTag, "App launched with tab " + value);
			}
			String creationTime = prefs.getString("notificationCreationTime", null);
			if (creationTime != null) {
				prefs.putString("notificationCreationTime", null);
				Log.i(logTag, "Notification creation time = " + creationTime);				
			}
		} catch (Exception e) {
			Log.e(logTag, "Failed to set current tab to \"" + value + "\".", e);
		}
	}
	
	/**
	 * Returns true only after the FREE app has been started and this activity finished. It returns
	 * false if FREE is missing, if the do-not-redirect marker is set, or if startActivity throws.
	 * If the marker check throws, the forward still goes ahead. The LIGHT alarm is switched off
	 * and rescheduled before the forward is tried.
	 */
	protected boolean forwardToFreeIfInstalled() {
		Intent intent = AppUtils.getFreeAppLaunchIntent(this);
		if (intent != null) {
			try {
				if (AppStorage.isDontRedirectToPremium()) {
					return false;
				}
			} catch (Exception e2) {
				Log.e(logTag, "Checking for \"dont redirect file\" failed.", e2);
			}
			
			try {
				Log.i(logTag, "Deactivating alarm for Lotto LIGHT because FREE is installed too.");
		    	Prefs.getInstance().putBoolean("alarmActivated", false);
		    	new AlarmScheduler(this).schedule();
			} catch (Exception e1) {
				Log.e(logTag, "Deactivating of LIGHT alarm failed while forwarding to FREE", e1);
			}
			
			Log.d(logTag, "FREE is installed at this device. Forward from LIGHT to FREE");
			try {
				startActivity(intent);
				AppUtils.showToastResIcon(this, R.string.lotto_main_activity_forward_full_msg, Toast.LENGTH_LONG);
				finish();
				return true;
			} catch (Exception e) {
				Log.e(logTag, "Forwarding from LIGHT to FREE failed.", e);
			}
		}
		return false;
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// on tab selected
        if (viewPager.getCurrentItem() != tab.getPosition()) {
        	viewPager.setCurrentItem(tab.getPosition());
        }
		((TextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.tab_selected));
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// on tab unselected
		((TextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.tab_unselected));
	}

	public int getSelectedTabIndex() {
		// Falls back to 0 when getSupportActionBar() returns null.
		return getSupportActionBar() != null ? getSupportActionBar().getSelectedNavigationIndex() : 0;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance does no setup of its own. It launches a fresh copy of the concrete
        // class with CLEAR_TOP and returns.
        if (savedInstanceState != null) {
			android.util.Log.w(logTag, "onCreate(with savedInstanceState) called. Trying app restart...");
			restartActivity();
			return;
		}
        
		AppUtils.initLibraries(this);
        setContentView(R.layout.lotto_main_view);
        
        final String premium = premiumActivated ? "Premium" : "Free";
        final String lightStatus = lightActivated ? "LIGHT" : premium;
        Log.i(logTag, "***************** Starting App (" + lightStatus + ") ******************");

        final Prefs prefs = Prefs.getInstance();
        
        // Forwarding is tried only for LIGHT with the "forwardToFreeActive" pref on. A true result
        // means this activity has already finished, so setup stops here.
        if (lightActivated && prefs.getBoolean("forwardToFreeActive", false) && forwardToFreeIfInstalled()) {
			return;
        }
        
        TextResolver.getInstance().setAdapter(new ResourceStringProvider(getApplicationContext()));
        AppUtils.initResources(this);
  
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        qvgaDisplay = (metrics.widthPixels == 240) || (metrics.heightPixels == 240);
        Log.d(logTag, "qvgaDisplay = " + qvgaDisplay);

        densityFactor = metrics.density;
        Log.d(logTag, "density factor (1 means 160 dpi) = " + densityFactor);

        // A missing flag reads as true, so a fresh install takes this branch once. An
        // installationId that is already stored is kept.
        if (prefs.getBoolean("firstExecAfterInstall", true)) {
    		// first execution of Lotto after installation
	    	prefs.putBoolean("firstExecAfterInstall", false);
	    	if (prefs.getString("installationId", null) == null) {
	    		prefs.putString("installationId", AppUtils.getFileNameTimestamp());
	    	}
            enableDefaultAlarms();
	        // default filter for drawings shown is one year
	        prefs.putString("drawingsFilterEnum", DrawingsFragment.Period.ONE_YEAR.name());
	    	if (lightActivated) {
	    		Prefs.getInstance().putBoolean("onlineDeliverySelectable", false);
	    	}
	    } else {
	    	// Installs that already ran but have no stored filter get ALL_DRAWINGS, while new
	    	// installs get ONE_YEAR above.
	    	if (prefs.getString("drawingsFilterEnum", null) == null) {
	    		prefs.putString("drawingsFilterEnum", DrawingsFragment.Period.ALL_DRAWINGS.name());
	        }
	    }

        prefs.putBoolean("premiumFeaturesActivated", premiumActivated);
		prefs.putBoolean("lightActivated", lightActivated);
		prefs.putBoolean("newLight", lightActivated);
    	prefs.putBoolean("euroActivated", euroActivated);

		// -1 stands for an absent pref, so the value is set to 0 only once and any stored value is
		// kept.
		if (prefs.getInt("updateFromPlayStore", -1) == -1) {
			prefs.putInt("updateFromPlayStore", 0);
		}
		
		try {
			// The assignment sets both the static field and the pref. If the check throws,
			// developMode keeps its earlier value and the pref is not written.
			prefs.putBoolean("developMode", developMode = AppStorage.isDevEnabled());
		} catch (Exception e1) {
			Log.e(logTag, "Reading \"devEnabled file\" from SD card failed.", e1);
		}
        ServerTask.recordDeviceInfo(this);
		
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
		   actionBar.setNavigationMode(ActionBar.NAVIGATION_MODE_TABS);
		   actionBar.setDisplayShowHomeEnabled(true);
           actionBar.setIcon(R.drawable.actionbar_app_icon);
        }

	    TabPagerAdapter adapter = new TabPagerAdapter(getSupportFragmentManager(), this);
	    viewPager = findViewById(R.id.pager);
	    viewPager.setAdapter(adapter);
	    viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
	        @Override
	        public void onPageScrollStateChanged(int position) {
	        	FloatingActionButton addLottery = findViewById(R.id.jackpots_view_add_lottery_button);
	        	FloatingActionButton addTicket = findViewById(R.id.tickets_view_new_ticket_button);
	        	LinearLayout balanceTotal = findViewById(R.id.balance_total_layout);
	        	if (addLottery != null) {
	        		if (position == 0) {
	        			addLottery.show();
	        		} else {
	        			addLottery.hide();
	        		}
	        	}
	        	if (addTicket != null) {
	        		if (position == 0) {
	        			// The first idle state after a reset uses the delayed animated reveal, and
	        			// later idle states just call show().
	        			if (!addButtonShown) {
	        				new AnimatedViewHelper().showViewDelayed(addTicket, 700, 50);
	        				addButtonShown = true;
	        			} else {
	        				addTicket.show();
	        			}
	        		} else {
	        			addTicket.hide();
	        		}
	        	}
	        	// The balance total is only ever hidden here, never shown again.
	        	if ((balanceTotal != null) && (position != 0)) {
	        		balanceTotal.setVisibility(View.GONE);
	        	}
	        }
	        @Override
	        public void onPageSelected(int position) {
	        	// Keeps the selected tab in step with swipes. Selecting page 3 re-arms the
	        	// animated reveal of the new-ticket button.
	        	if (actionBar != null) {
	        		actionBar.setSelectedNavigationItem(position);
	        	}
	        	if (position == 3) {
	        		addButtonShown = false;
	        	}
	        }
	    });
	    
	    // Each pager page gets one tab whose custom view is a bold, 13sp, upper-cased TextView
	    // that starts in the unselected color. The tab listeners cast that view back to TextView
	    // to recolor it. Without an action bar, the views are built but never attached.
	    for (int i = 0; i < adapter.getCount(); i++) {
			final TextView view = new TextView(this);
			view.setText(adapter.getPageTitle(i).toString().toUpperCase());
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			view.setTextColor(getResources().getColor(R.color.tab_unselected));
			view.setTypeface(null, Typeface.BOLD);
          	if (actionBar != null) {
                   ActionBar.Tab tab = actionBar.newTab();
                   tab.setTabListener(this);
                   tab.setCustomView(view);
                   actionBar.addTab(tab);
          	}

           	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.gravity=Gravity.CENTER_VERTICAL;
            view.setLayoutParams(params);
	    }
        
	    try {
	    	// A failed ticket refresh is logged and the launch continues.
	    	Lotteries.getInstance().refreshTickets(new DrawDatabase(this));
	    } catch (Exception e) {
	    	Log.e(logTag, "Lotteries.refreshTicketsFromDb() failed.", e);
	    }
	    
	    // Alarms are forced on at every launch that gets this far, whatever the stored pref said.
	    prefs.putBoolean("alarmActivated", true);
	    final AlarmScheduler alarmScheduler = new AlarmScheduler(this);
		alarmScheduler.setAlarmEnabled(true);

        // Runs after the tabs exist, because selecting tab i needs them. Selecting the tab also
        // moves the pager through onTabSelected.
        applyLaunchTab();
		
		AppUtils.isCetTimeZone();
	    ServerTaskManager.executeForegroundPopupTask(this); 

	    NotificationChannels.createChannels(this);

	    new HealthChecker().checkHealth(this);
    }

	@Override
	protected void onResume() {
		super.onResume();

		// The title is chosen in order: customTitle first, then a diagnostic title in develop
		// mode, otherwise the main_title resource.
		final ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			if (customTitle != null) {
				getSupportActionBar().setTitle(customTitle);
			} else {
				if (developMode) {
					String largeTextSuffix = AppUtils.isLargeTextEnabled(this) ? " LT" : "";
					actionBar.setTitle(AppUtils.getStoreSuffix() + " " + AppUtils.getDensityName(densityFactor) + largeTextSuffix + " release");
				} else {
					actionBar.setTitle(R.string.main_title);
				}
			}
		}
	}

	@Override 
	protected void onStop() {
		super.onStop();
		// The blink timer is a static held by LottoListFragment, so it is cancelled here when
		// running to stop it once the activity is stopped. A failure to cancel is only logged.
		final BlinkTimer newMenuAnimator = LottoListFragment.updateHelper;
		if (newMenuAnimator != null) {
			try {
				if (newMenuAnimator.getRunning()) {
					Log.d(logTag, "newMenuAnimator.cancel() called in onStop()");
					newMenuAnimator.cancel(); 
				}
			} catch (Exception e) {
				Log.e(logTag, "newMenuAnimator.cancel() failed.", e);
			} 
		}
	}

	/**
	 * Starts a new instance of the concrete subclass with CLEAR_TOP. It does not call finish()
	 * itself.
	 */
	public void restartActivity() {
		Intent mStartActivity = new Intent(this, getClass());
		mStartActivity.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(mStartActivity);
	}

	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction fragmentTransaction) {
		// on tab reselected
		((TextView) tab.getCustomView()).setTextColor(getResources().getColor(R.color.tab_selected));
	}
}
