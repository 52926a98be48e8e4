/*
 * Shows what is new in the newest app version and leads the user to the download page. onCreate
 * builds a custom action bar with done and cancel buttons and shows the installed version name. It
 * then loads a version-specific HTML page into a WebView, with a progress dialog open until the
 * page finishes. The done button opens the light or free download page in another app; cancel just
 * closes the activity.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.ActionBar;

import app.settings.AppSettings;
import app.lottery.filter.Texts;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;
import de.callavan.lotto.util.VersionChecker;

public class AppUpdateActivity extends BaseActivity implements View.OnClickListener {
    private final static String logTag = AppUtils.getClassTag(AppUpdateActivity.class);

    private FrameLayout doneButton, cancelButton;

    private ProgressDialog progressDialog;
    private WebView webView;


    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // An activity restored from saved state closes at once instead of building the view and
        // loading the page again.
        if (savedInstanceState != null) {
            super.finish();
            return;
        }

        setContentView(R.layout.app_update_view);

        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();

        if (actionBar != null) {
            actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM, ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_SHOW_CUSTOM
                    | ActionBar.DISPLAY_SHOW_TITLE);
        }

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        if (inflater == null) {
            // Without an inflater the action bar buttons cannot be built, so an error dialog is
            // shown and the rest of the setup is skipped.
            new ErrorDialog(this, false, "onCreate(): LayoutInflater = null", R.string.app_update_view_activity_init_failed).show();
            return;
        }

        final View actionbarView = inflater.inflate(R.layout.app_update_actionbar, null);
        if (actionBar != null) {
            actionBar.setCustomView(actionbarView, new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
                    ActionBar.LayoutParams.MATCH_PARENT));
        }

        doneButton = actionbarView.findViewById(R.id.actionbar_done);
        // onClick compares doneButton and cancelButton by reference, so these fields must hold the
        // views from this inflated action bar.
        doneButton.setOnClickListener(this);

        cancelButton = actionbarView.findViewById(R.id.actionbar_cancel);
        cancelButton.setOnClickListener(this);


        TextView current_version = findViewById(R.id.app_update_current_version);
        current_version.setText(Texts.formatText(R.string.app_update_current_version, AppUtils.getVersionName(this)));

        String url = buildContentUrl();

        webView = findViewById(R.id.content_view);

        try {
            final WebSettings webSettings = webView.getSettings();

            // disable caches
            webSettings.setDatabaseEnabled(false);
            webSettings.setAppCacheEnabled(false);

            webSettings.setJavaScriptEnabled(true);

            loadContent(url);
        } catch (Exception e) {
            // Any exception while setting up the WebView or starting the load shows an error
            // dialog instead of ending the activity.
            new ErrorDialog(this, false, AppUtils.describeThrowable(e), R.string.app_update_view_activity_init_failed).show();
        }
    }

    private void loadContent(String url) {
        // Set content to webView
        Prefs prefs = Prefs.getInstance();
        // The counter read from prefs defaults to 1, so the first load uses 2 and each later load
        // the next number. It is appended as the query string, as in "...html?2", so each load
        // requests a different URL.
        int reloadNo = prefs.getInt("helpViewForceReload", 1);
        reloadNo++;
        prefs.putInt("helpViewForceReload", reloadNo);
        // onPageFinished dismisses this dialog.
        progressDialog = ProgressDialog.show(this, "", getString(R.string.app_update_activity_progress_msg));

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(logTag, "Finished loading URL: " + url);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // Without a client, later links are handed to the system to open elsewhere, and
                // load errors no longer show a toast.
                webView.setWebViewClient(null);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Log.e(logTag, "Error: " + description);
                AppUtils.showToast(AppUpdateActivity.this, getString(R.string.app_update_activity_load_error_msg) + " " + description, Toast.LENGTH_SHORT);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false; // Let the web view load the URL.
            }
        });
        webView.loadUrl(url + "?" + reloadNo);
    }


    private String buildContentUrl() {

        String url;
        // The URL carries the newest version code and ends in the light or free suffix, so code 42
        // with light off gives ".../v42_free_new.html".
        url = "https://www.lottoapp.example/html_in_app/v" + VersionChecker.getNewestVersionCode();
        if (MainActivity.lightActivated) {
            url += "_light_new.html";
        } else {
            url += "_free_new.html";
        }

        Log.dm(logTag, "Update content URL = " + url);

        return url;
    }

    @Override
    public void onClick(View view) {

        String url;
        if (MainActivity.lightActivated) {
            // The download page follows the same light or free choice as the content URL.
            url = AppSettings.getDownloadPageLightUrl();
        } else {
            url = AppSettings.getDownloadPageFreeUrl();
        }

        if (view == doneButton) {
            try {
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(i);
            } catch (Exception e) {
                // If starting the viewer throws, the URL is shown in a dialog, and OK closes the
                // activity.
                String msg = String.format(getString(R.string.app_update_activity_launch_download_page_failed), url);
                new AlertDialog.Builder(this)
                        .setMessage(msg)
                        .setPositiveButton(R.string.misc_ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                AppUpdateActivity.this.finish();
                            }
                        })
                        .show();
            }

        } else if (view == cancelButton) {
            finish();
        }

    }
}
