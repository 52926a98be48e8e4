/*
 * Asks whether a new ticket should go to online delivery through Lottoland or only be saved. Each
 * choice opens the lottery's ticket entry activity through startDeliveryActivity with the matching
 * boolean. That static method is public, so it can also be called without the dialog. The online
 * choice first checks LottolandHelper.isVersionSupported. If the installed version fails that
 * check, the dialog shows a German alert asking for an app update and stays open.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.settings.AppSettings;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Texts;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.LotteryGuiFactory;
import app.lottery.provider.LottolandHelper;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.NetworkTime;

public class LottolandDeliveryDialog extends Dialog implements View.OnClickListener {
	private static final String logTag = AppUtils.getClassTag(LottolandDeliveryDialog.class);

	public LottolandDeliveryDialog(Activity activity, Lottery2 lottery) {
		super(activity);
		this.lottery = lottery;
	}
	
	/**
	 * This lottery is passed unchanged to startDeliveryActivity for either choice.
	 */
	private Lottery2 lottery;

	/**
	 * The target activity class comes from the lottery's gui adapter. The flag travels as the
	 * "lottolandSchein" extra.
	 */
	public static void startDeliveryActivity(Context context, Lottery2 lottery, boolean onlineDelivery) {
        final LotteryGuiAdapter guiAdapter = LotteryGuiFactory.createAdapter(lottery);
        final Intent intent = new Intent(context, guiAdapter.getGameFactory().getEntryClass(null));
        intent.putExtra("lottolandSchein", onlineDelivery);
        // For online delivery, a network time of 0 counts as not yet synced, so a sync is
        // requested before the entry activity starts. Offline saving never triggers a sync.
        if (onlineDelivery && (NetworkTime.getInstance().getNowMillis() == 0L)) {
            NetworkTime.sync();
        }
        // Any pending ticket held by TicketEditActivity is cleared before each new entry activity
        // starts.
        TicketEditActivity.setPendingTicket(null);
		context.startActivity(intent);		
	}
	
	@Override
	public void onClick(View v) {
		// Both button checks run on every click, but a view has only one id, so at most one branch
		// acts.
		if (v.getId() == R.id.lottoland_delivery_or_not_lottoland_button) {
			if (LottolandHelper.isVersionSupported(getContext())) {
				startDeliveryActivity(getContext(), lottery, true);
    			dismiss();
			} else {
				// On this path the delivery dialog is not dismissed, so the user can still pick
				// save-only after closing the alert.
				AlertDialog dialog = new AlertDialog.Builder(getContext()).create();
				dialog.setTitle("Aktualisierung erforderlich");
				String version = AppUtils.getVersionName(getContext());
				dialog.setMessage("Die aktuell installierte Version " + version + " der App ist für Online-Scheinabgabe nicht mehr geeignet. Führen Sie bitte eine Aktualisierung der App durch.");
				dialog.setButton(AlertDialog.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				dialog.show();				
			}
		}
		// Save-only needs no version check and always starts the activity with onlineDelivery
		// false.
		if (v.getId() == R.id.lottoland_delivery_or_not_save_only_button) {			
			startDeliveryActivity(getContext(), lottery, false);
			dismiss();
		}
    }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.lottoland_delivery_or_not_view);
		
		// The text is formatted with the winnings value from AppSettings and rendered through
		// Html.fromHtml. That lets markup such as the <p> tags of the develop banner act as line
		// breaks.
		String text = Texts.formatText(R.string.lottoland_delivery_or_not_text_enabled, AppSettings.getLottolandWinnings());
		TextView textView = findViewById(R.id.lottoland_delivery_or_not_text);
        // In develop mode, a banner naming the test or production Lottoland system goes in front
        // of the text, depending on AppUtils.isLottolandTestAccessEnabled.
        if (MainActivity.developMode) {
        	String preventReleaseToProd = AppUtils.isLottolandTestAccessEnabled() ? 
		    		"**** LL TEST SYSTEM ****<p><p>" :
		    		"**** LL PROD SYSTEM ****<p><p>";
            textView.setText(Html.fromHtml(preventReleaseToProd + text));
        } else {
            textView.setText(Html.fromHtml(text));
        }
		((Button) findViewById(R.id.lottoland_delivery_or_not_lottoland_button)).setOnClickListener(this);
		findViewById(R.id.lottoland_delivery_or_not_save_only_button).setOnClickListener(this);

	}	
}
