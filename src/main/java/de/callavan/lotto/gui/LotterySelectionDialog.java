/*
 * Shows a dialog with one button per offered lottery and sends a tap to the matching ticket entry
 * flow. onCreate hides all ten buttons, then reveals them in lottery order. It skips lotteries
 * hidden in light mode and, in direct-only mode, lotteries without online delivery. BrileLia gets
 * an extra Glücksspirale button right after its own. buttonLotteries maps each visible button to
 * its lottery, and onClick uses it to choose between the Glücksspirale activity, a delivery
 * activity or the delivery dialog before dismissing. createDirect builds the direct-only variant.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import app.lottery.filter.DisplayFilter;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.provider.LotteryAdapterFactory;
import de.callavan.lotto.lottery.gui.brilelia.GluecksSpiraleOnlyTicketActivity;
import de.callavan.lotto.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public class LotterySelectionDialog extends Dialog implements View.OnClickListener {

    private Context context;

    /**
     * Filled in onCreate; both BrileLia's own button and the Glücksspirale button map to the same
     * lottery here.
     */
    private Map<Button, Lottery2> buttonLotteries;

    /**
     * Null in the direct-only variant built from a Context; onClick uses it only when forceDirect
     * is false.
     */
    private Activity activity; 
    // Wenn forceDirect = true, werden nur Lotterien mit Direktabgabe angeboten.
    private boolean forceDirect;

	/**
	 * Set only when BrileLia is shown outside direct-only mode; otherwise null, so the identity
	 * test in onClick never matches.
	 */
	private Button gluecksSpiraleButton;

    static {
        AppUtils.getClassTag(LotterySelectionDialog.class);
    }

	public LotterySelectionDialog(Activity activity) {
        super(activity);

		this.context = activity;
        this.activity = activity;
	}

    /**
     * Passing a Context, not an Activity, selects the private constructor, so the dialog is
     * direct-only.
     */
    static LotterySelectionDialog createDirect(Context context) {
        LotterySelectionDialog dialog = new LotterySelectionDialog(context);
        return dialog;
    }

	@Override
	public void onClick(View v) {
        // The Glücksspirale button maps to the BrileLia lottery, so it is tested before the
        // general routing.
        Lottery2 lottery = buttonLotteries.get(v);
		boolean isDirect = LotteryAdapterFactory.forLottery(lottery).supportsOnlineDelivery();

        if (v == gluecksSpiraleButton) {
			Intent intent = new Intent(context, GluecksSpiraleOnlyTicketActivity.class);
			intent.putExtra("lottolandSchein", false);
			TicketEditActivity.setPendingTicket(null);
			context.startActivity(intent);
		} else {
            // Direct-only mode always starts delivery in direct form. Otherwise, lotteries without
            // online delivery, or with online delivery switched off, start the non-direct
            // activity, and only the remaining case shows the delivery dialog.
            if (forceDirect) {
                LottolandDeliveryDialog.startDeliveryActivity(context, lottery, true);
            }
            else if (!AppUtils.isOnlineDeliveryActivated() || !isDirect) {
                LottolandDeliveryDialog.startDeliveryActivity(context, lottery, false);
            }
            else {
                new LottolandDeliveryDialog(activity, lottery).show();
            }
		}
		dismiss();
	}

    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setCanceledOnTouchOutside(true);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.lottery_selection_dialog);
        Button[] buttons = new Button[10];
        int i = 0;
        
        buttons[i++] = (Button) this.findViewById(R.id.lottery_selection_dialog_button0);
        buttons[i++] = (Button) this.findViewById(R.id.lottery_selection_dialog_button1);
        buttons[i++] = (Button) this.findViewById(R.id.lottery_selection_dialog_button2);
        buttons[i++] = (Button) this.findViewById(R.id.lottery_selection_dialog_button3);
        buttons[i++] = (Button) this.findViewById(R.id.lottery_selection_dialog_button4);
        buttons[i++] = (Button) this.findViewById(R.id.lottery_selection_dialog_button5);
        buttons[i++] = (Button) this.findViewById(R.id.lottery_selection_dialog_button6);
        buttons[i++] = (Button) this.findViewById(R.id.lottery_selection_dialog_button7);
        buttons[i++] = (Button) this.findViewById(R.id.lottery_selection_dialog_button8);
        buttons[i++] = (Button) this.findViewById(R.id.lottery_selection_dialog_button9);
        
        for (i = 0; i < 10; i++) {
            buttons[i].setVisibility(View.GONE);
        }

        Lottery2[] lotteries = Lotteries.getInstance().getLotteries();
        
        // The layout holds ten buttons, so more lotteries are rejected with an exception.
        if (lotteries.length > 10) {
        	throw new RuntimeException("Too many lotteries for LotterySelectionDialog");
        }

        buttonLotteries = new HashMap<Button, Lottery2>();
        
        i = 0;

        DisplayFilter display = new DisplayFilter(AppUtils.getActiveLotteries());
        for (Lottery2 lottery : lotteries) {
            if (MainActivity.lightActivated && !display.isLotteryDisplayed(lottery)) {
                continue;
            }
            if (forceDirect && !LotteryAdapterFactory.forLottery(lottery).supportsOnlineDelivery()) {
                continue;
            }
		    Button b = buttons[i++];
		    b.setVisibility(View.VISIBLE);
		    b.setOnClickListener(this);
			String text = lottery.getDescription();
			if (text.length() < 12)
				b.setText(text + "      ");
            else
                b.setText(text);
			buttonLotteries.put(b, lottery);
			
			// Gluecksspirale suchen
			if (lottery.getCode().equals("BrileLia") && !forceDirect) {
			    Button spiraleButton = buttons[i++];
				spiraleButton.setVisibility(View.VISIBLE);
				spiraleButton.setOnClickListener(this);
				spiraleButton.setText(R.string.lottery_selection_dialog_gluecksspirale);
				buttonLotteries.put(spiraleButton, lottery);
				gluecksSpiraleButton = spiraleButton;
			}
		}
	}

    private LotterySelectionDialog(Context context) {
        super(context);
        this.context = context;
        // Direct-only mode: only lotteries whose adapter reports supportsOnlineDelivery are offered.
        this.forceDirect = true;
    }
}
