/*
 * Turns ticket summaries into jackpot rows: each row shows the lottery name and colour bar, the
 * jackpot in thousands or millions or a not-available text, the time to the next deadline, and a
 * play button when online delivery applies. Rows reuse a JackpotRowHolder kept as the view tag,
 * and a null item becomes a separate end row. The play button carries its lottery as tag, which
 * onClick uses to open that lottery's detail view.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import app.lottery.filter.Lottery2;
import app.ui.adapter.DrawingDetailsAdapter;
import app.ui.adapter.LotteryGuiAdapter;
import app.ui.adapter.LotteryGuiFactory;
import app.lottery.provider.LotteryAdapterFactory;

import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Prefs;

public class JackpotsListAdapter extends ArrayAdapter<TicketSummaryLoader.TicketSummary> implements View.OnClickListener {

    private Activity activity;

    static {
        AppUtils.getClassTag(JackpotsListAdapter.class);
    }

    public JackpotsListAdapter(Activity context, int layoutResourceId) {
        super(context, layoutResourceId);
        this.activity=context;
        // Auto-notify is off, so the owner must call notifyDataSetChanged after filling, as
        // JackpotsFragment.fillAdapter does.
        setNotifyOnChange(false);
    }

    @SuppressLint("SetTextI18n")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // check if view holder
        JackpotRowHolder holder;
        // The end row is inflated without a holder tag, so a recycled end row arrives with a null
        // tag and a fresh jackpot row is inflated instead of casting it.
        if (convertView == null || convertView.getTag() == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.jackpots_row, parent, false);
            holder = new JackpotRowHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (JackpotRowHolder) convertView.getTag();
        }
        // Hidden on every bind because holders are reused; the extra info path may show it again.
        holder.getAdditionalInfoLayout().setVisibility(View.GONE);
        TicketSummaryLoader.TicketSummary jackpotTaskResult = getItem(position);
        if (jackpotTaskResult == null) {
            // The null end marker gets a freshly inflated end row; convertView and its holder are
            // left unused.
            return activity.getLayoutInflater().inflate(R.layout.jackpots_end_row, parent, false);
        }
        Lottery2 lottery = jackpotTaskResult.lottery;
        LotteryGuiAdapter lotteryGui = LotteryGuiFactory.createAdapter(lottery);
        holder.getLotteryBar().setBackgroundColor(
                activity.getResources().getColor(lotteryGui.getLotteryBarColor()));
        holder.getLotteryName().setText(lottery.getDescription());
        Integer jackpot;
        try {
            // A jackpot text that is not a whole number, or too big for an int, counts as 0 and so
            // shows the not-available text.
            jackpot = Integer.parseInt(jackpotTaskResult.jackpot);
        } catch (NumberFormatException e) {
            jackpot = 0;
        }
        DrawingDetailsAdapter details = lotteryGui.getDetailsAdapter();
        Prefs pref = Prefs.getInstance();
        // Branches in priority order: the app-outdated flag for this lottery code, then
        // lottery-specific extra info, then a missing jackpot, then the number.
        if (pref.getBoolean("appOutdatedForLottery_" + jackpotTaskResult.lottery.getCode(), false)) {
            holder.getJackpotNotAvailable().setText(R.string.jackpot_app_outdated_for_lottery);
            holder.getJackpotNotAvailable().setVisibility(View.VISIBLE);
            holder.getJackpotValue().setVisibility(View.GONE);
            holder.getJackpotMillions().setVisibility(View.GONE);
            holder.getJackpotCurrency().setVisibility(View.GONE);
        } else if (details.hasExtraInfo()) {
            details.performAction(jackpotTaskResult, holder, activity);
        } else if (jackpot == 0) {
            String text = details.getJackpotNotAvailableText(lottery);
            holder.getJackpotNotAvailable().setText(text);
            holder.getJackpotNotAvailable().setVisibility(View.VISIBLE);
            holder.getJackpotValue().setVisibility(View.GONE);
            holder.getJackpotMillions().setVisibility(View.GONE);
            holder.getJackpotCurrency().setVisibility(View.GONE);
        } else {
            // Display jackpot in thousands or millions
            if (jackpot < 1000000) {
                holder.getJackpotValue().setText(Integer.toString(jackpot / 1000));
                holder.getJackpotMillions().setText(R.string.misc_thousand_abbr);
            } else {
                holder.getJackpotValue().setText(Integer.toString(jackpot / 1000000));
                holder.getJackpotMillions().setText(R.string.misc_million_abbr);
            }
            holder.getJackpotValue().setVisibility(View.VISIBLE);
            holder.getJackpotMillions().setVisibility(View.VISIBLE);
            holder.getJackpotCurrency().setVisibility(View.VISIBLE);
            holder.getJackpotNotAvailable().setVisibility(View.GONE);
            holder.getJackpotCurrency().setText(jackpotTaskResult.currencySymbol);
        }
        // With no next drawing, the text is cleared and the clock hidden.
        String nextDrawing = AppUtils.formatRemainingTime(jackpotTaskResult.timeToDeadline, jackpotTaskResult.deadline);
        if (nextDrawing != null) {
            holder.getNextDrawing().setText(nextDrawing);
            holder.getClockIcon().setVisibility(View.VISIBLE);
            // toDays() < 1 means less than 24 hours to the deadline; blinking is set explicitly
            // either way because row views are reused.
            if (AppUtils.isOnlineDeliveryActivated() && jackpotTaskResult.timeToDeadline.toDays() < 1) {
                holder.getNextDrawing().setBlinking(true);
            } else {
                holder.getNextDrawing().setBlinking(false);
            }
        } else {
            holder.getNextDrawing().setText("");
            holder.getClockIcon().setVisibility(View.GONE);
        }
        holder.getPlayNowButton().setTag(jackpotTaskResult.lottery);
        // The click listener is set only on rows whose button is visible, while the lottery tag is
        // set on every row.
        if (AppUtils.isOnlineDeliveryActivated() && LotteryAdapterFactory.forLottery(jackpotTaskResult.lottery).supportsOnlineDelivery()) {
            holder.getPlayNowButton().setOnClickListener(this);
            holder.getPlayNowButton().setVisibility(View.VISIBLE);
        } else {
            holder.getPlayNowButton().setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onClick(View view) {
        // Views without a lottery tag are ignored.
        if (view.getTag() instanceof Lottery2) {
            Lottery2 lottery = (Lottery2) view.getTag();
            LotteryGuiFactory.createAdapter(lottery).getGameFactory().newDetailView(activity, lottery).show();
        }
    }
}
