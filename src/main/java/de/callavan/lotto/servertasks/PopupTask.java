/*
 * Server task with two stages. execute saves the popup JSON and fetches its image, and
 * executeForeground clears the saved popup and shows it.
 */
package de.callavan.lotto.servertasks;

import android.content.Context;

import de.callavan.lotto.gui.PopupDialog;
import de.callavan.lotto.util.FileDownloader;
import de.callavan.lotto.util.NotificationHelper;
import de.callavan.lotto.util.Prefs;

import org.json.JSONObject;

/**
 * Background: stores the popup in pref serverPopupTask (shown at the next app start), loads its
 * image into the data folder and, with popupDisplayNotification, posts a notification too.
 * Foreground: shows the PopupDialog once.
 */
public class PopupTask extends ServerTask {

    public PopupTask(JSONObject taskJson, Context context) {
        super(taskJson, context);
    }

    @Override
    public void execute() {
        // Stored first, so the popup is kept even if the image download or the notification fails.
        Prefs.getInstance().putString("serverPopupTask", getTaskJson().toString());
        String imageFileName = getTaskJson().optString("popupImageBaseFileName");
        String imageUrl = getTaskJson().optString("popupImageUrl");
        // optString gives "" for a missing key, so the image is fetched only when both name and
        // URL are set. The download result is not checked.
        if (!imageFileName.isEmpty() && !imageUrl.isEmpty()) {
            FileDownloader downloader = new FileDownloader(imageFileName, imageFileName);
            downloader.setServerUrl(imageUrl);
            downloader.downloadWithRetries();
        }
        if (getTaskJson().optBoolean("popupDisplayNotification", false)) {
            new NotificationHelper().showNotification(getTaskJson(), getContext());
        }
    }

    @Override
    public void executeForeground() {
        // Cleared before showing, so the stored popup is not picked up again later.
        Prefs.getInstance().putString("serverPopupTask", null);
        new PopupDialog(getContext(), getTaskJson(), null).show();
    }

    @Override
    public boolean checkSpecialPreconditions() {
        return true;
    }
}
