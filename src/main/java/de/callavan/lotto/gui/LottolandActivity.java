/*
 * Loads a Lottoland cart page for a lottery ticket inside a WebView and brings the user back to
 * the app when the page navigates to the partner return address. onCreate reads the static ticket
 * or fallbackUrl and configures the WebView with an AuthWebViewClient. It can wipe cookies and
 * cache, then loads the URL and shows a disclaimer. The client sends link navigations through
 * shouldOverrideUrlLoading, which either launches LottoMainActivity with the return URL stored in
 * Prefs, drops non-http links, or loads the link itself. The testSystem flag, set once in
 * onCreate, decides in both places whether auth headers and credentials are used.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.http.SslError;
import android.os.Bundle;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.provider.LottolandHelper;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import java.util.HashMap;
import java.util.Map;

/**
 * This class displays the Lottoland page for a ticket in a
 * <code>WebView</code>.
 * <p>
 * The static field <code>ticket</code> (or, if it is null,
 * <code>fallbackUrl</code>) is set before the activity is started. The url
 * is built by the <code>{@link #onCreate(Bundle)}</code> method and loaded
 * in the <code>WebView</code>.
 */
@SuppressLint("NewApi")
public class LottolandActivity extends BaseActivity2 {

	private static final String logTag = AppUtils.getClassTag( LottolandActivity.class );
	/**
	 * Set in onCreate from AppUtils.isLottolandTestAccessEnabled(). The WebView client reads it
	 * later to decide whether to send the Authorization header and answer HTTP auth challenges.
	 */
	private boolean testSystem;

	/**
	 * Ticket to be loaded. If null, <code>fallbackUrl</code> is loaded instead.
	 */
	public static Ticket ticket;
	/**
	 * Used by onCreate only when ticket is null. If the chosen source yields null, onCreate shows
	 * the init-failed error dialog instead of loading anything.
	 */
	public static String fallbackUrl;

