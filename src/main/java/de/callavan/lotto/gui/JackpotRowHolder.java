/*
 * Holds a jackpot list row's root view and looks up each child widget by its id the first time its
 * getter is called. The result is cached in a field, so later calls skip findViewById. Each getter
 * returns whatever findViewById returned, cast to the widget type. A null result is not cached, so
 * the lookup is retried on the next call.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;


public class JackpotRowHolder {

	/**
	 * Root of the row; every child lookup searches beneath it.
	 */
	private View view;
	private TextView lotteryName;
	private TextView jackpotCurrency;
	private LinearLayout additionalInfoLayout;
	private TextView jackpotNotAvailable;
	private BlinkingTextView nextDrawing;
	private TextView jackpotValue;
	private ImageView clockIcon;
	private LinearLayout lotteryBar;
	private TextView jackpotMillions;
	private Button playNowButton;

    /**
     * The view must be the inflated row that contains the jackpots_row_* ids. Nothing is looked up
     * here, so a holder can be created before any child is needed.
     */
    public JackpotRowHolder(View view) {
        this.view = view;
    }

    public LinearLayout getAdditionalInfoLayout() {
		if (this.additionalInfoLayout == null) {
			this.additionalInfoLayout = (LinearLayout) this.view
					.findViewById(R.id.jackpots_row_additional_info_layout);
		}
		return this.additionalInfoLayout;
	}

	public ImageView getClockIcon() {
		if (this.clockIcon == null) {
			this.clockIcon = (ImageView) this.view
					.findViewById(R.id.jackpots_row_jackpot_clock_icon);
		}
		return this.clockIcon;
	}

	public TextView getJackpotCurrency() {
		if (this.jackpotCurrency == null) {
			this.jackpotCurrency = (TextView) this.view
					.findViewById(R.id.jackpots_row_jackpot_currency);
		}
		return this.jackpotCurrency;
	}

	public TextView getJackpotNotAvailable() {
		if (this.jackpotNotAvailable == null) {
			this.jackpotNotAvailable = (TextView) this.view
					.findViewById(R.id.jackpots_row_jackpot_not_available);
		}
		return this.jackpotNotAvailable;
	}

	public TextView getJackpotValue() {
		if (this.jackpotValue == null) {
			this.jackpotValue = (TextView) this.view
					.findViewById(R.id.jackpots_row_jackpot_value);
		}
		return this.jackpotValue;
	}

	public TextView getLotteryName() {
		if (this.lotteryName == null) {
			this.lotteryName = (TextView) this.view
					.findViewById(R.id.jackpots_row_lottery);
		}
		return this.lotteryName;
	}

	public LinearLayout getLotteryBar() {
		if (this.lotteryBar == null) {
			this.lotteryBar = (LinearLayout) this.view
					.findViewById(R.id.jackpots_row_lottery_bar);
		}
		return this.lotteryBar;
	}

	public TextView getJackpotMillions() {
		if (this.jackpotMillions == null) {
			this.jackpotMillions = (TextView) this.view
					.findViewById(R.id.jackpots_row_jackpot_millions);
		}
		return this.jackpotMillions;
	}

	public Button getPlayNowButton() {
		if (this.playNowButton == null) {
			this.playNowButton = (Button) this.view
					.findViewById(R.id.jackpots_row_play_now_button);
		}
		return this.playNowButton;
	}

	/**
	 * The view with this id must be a BlinkingTextView in the layout, or the cast throws
	 * ClassCastException on first access.
	 */
	public BlinkingTextView getNextDrawing() {
		if (this.nextDrawing == null) {
			this.nextDrawing = (BlinkingTextView) this.view
					.findViewById(R.id.jackpots_row_jackpot_next_drawing);
		}
		return this.nextDrawing;
	}

}
