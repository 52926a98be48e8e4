/*
 * Share chooser dialog: on creation it asks the package manager for activities that handle the
 * share intent as text/plain. It keeps those whose activity class name contains an include
 * keyword, or a link keyword when viaLink is set, and no exclude keyword, and lists them through
 * ShareTargetAdapter. Keyword lists come from semicolon-separated preferences read in the
 * constructor. Clicking a row offers the target to an optional ResolveFilter first, otherwise
 * starts it, then closes the dialog.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;


import java.util.List;

public class ShareDialog extends WidthLimitedDialog implements OnItemClickListener {

	private static final String TAG = AppUtils.getClassTag(ShareDialog.class);
	
	private Activity activity;
	private String title;
	private Intent shareIntent;
	private ResolveFilter interceptor;
	private String[] includeKeywords;
	private String[] linkKeywords;
	private String[] excludeKeywords;
	private boolean viaLink;
	
	public ShareDialog(final Activity activity, Intent shareIntent, String title, boolean viaLink) {
		super(activity, 300, 400);
		if(viaLink) Log.w(TAG, "Sharing via dynamic Web Link not yet supported.");
		this.activity = activity;
		this.shareIntent = shareIntent;
		this.title = title;
		this.viaLink = viaLink;
		Prefs prefs = Prefs.getInstance();
		// Keywords are matched as stored against lowercased activity class names, so a keyword
		// containing capitals never matches; a class named MailActivity becomes mailactivity and
		// matches mail.
		this.includeKeywords = prefs.getString("shareWhitelistKeywords", "mail;whatsapp;messag;dropbox;skype;pdf;k9;threema").split(";");
		this.linkKeywords = prefs.getString("shareWhitelistKeywordsLink", "facebook").split(";");
		String blacklist = prefs.getString("shareBlacklistKeywords", "");
		// An empty preference yields no keywords, because splitting an empty string gives one
		// empty keyword that every name contains, which would exclude every target.
		if(blacklist.length()==0) this.excludeKeywords = new String[0];
		else this.excludeKeywords = blacklist.split(";");
	}
	
	private boolean isBlacklisted(ResolveInfo resolveInfo) {
		String name;
		try {
			// Any failure reading the name, such as a missing activityInfo, is logged and counts
			// as not blacklisted.
			name = resolveInfo.activityInfo.name.toLowerCase();
		} catch (Exception e) {
			Log.e(TAG, "ResolveInfo doesn't contain field \"activityInfo.name\". ResolveInfo = "+resolveInfo);
			return false;
		}
		for (String keyword : this.excludeKeywords) {
			if(name.contains(keyword)) {
				Log.dm(TAG, "Share target disqualified by blacklist keyword \""+keyword+"\": "+resolveInfo);
				return true;
			}
		}
		return false;
	}
	
	private boolean isWhitelisted(ResolveInfo resolveInfo) {
		String name;
		try {
			// Here a failure counts as not whitelisted, and because onCreate checks this first,
			// such a target is left out.
			name = resolveInfo.activityInfo.name.toLowerCase();
		} catch (Exception e) {
			Log.e(TAG, "ResolveInfo doesn't contain field \"activityInfo.name\". ResolveInfo = "+resolveInfo);
			return false;
		}
		for (String keyword : this.includeKeywords) {
			if(name.contains(keyword)) {
				Log.dm(TAG, "Share target qualified by keyword \""+keyword+"\": "+resolveInfo);
				return true;
			}
		}
		// Link keywords count only while viaLink is set; the list is built once in onCreate, so
		// calling setViaLink afterwards does not change it.
		if(viaLink) for (String keyword : this.linkKeywords) {
			if(name.contains(keyword)) {
				Log.dm(TAG, "Link Share target qualified by keyword \""+keyword+"\": "+resolveInfo);
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCanceledOnTouchOutside(true);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		LayoutInflater infater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = infater.inflate(R.layout.share_action_provider_view, null, false);
		this.setContentView(view);
		if(title!=null) {
			TextView textView = (TextView)view.findViewById(R.id.share_action_provider_title);
			textView.setText(title);
		}
		ArrayAdapter<ResolveInfo> adapter = new ShareTargetAdapter(activity, R.layout.share_action_provider_row);
		ListView listView = (ListView)view.findViewById(R.id.share_action_provider_list_view);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		// Sets the type on the caller's intent itself; onItemClick copies this intent, so the
		// started one also carries text/plain.
		shareIntent.setType("text/plain");
		PackageManager packageManager = activity.getPackageManager();
		// MATCH_DEFAULT_ONLY limits results to activities that accept CATEGORY_DEFAULT.
		List<ResolveInfo> resolveInfos = packageManager.queryIntentActivities(shareIntent, PackageManager.MATCH_DEFAULT_ONLY);
		for(ResolveInfo ri : resolveInfos) {
			if(isWhitelisted(ri) && !isBlacklisted(ri)) adapter.add(ri);
			else Log.dm(TAG, "Not qualified share target: "+ri);
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int index, long id) {
		// The ResolveInfo is read from the row's tag, set by ShareTargetAdapter.getView, not
		// looked up by index.
		ResolveInfo resolveInfo = (ResolveInfo) view.getTag();
		ActivityInfo ai =resolveInfo.activityInfo;
		ComponentName cn = new ComponentName(ai.packageName, ai.name);
		Intent intent = new Intent(shareIntent);
		// An explicit component sends the copy straight to the chosen app.
		intent.setComponent(cn);
		// the share target is started unless the interceptor handles it
		if(interceptor==null || !interceptor.accept(resolveInfo, intent)) {
			try {
				this.activity.startActivity(intent);
			} catch (Exception e) {
				Log.e(TAG, "Starting share target activity failed.", e);
				ErrorDialog ed = new ErrorDialog(this.activity, false, "Starting share target activity failed. "+AppUtils.describeThrowable(e), R.string.share_action_provider_start_activity_failed);
				ed.show();
			}
		}
		// The dialog closes in every case: handled by the interceptor, started, or failed.
		dismiss();
	}
	
	/**
	 * A null interceptor, the default, means every clicked target is started directly.
	 */
	public void setInterceptor(ResolveFilter interceptor) {
		this.interceptor = interceptor;
	}
	
	public void setViaLink(boolean viaLink) {
		this.viaLink = viaLink;
	}
}
