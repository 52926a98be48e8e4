/*
 * Loads "tests.log" from the app's private log directory into the text view inherited from
 * LogViewActivity. Line breaks are turned into HTML breaks, and the view is scrolled so the last
 * lines show. A missing or unreadable file brings an alert and leaves the text empty.
 */
package de.callavan.lotto.gui;

import android.text.Html;

import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.io.File;

public class TestLogsViewActivity extends LogViewActivity {
    
    @Override
    protected void loadLog() {
        File logDir = Log.getAppPrivateDir();
        File testLogFile = new File(logDir, "tests.log");
        
        String logFileText = "";
        if (testLogFile.exists()) {
            try {
                logFileText = AppStorage.readTextFile(Log.getAppPrivateDir().getPath(), "tests.log");
                String logFilePath = testLogFile.getAbsolutePath();
                // Long paths are cut to their last 20 characters for the title, e.g. a
                // 35-character path becomes "..." plus its final 20.
                if (logFilePath.length() > 20) {
                    logFilePath = "..." + logFilePath.substring(logFilePath.length() - 20);
                }
                setTitle(logFilePath);
            } catch (Exception e) {
                AppUtils.showAlert(this, "Reading file \"" + testLogFile.getAbsolutePath() + "\" failed.");
            }
        } else {
            AppUtils.showAlert(this, "File \"" + testLogFile.getAbsolutePath() + "\" not found.");
        }
        
        StringBuilder htmlTicketsOutputBuilder = new StringBuilder();
        
        // Html.fromHtml does not keep plain newlines, so each one is replaced by a <br> tag and
        // all other characters are copied unchanged.
        for (int i = 0; i < logFileText.length(); i++) {
            char c = logFileText.charAt(i);
            if (c == '\n') {
                htmlTicketsOutputBuilder.append("<br>");
            } else {
                htmlTicketsOutputBuilder.append(c);
            }
        }
        
        textView.setText(Html.fromHtml(htmlTicketsOutputBuilder.toString()));
        setLineWrap(lineWrap); // apply the line wrap setting to the new text
        
        // scroll to the last lines of the log
        textView.post(new Runnable() {
            @Override
            public void run() {
                // Posted so it runs after layout, when getLineCount and getLayout have values.
                // With more than 26 lines, the top of the view moves to the first of the last 26:
                // for 100 lines that is line index 74.
                int lineCountScrollLimit = 26;
                int totalLineCount = textView.getLineCount();
                boolean canScroll = totalLineCount > lineCountScrollLimit;
                if (canScroll) {
                    int offset = textView.getLayout().getLineTop(totalLineCount - lineCountScrollLimit);
                    textView.scrollTo(0, offset);
                }
            }
        });
    }
}