	/**
	 * Informational dialog whose single OK button only dismisses it. It is shown only after the
	 * page load has been started.
	 */
	private void showDisclaimer() {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setMessage( getString( R.string.lottoland_activity_disclaimer_alert ) );
		dlg.setButton(Dialog.BUTTON_POSITIVE, getString( R.string.misc_ok ), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		} );
		dlg.show();
		// The message TextView is looked up after show(), because the dialog builds its content
		// views when it is first shown. A failure here is logged and leaves the default text size.
		try {
			TextView tv = dlg.findViewById( android.R.id.message );
			tv.setTextSize( 16 );
		} catch ( Exception e2 ) {
			Log.e( logTag, "Setting text size in AlertDialog failed.", e2 );
		}
	}

	/**
	 * Replaces the default back behaviour with a confirmation dialog, so pressing back never
	 * leaves the page directly. The message tells the user that after payment the app is reopened
	 * automatically.
	 */
	@Override
	public void onBackPressed() {
		AlertDialog dlg = new AlertDialog.Builder(this).create();
		dlg.setMessage( "Möchten Sie die Lottoland-Seite wirklich verlassen?\n\n" +
				"Nach erfolgter Bezahlung werden Sie automatisch zur App zurückgeleitet. Dies kann einige Sekunden dauern." );
		dlg.setButton(Dialog.BUTTON_POSITIVE, Texts.getText(R.string.misc_yes), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the yes button leaves the page, by running LogoutTask for this activity;
				// the no button just closes the dialog.
				LogoutTask logoutTask = new LogoutTask( LottolandActivity.this );
				logoutTask.execute();
			}
		} );
		dlg.setButton(Dialog.BUTTON_NEGATIVE, Texts.getText(R.string.misc_no), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		} );
		dlg.show();
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if ( savedInstanceState != null ) {
			// No reinitialization when the activity is recreated.
			super.finish();
			return;
		}
		setContentView(R.layout.lottoland_view);
		Prefs prefs = Prefs.getInstance();
		testSystem = AppUtils.isLottolandTestAccessEnabled();
		// The title marks the environment, and in develop mode the production environment is
		// flagged explicitly.
		setTitle( testSystem ? "Lottoland.com - Test system" : "Lottoland.com" );
		if( ! testSystem ) {
			if( MainActivity.developMode ) {
				setTitle( "Lottoland.com - PRODUCTION SYSTEM!" );
			}
		}
		WebView webView = findViewById( R.id.lottoland_web_view );
		String cartUrl = "";
		try {
			/* WebView settings */
			WebSettings webSettings = webView.getSettings();
			webSettings.setJavaScriptEnabled( true );
			// DOM storage is on by default and can be switched off through this preference.
			boolean domStorageEnabled = prefs.getBoolean("lottolandDomStorageEnabled", true);
			webSettings.setDomStorageEnabled( domStorageEnabled );
			Log.dm( logTag, "domStorageEnabled = " + domStorageEnabled );
			// The header map is built for both environments, but it is passed to loadUrl only on
			// the test system, both here and in the client.
			Map<String, String> headerMap = new HashMap<>();
			headerMap.put("Authorization", LottolandHelper.getAuthorizationHeader());
			webView.setWebViewClient(new AuthWebViewClient(headerMap));
			// With ticket set, the URL comes from buildCartUrl for the current environment. With
			// ticket null, fallbackUrl is loaded unchanged.
			if(ticket != null) {
				cartUrl = LottolandHelper.buildCartUrl(ticket, testSystem);
			}
			else {
				cartUrl = fallbackUrl;
			}
			if( cartUrl != null ) {
				// When the logout preference is set, cookies and cache are wiped before the first
				// load so that no earlier Lottoland session is reused.
				if ( prefs.getBoolean("lottolandLogout", false) ) {
					clearCookies( webView );
				}
				Log.dm( logTag, "before loadUrl(" + cartUrl + ")." );
				if( testSystem ) {
					webView.loadUrl( cartUrl, headerMap );
				}
				else {
					webView.loadUrl( cartUrl );
				}
				Log.dm( logTag, "after loadUrl()." );
				showDisclaimer();
			} else {
				// A null URL goes through the same catch block as other setup failures, so it is
				// logged and reported with ErrorDialog.
				throw new Exception( "Lottoland ticket encoding failed." );
			}
		} catch ( Exception e ) {
			Log.e( logTag, "loadUrl(" + cartUrl + ") failed.", e );
			( new ErrorDialog( this, false,
					AppUtils.describeThrowable( e ) , R.string.lottoland_activity_init_failed ) ).show();
		}
	}

	/**
	 * Clears the WebView cache and history plus all stored cookies, wrapping the removal in the
	 * deprecated CookieSyncManager start/stop calls. Any exception is only logged.
	 */
	@SuppressWarnings("deprecation")
	private void clearCookies( WebView webView ) {
		try {
			webView.clearCache( true );
			webView.clearHistory();
			CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(this);
			cookieSyncMngr.startSync();
			CookieManager cookieManager=CookieManager.getInstance();
			cookieManager.removeAllCookie();
			cookieManager.removeSessionCookie();
			cookieSyncMngr.stopSync();
		} catch ( Exception e ) {
			Log.en( logTag, "clearAllCookies failed.", e );
		}
	}

	/**
	 * Keeps the header map so that links it loads itself on the test system carry the same headers
	 * as the first page.
	 */
	private class AuthWebViewClient extends WebViewClient {

		Map<String, String> headers;

		AuthWebViewClient(Map<String, String> headers) {
			this.headers = headers;
		}

		@Override
		public void onReceivedError (WebView view, int errorCode, String description, String failingUrl) {
			Log.e( logTag, String.format( "WebViewClient error: Code = %d, description = %s,failingUrl = %s", errorCode, description, failingUrl) );
		}

		@Override
		public void onReceivedHttpAuthRequest (WebView view, HttpAuthHandler handler, String host, String realm) {
			// On the test system the HTTP auth challenge is answered with fixed test credentials;
			// otherwise the default WebViewClient handling applies.
			if (testSystem) {
				handler.proceed("<LOTTOLAND_TEST_USER>", "<LOTTOLAND_TEST_PASSWORD>");
			} else {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler,
				SslError error) {
			// The SSL error is logged and then left to the default WebViewClient handling.
			Log.e( logTag, "onReceivedSslError(): " + error.toString() );
			super.onReceivedSslError( view, handler, error );
		}

		@Override
		public boolean shouldOverrideUrlLoading( WebView view, String url ) {
			Prefs prefs = Prefs.getInstance();
			// A URL starting with the partner id marks the end of the payment flow. It is stored
			// under actionViewIntentUri, together with the tab "Scheine" to show on launch.
			// LottoMainActivity is then started with CLEAR_TOP, which closes the activities above
			// it if it already runs in the task.
			if (url.startsWith( LottolandHelper.getPartnerId() )) {
				Log.d( logTag, "Lottoland return URL received" );

				Intent startIntent = null;
				try {
					// The target class is looked up by name. If it cannot be found, the navigation
					// is consumed and nothing else happens.
					startIntent = new Intent(LottolandActivity.this.getApplicationContext(), Class.forName( "de.callavan.lotto.gui.LottoMainActivity" ));
				}
				catch ( ClassNotFoundException e ) {
					Log.e( logTag, "Creating LottoMainActivity intent failed.", e);
					return true;
				}
				prefs.putString( "actionViewIntentUri", url );
				prefs.putString( "displayTabTagOnLaunch", "Scheine" );
				startIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP );
				startActivity( startIntent );
				return true;
			} else if ( prefs.getBoolean("lottolandIgnoreNonHttp", true) ) {
				if( ! url.startsWith( "http" ) ) {
					Log.w( logTag, "Non http request ignored: " + url );
					return true;
				}
			}
			// The URL is loaded here and true is returned, so the WebView does not load it a
			// second time and the test system can add the Authorization header to every page.
			if( testSystem ) {
				view.loadUrl(url, this.headers);
			}
			else {
				view.loadUrl( url );
			}
			return true;
		}

	}
}
