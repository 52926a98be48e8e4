/*
 * Ticket editing screen for Mega Millions. It adds a megaplier switch and an info button and, for
 * lottolandTicket tickets, shows only the first participation date that fits the chosen weekdays.
 * onCreate loads the switch from the ticket; switch changes update the participation date before
 * the base handler runs. The switch state is copied onto ticketCopy before costs are updated and
 * onto the prepared ticket.
 */
package de.callavan.lotto.lottery.gui.megamillions;

import de.callavan.lotto.R;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.appcompat.widget.SwitchCompat;

import de.callavan.lotto.gui.TicketEditActivity;
import de.callavan.lotto.util.AppUtils;

import lottery.megamillions.MegaMillionsTicket;
import app.lottery.filter.DateUtil;
import app.lottery.filter.Lotteries;
import app.lottery.filter.Lottery2;
import app.lottery.filter.Ticket;

public class MegamillionsTicketActivity extends TicketEditActivity implements View.OnClickListener {
	
	private SwitchCompat megaplierSwitch;
	
	private ImageButton megaplierInfoButton;
	
	//Zeigt nur den ersten Teilnahme-Termin passend zu den gewaehlten Ziehungstagen an
	private void updateFirstParticipation() {
		// For other tickets the base class's participation display stays unchanged.
		if(!lottolandTicket) return;
		previousParticipationButton.setVisibility(View.GONE);
		nextParticipationButton.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) firstParticipationText.getLayoutParams();
		// The right margin is set to 5 dp.
		params.setMargins(params.leftMargin, params.topMargin, AppUtils.dpToPx(this, 5), params.bottomMargin);
		// With neither weekday checked, firstParticipation still becomes the upcoming drawing but
		// the text is left as it was.
		firstParticipation = getLottery().getUpcomingDrawingDate();
		if(firstWeekdayCheck.isChecked() && secondWeekdayCheck.isChecked()) {
			firstParticipationText.setText(formatParticipation(firstParticipation));
		}
		if(firstWeekdayCheck.isChecked() && !secondWeekdayCheck.isChecked()) {
			// If the upcoming drawing is not on a Wednesday, the date moves forward by exactly one
			// drawing, for example from a Saturday drawing to the next drawing after it.
			if(!DateUtil.isWednesday(firstParticipation)) {
				firstParticipation = getLottery().getFollowingDrawing(firstParticipation);
			}
			firstParticipationText.setText(formatParticipation(firstParticipation));
		}
		if(!firstWeekdayCheck.isChecked() && secondWeekdayCheck.isChecked()) {
			if(!DateUtil.isSaturday(firstParticipation)) {
				firstParticipation = getLottery().getFollowingDrawing(firstParticipation);
			}
			firstParticipationText.setText(formatParticipation(firstParticipation));
		}
	}

	@Override
	protected void updateTicketCosts() {
		((MegaMillionsTicket) ticketCopy).setMegaplierEnabled(megaplierSwitch.isChecked());
		// The megaplier flag is set first, so ticketCopy already carries the switch state when the
		// base class runs.
		super.updateTicketCosts();
	}

	@Override
	protected void onTicketPrepared(Ticket ticket) {
		((MegaMillionsTicket) ticket).setMegaplierEnabled(megaplierSwitch.isChecked());
	}
	
	//Callback: Wird bei Aenderung eines Schalters aufgerufen
	@Override
	public void onCheckedChanged(CompoundButton checkbox, boolean checked) {
		// The participation date is refreshed before the base handler runs on the same change.
		updateFirstParticipation();
		super.onCheckedChanged(checkbox, checked);
	}

	//Callback: Wird bei Klicken des Info-Buttons aufgerufen
	@Override
	public void onClick(View view) {
		if(view == megaplierInfoButton) {
			AppUtils.showToastResIcon(this, R.string.megamillions_ticket_activity_megaplier_info, android.widget.Toast.LENGTH_SHORT);
		} else {
			super.onClick(view);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A restored instance is closed at once, and the return skips the view lookups below.
		if (savedInstanceState != null) {
			super.finish();
			return;
		}
		megaplierSwitch = findViewById(R.id.megamillions_ticket_view_megaplier);
		// The switch starts from the ticket being edited, while later changes go to ticketCopy.
		megaplierSwitch.setChecked(((MegaMillionsTicket) ticket).isMegaplierEnabled());
		megaplierSwitch.setOnCheckedChangeListener(this);
		megaplierInfoButton = findViewById(R.id.megamillions_ticket_view_megaplier_info);
		megaplierInfoButton.setOnClickListener(this);
		updateFirstParticipation();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.megamillions_ticket_view;
	}

	@Override
	protected Lottery2 getLottery() {
		return Lotteries.getInstance().getLotteryByInternalName("Megamillions");
	}

	@Override
	protected int[] getMinJackpots() {
		// The list is passed as a comma-separated string to the base loader.
		return loadMinJackpots("50,100,200,300,500");
	}
	
	@Override
	protected boolean usesProviderSpinner() {
		return false;
	}

}
