/*
 * Shows a help page in a WebView, either a web address passed in the intent or an HTML raw
 * resource that is first copied to app-private storage and loaded from there as a file URI. Intent
 * extras can override the action bar title and the resource id and can supply the web address,
 * which takes precedence over the resource. For web pages, loadPage bumps a counter kept in Prefs,
 * appends it as a query string, and installs a temporary WebViewClient that shows a progress
 * dialog until the first page finishes.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.ProgressDialog;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;

import app.resources2.StringResources;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;
import de.callavan.lotto.util.Prefs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class HelpViewActivity extends BaseActivity {
    private static final String TAG = AppUtils
            .getClassTag(HelpViewActivity.class);
    private WebView webView;
    private ProgressDialog progressDialog;

    @Override
    public boolean onSupportNavigateUp() {
        finish();
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity recreated from saved state closes itself instead of building the page again.
        if (savedInstanceState != null) {
            super.finish();
            return;
        }
        setContentView(R.layout.help_view);
        final ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle(R.string.help_view_activity_title);

        // Defaults to the StringResources.help page; getInt returns 0 for a missing extra, and any
        // non-positive id keeps that default.
        int htmlFileId = StringResources.help;
        String htmlInternetUrl = null;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            String title = extras.getString("title");
            if (title != null) {
                actionBar.setTitle(title);
            }
            int htmlFileIdTmp = extras.getInt("htmlFileId");
            if (htmlFileIdTmp > 0)
                htmlFileId = htmlFileIdTmp;
            htmlInternetUrl = extras.getString("htmlInternetUrl");
        }
        webView = findViewById(R.id.help_view);
        try {
            final WebSettings settings = webView.getSettings();
            settings.setDatabaseEnabled(false);
            settings.setAppCacheEnabled(false);
            settings.setJavaScriptEnabled(true);

            // A web address wins over any raw resource id.
            if (htmlInternetUrl != null) {
                loadPage(htmlInternetUrl);
            } else {
                final Uri htmlUri = extractRawToFile(htmlFileId);
                webView.loadUrl(htmlUri.toString());
            }
        } catch (Exception e) {
            // Any failure during setup or loading, including I/O while copying the resource, ends
            // in an ErrorDialog.
            new ErrorDialog(this, false, AppUtils.describeThrowable(e),
                    R.string.help_view_activity_init_failed).show();
            return;
        }
    }

    /**
     * Copies a raw resource into a private file named after its resource entry plus .html,
     * replacing any earlier copy, and returns a file URI for it. Both streams are closed in
     * finally, and close errors are swallowed there so they cannot replace an exception from the
     * copy.
     */
    private Uri extractRawToFile(final int rawResourceId) throws IOException {
        InputStream in = null;
        OutputStream out = null;
        String fileName = null;
        try {
            final Resources res = getResources();
            fileName = res.getResourceEntryName(rawResourceId) + ".html";
            in = res.openRawResource(rawResourceId);
            out = openFileOutput(fileName, MODE_PRIVATE);
            byte[] buffer = new byte[1024];
            int length = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // ignore
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
        return Uri.fromFile(new File(getFilesDir(), fileName));
    }

    private void loadPage(final String url) {
        Prefs prefs = Prefs.getInstance();
        // The counter counts from 1 when missing, so the first load uses 2; appending it as ?n
        // gives each load a new URL, such as page?2 and then page?3.
        int loadNum = prefs.getInt("helpViewForceReload", 1) + 1;
        prefs.putInt("helpViewForceReload", loadNum);
        progressDialog = ProgressDialog.show(this, "", "Seite wird geladen...");
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView follow links itself.
                return false;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                Log.i(TAG, "Finished loading URL: " + url);
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // The client is dropped after the first finished page, so later navigation shows
                // no dialog and no error toast.
                webView.setWebViewClient(null);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // Load errors are logged and shown briefly, but the progress dialog stays until a
                // page finishes.
                Log.e(TAG, "Error: " + description);
                Toast.makeText(HelpViewActivity.this,
                        "Fehler beim Laden: " + description, Toast.LENGTH_SHORT)
                        .show();
            }
        });
        webView.loadUrl(url + "?" + loadNum);
    }

}
