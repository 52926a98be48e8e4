/*
 * Shows a configurable popup whose title, HTML message, image and up to two buttons come from a
 * JSON object passed in at construction. onCreate builds the views from the JSON keys and
 * registers the dialog as click listener for both buttons. A click reads that button's action
 * string, and performAction dispatches it to a bet screen, the lottery selection dialog, a URL
 * viewer or the cart activity. When an override HTML string is given, it replaces the message, the
 * first button only closes the dialog and the second button is hidden.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.LotteryGuiFactory;
import app.lottery.provider.LottolandHelper;
import app.lottery.provider.PromoActionStore;
import de.callavan.lotto.util.AppStorage;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.io.File;

import org.json.JSONObject;

public class PopupDialog extends Dialog implements View.OnClickListener {

    private static final String TAG = AppUtils.getClassTag(PopupDialog.class);

    private Context context;
    private Button firstButton;
    private Button secondButton;
    private JSONObject popupConfig;
    private String overrideHtml;

    
    /**
     * popupConfig is read on every click and in onCreate without null checks, so it must be
     * non-null; overrideHtml may be null.
     */
    public PopupDialog(Context context, JSONObject popupConfig, String overrideHtml) {
        super(context);
        this.context = context;
        this.popupConfig = popupConfig;
        this.overrideHtml = overrideHtml;
    }
    
    /**
     * Action names are compared case-insensitively. The dialog closes afterwards when
     * popupDismissPopup is true (the default) or the action is "dismiss"; the check sits in
     * finally, so it also runs when an action throws. For example, "PLAY" with
     * popupDismissPopup=false opens the bet screen and leaves the popup open. Unknown names only
     * log an error.
     */
    private void performAction(String action) {
        boolean dismiss = popupConfig.optBoolean("popupDismissPopup", true);
        try {
            if ("dismiss".equalsIgnoreCase(action)) {
                // This action always dismisses the popup.
                dismiss = true;
            }
            else if ("play".equalsIgnoreCase(action)) {
                // Select lottery as configured in the JSON definition.
                Lottery2 lottery;
                // An absent key gives an empty code; if the lookup or opening the bet screen
                // throws, the lottery selection dialog is shown instead.
                String lotteryCode = popupConfig.optString("playLottery", "");
                try {
                    lottery = Lotteries.getInstance().getLotteryByInternalName(lotteryCode);
                       showBetDialog(context, lottery);
                }
                catch (Exception ex) {
                    Log.e(TAG, "Invalid or missing value for JSON key \"playLottery\" = " + lotteryCode + ". Lottery selection dialog displayed.");
                    LotterySelectionDialog.createDirect(getContext()).show();
                }
            }
            else if ("playLotto".equalsIgnoreCase(action)) {
                // These actions use fixed internal names; unlike "play", a failure here is not
                // caught locally and only reaches the outer handler, which logs it.
                Lottery2 lottery = Lotteries.getInstance().getLotteryByInternalName("BrileLia");
                showBetDialog(context, lottery);
            }
            else if ("playEuro".equalsIgnoreCase(action)) {
                Lottery2 lottery = Lotteries.getInstance().getLotteryByInternalName("Calvoro");
                showBetDialog(context, lottery);
            }
            else if ("playEuromillions".equalsIgnoreCase(action)) {
                Lottery2 lottery = Lotteries.getInstance().getLotteryByInternalName("Euromillions");
                showBetDialog(context, lottery);
            }
            else if ("playOnline".equalsIgnoreCase(action)) {
                LotterySelectionDialog.createDirect(getContext()).show();
            }
            else if ("gotoUrl".equalsIgnoreCase(action)) {
                try {
                    // Any exception from parsing the URL or starting the viewer is logged and
                    // reported with a toast rather than propagated.
                    String url = popupConfig.optString("actionUrl", null);
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    getContext().startActivity(intent);
                }
                catch (Exception ex) {
                    Log.e(TAG, "Action \"gotoUrl\" failed.", ex);
                    AppUtils.showToastResIcon(getContext(), R.string.popup_dialog_goto_url_failed, Toast.LENGTH_SHORT);
                }
            }
            else if ("premiumDialog".equalsIgnoreCase(action)) {
                Log.e(TAG, "Action premiumDialog not supported any more");
            }
            else if ("llCart".equalsIgnoreCase(action)) {
                addToLottolandCart();
            }
            else {
                Log.e(TAG, "Popup button action \"" + action + "\" unknown.");
            }
        }
        catch (Exception ex) {
            Log.e(TAG, "Processing popup action failed.", ex);
        }
        finally {
            if (dismiss) {
                dismiss();
            }
        }
    }
    

    /**
     * With override HTML, the first button bypasses its configured action. Otherwise each button
     * runs its configured action, which defaults to "dismiss" when the key is absent.
     */
    @Override
    public void onClick(View view) {
        if (view == firstButton) {
        	if (overrideHtml != null) {
        		dismiss();
        	}
        	else {
            performAction(popupConfig.optString("popupButton1Action", "dismiss"));
        	}
        }
        else if (view == secondButton) {
            performAction(popupConfig.optString("popupButton2Action", "dismiss"));
        }
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.popup_dialog);
        setupImages((ImageView)findViewById(R.id.popup_dialog_default_image), (ImageView)findViewById(R.id.popup_dialog_special_image));
        TextView titleText = findViewById(R.id.popup_dialog_title);
        // A null default lets an absent key be told apart from an empty title; only an absent
        // title hides the view.
        String text = popupConfig.optString("popupTitleText", null);
        if (text == null) {
            titleText.setVisibility(View.GONE);
        }
        else {
        	titleText.setText(text);
        }
        TextView messageText = findViewById(R.id.popup_dialog_text);
        messageText.setText(Html.fromHtml(popupConfig.optString("popupText", ""))); 
        firstButton = findViewById(R.id.popup_dialog_button1);
        secondButton = findViewById(R.id.popup_dialog_button2);
        firstButton.setOnClickListener(this);
        secondButton.setOnClickListener(this);
        
        // If no second button should be displayed, then hide button #2 and style first button as "OK" button.
        text = popupConfig.optString("popupButton2Text", null);
        // defbtn is the fallback label for button 1: OK when only one button shows, back when two
        // do. With popupButton2Text "later" and no popupButton1Text, the buttons read the
        // upper-cased back string and "LATER".
        int defbtn = R.string.misc_ok;
        if (text == null) {
            secondButton.setVisibility(View.GONE);
            firstButton.setTextColor(getContext().getResources().getColor(R.color.lotto_primary_dark));
        }
        else {
        	secondButton.setText(text.toUpperCase());
            defbtn = R.string.misc_back;
        }
        text = popupConfig.optString("popupButton1Text", getContext().getString(defbtn));
        firstButton.setText(text.toUpperCase());
        
        // This runs last, so it overrides the JSON message, the first label and the second button
        // set above; the title and image still come from the JSON.
        if (overrideHtml != null) {
        	messageText.setText(Html.fromHtml(overrideHtml));
        	firstButton.setText(R.string.misc_back);
            secondButton.setVisibility(View.GONE);
        }
    }
    


    /**
     * The context is cast to Activity, so bet-screen actions need the dialog to be created with an
     * Activity context. The lottery's GUI adapter supplies the game factory that builds the detail
     * view.
     */
    private void showBetDialog(Context context, Lottery2 lottery) {
        LotteryGuiAdapter guiAdapter = LotteryGuiFactory.createAdapter(lottery);
        guiAdapter.getGameFactory().newDetailView((Activity)context, lottery).show();
    }
    
    
    /**
     * A null result from buildCartUrlFromJson ends the action silently. Otherwise element 0 is the
     * URL written to the activity's static fields before it starts. Element 1 is passed to
     * deletePromoAction if starting the activity fails.
     */
    private void addToLottolandCart() {
        boolean testAccess = AppUtils.isLottolandTestAccessEnabled();
        String[] entry = LottolandHelper.buildCartUrlFromJson(getContext(), popupConfig, testAccess);
        if (entry == null) {
            return;
        }
        try {
            LottolandActivity.ticket = null;
            LottolandActivity.fallbackUrl = entry[0];
            getContext().startActivity(new Intent(getContext(), LottolandActivity.class));
        }
        catch (Exception ex) {
            Log.e(TAG, "Action \"llCart\" failed.", ex);
            PromoActionStore.getInstance().deletePromoAction(getContext(), entry[1]);
            AppUtils.showToastResIcon(getContext(), R.string.popup_dialog_action_cart_failed, Toast.LENGTH_SHORT);
        }
    }
    
    
    /**
     * Exactly one of the two image views is visible afterwards. A configured file name is resolved
     * under AppStorage.getDataDir(). A missing file is raised as an exception, so it takes the
     * same fallback path as any other failure and shows the bundled default image.
     */
    private void setupImages(ImageView defaultImage, ImageView specialImage) {
        String fileName = popupConfig.optString("popupImageBaseFileName", null);
        if (fileName == null) {
            defaultImage.setImageResource(R.drawable.popup_default);
            defaultImage.setVisibility(View.VISIBLE);
            specialImage.setVisibility(View.GONE);
        }
        else {
            try {
                File specialImageFile = new File(AppStorage.getDataDir() + "/" + fileName);
                if (!specialImageFile.exists()) {
                    throw new Exception("Image file \"" + fileName + "\" not found on SD card.");
                }
                
                specialImage.setImageDrawable(new BitmapDrawable(getContext().getResources(), specialImageFile.getAbsolutePath()));
                specialImage.setVisibility(View.VISIBLE);
                defaultImage.setVisibility(View.GONE);
            }
            catch (Exception ex) {
                Log.e(TAG, "Displaying of special image \"" + fileName + "\" failed. Default image displayed instead.", ex);
                defaultImage.setImageResource(R.drawable.popup_default);
                defaultImage.setVisibility(View.VISIBLE);
                specialImage.setVisibility(View.GONE);
            }
        }
    }
   
}
