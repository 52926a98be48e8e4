/*
 * Displays the app's log files, log-old.txt and then log.txt from private storage, as HTML in a
 * scrolling TextView, with a line of asterisks between them. The options menu is rebuilt each time
 * it opens and changes the font size, line wrapping and tab width. Tab width changes reload the
 * files because tabs are expanded to spaces while reading. After each load the view scrolls so
 * that the last 26 lines are visible.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.widget.TextView;


import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;

public class LogViewActivity extends BaseActivity2 {

    private static final String TAG = AppUtils
            .getClassTag(LogViewActivity.class);

    protected TextView textView;
    /**
     * Current wrap and tab settings; onPrepareOptionsMenu reads them to tick the matching menu
     * items.
     */
    protected boolean lineWrap = false;
    /**
     * Pixel step for font size changes, set in onCreate from the display density.
     */
    private float fontSizeStep;
    private int tabSize = 4;
    private boolean expandTabs = true;

    protected void loadLog() {
        // Both files are concatenated into one HTML string, and a missing file is skipped.
        StringBuffer buffer = new StringBuffer();
        File logFile = new File(getFilesDir(), "log-old.txt");
        if (logFile.exists()) {
            appendFile(logFile, buffer);
        }
        buffer.append("\n<br>***************************************************");
        logFile = new File(getFilesDir(), "log.txt");
        if (logFile.exists()) {
            appendFile(logFile, buffer);
        }

        textView.setText(Html.fromHtml(buffer.toString()));
        // Applies the current wrap setting to the freshly loaded text.
        setLineWrap(lineWrap);

        // Scroll so that the last 26 lines are visible.
        textView.post(new Runnable() {
            public void run() {
                int nextPageStart = textView.getLineCount() - 26;
                if (nextPageStart > 0) {
                    int y = textView.getLayout().getLineTop(nextPageStart);
                    textView.scrollTo(0, y);
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // An activity recreated from saved state closes itself instead of loading again.
        if (savedInstanceState != null) {
            super.finish();
            return;
        }
        setContentView(R.layout.text_view);
        setTitle("Log");
        View contentView = findViewById(R.id.text_view_root_view);
        if (contentView.getParent() instanceof View) {
            ((View) contentView.getParent()).setBackgroundColor(Color.WHITE);
        }
        textView = findViewById(R.id.text_view_text);
        textView.setMovementMethod(ScrollingMovementMethod.getInstance());
        DisplayMetrics dm = getResources().getDisplayMetrics();
        // Two density-independent pixels, so a density of 2.0 gives a 4-pixel step per tap.
        fontSizeStep = 2 * dm.density;
        loadLog();
    }

    @Override
    public boolean onMenuItemSelected(int featureId, MenuItem item) {
        int itemId = item.getItemId();
        switch (itemId) {
        // Menu.NONE is the id of both submenu headers, which only open their submenus.
        case Menu.NONE:
            break;
        case 1:
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                    textView.getTextSize() + fontSizeStep);
            break;
        case 2:
            // Shrinking stops at a floor of 4 pixels.
            float textSize = textView.getTextSize() - fontSizeStep;
            if (textSize < 4)
                textSize = 4;
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            break;
        case 3:
            lineWrap = true;
            setLineWrap(true);
            break;
        case 4:
            lineWrap = false;
            setLineWrap(false);
            break;
        // Tab items 7 to 10 set widths of 1, 2, 4 and 8 and reload, since tabs are expanded only
        // while the files are read.
        case 7:
            tabSize = 1;
            loadLog();
            break;
        case 8:
            tabSize = 2;
            loadLog();
            break;
        case 9:
            tabSize = 4;
            loadLog();
            break;
        case 10:
            tabSize = 8;
            loadLog();
            break;
        default:
            Log.en(TAG, "Unhandled menu item id = " + itemId);
            return super.onMenuItemSelected(featureId, item);
        }
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu m) {
        // The menu is cleared and rebuilt on every open so the checked items follow lineWrap and
        // tabSize.
        super.onCreateOptionsMenu(m);
        m.clear();
        m.add(Menu.NONE, 1, Menu.NONE,
                R.string.log_view_menu_increase_font_size).setIcon(
                R.drawable.ic_menu_textview_fontbigger);
        m.add(Menu.NONE, 2, Menu.NONE,
                R.string.log_view_menu_decrease_font_size).setIcon(
                R.drawable.ic_menu_textview_fontsmaller);
        SubMenu sub = m.addSubMenu(Menu.NONE, Menu.NONE, Menu.NONE,
                R.string.log_view_menu_line_wrap).setIcon(
                R.drawable.ic_menu_textview_linewrap);
        sub.setHeaderTitle(R.string.log_view_menu_line_wrap);
        // Group 5 holds the wrap choices and group 6 the tab widths; setGroupCheckable with
        // exclusive set to true makes each group act like radio buttons.
        sub.add(5, 3, Menu.NONE, R.string.log_view_menu_line_wrap_on);
        sub.add(5, 4, Menu.NONE, R.string.log_view_menu_line_wrap_off);
        sub.setGroupCheckable(5, true, true);
        if (lineWrap) {
            sub.findItem(3).setChecked(true);
        } else {
            sub.findItem(4).setChecked(true);
        }
        sub = m.addSubMenu(Menu.NONE, Menu.NONE, Menu.NONE,
                R.string.log_view_menu_tab_menu_text).setIcon(
                R.drawable.ic_menu_textview_tabsize);
        sub.setHeaderTitle(R.string.log_view_menu_tab_hedader_title);
        sub.add(6, 7, Menu.NONE, R.string.log_view_menu_tab_1space);
        sub.add(6, 8, Menu.NONE, R.string.log_view_menu_tab_2space);
        sub.add(6, 9, Menu.NONE, R.string.log_view_menu_tab_4space);
        sub.add(6, 10, Menu.NONE, R.string.log_view_menu_tab_8space);
        sub.setGroupCheckable(6, true, true);
        // Any tab width other than 1, 2 or 8 ticks the 4-space item.
        switch (tabSize) {
        case 1:
            sub.findItem(7).setChecked(true);
            break;
        case 2:
            sub.findItem(8).setChecked(true);
            break;
        case 8:
            sub.findItem(10).setChecked(true);
            break;
        case 4:
        default:
            sub.findItem(9).setChecked(true);
            break;
        }
        return true;
    }

    private void appendFile(File file, StringBuffer text) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(file)));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // Expands each tab to the next multiple of tabSize columns: with tabSize 4, a tab
                // after 6 characters adds 4 - 6 % 4 = 2 spaces.
                if (expandTabs) {
                    int lineSize = 0;
                    for (int idx = 0; idx < line.length(); ++idx) {
                        char c = line.charAt(idx);
                        if (c == '\t') {
                            int spaces = tabSize - lineSize % tabSize;
                            for (int sp = 0; sp < spaces; sp++) {
                                text.append(' ');
                                ++lineSize;
                            }
                        } else {
                            text.append(c);
                            ++lineSize;
                        }
                    }
                } else {
                    text.append(line);
                }
                // readLine strips line endings, so each line gets a newline back.
                text.append('\n');
            }
        } catch (Exception e) {
            // A read failure is logged and reported in a dialog, and any text read before it stays
            // in the buffer.
            Log.e(TAG,
                    "Displaying log file \"" + file.getAbsolutePath()
                            + "\" failed.", e);
            new ErrorDialog(this, true, "Displaying text file \""
                    + file.getAbsolutePath() + "\" failed. "
                    + AppUtils.describeThrowable(e),
                    R.string.log_view_displaying_file_failed,
                    new Object[] { file.getName() })
                    .show();
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    // ignore
                }
            }
        }
    }

    protected void setLineWrap(boolean lineWrap) {
        // Wrapping means turning off horizontal scrolling and its scroll bar; with wrap off, long
        // lines run past the edge and scroll sideways.
        textView.setHorizontallyScrolling(!lineWrap);
        textView.setHorizontalScrollBarEnabled(!lineWrap);
    }
}
