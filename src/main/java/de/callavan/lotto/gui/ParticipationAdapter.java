/*
 * RecyclerView adapter that lists each play of a ticket with the numbers it hit in one drawing.
 * The list starts with one row per play; the expand icon of a system play inserts or removes child
 * rows for the plays it resolves into, and a row click opens a detail dialog or, for system plays,
 * an alert. Binding draws the numbers through addWinningNumbers, which resets and fills the hit
 * counters that onBindViewHolder reads right after. Row positions live in view tags, so every
 * change to the row list is followed by notifications that rebind the moved rows.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import app.lottery.filter.Drawing;
import app.lottery.filter.Play;
import app.lottery.filter.PlayResult;
import app.lottery.filter.Texts;
import app.lottery.filter.Ticket;
import app.lottery.filter.TicketResults;
import app.ui.adapter.LotteryGuiFactory;
import de.callavan.lotto.util.AppUtils;
import de.callavan.lotto.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ParticipationAdapter extends RecyclerView.Adapter<ParticipationViewHolder>
                                  implements View.OnClickListener {

    /**
     * Ticket and drawing whose plays are listed.
     */
    protected TicketResults lotteryData;
	protected List<ResultRow> rows;
	protected ParticipationActivity activity;
	/**
	 * Hit counts of the play bound last; they are valid only right after addWinningNumbers ran for
	 * that play.
	 */
	protected int winningMainCount;
	protected int winningExtraCount;
	
    private static final String TAG = AppUtils.getClassTag(ParticipationAdapter.class);

	public ParticipationAdapter(ParticipationActivity activity, TicketResults lotteryData) {
        super();
        this.activity = activity;
        this.lotteryData = lotteryData;
        buildRows();
	}

    @Override
    public int getItemCount(){
        return rows.size();
    }

	public ResultRow getItem(int index) {
		return rows.get(index);
	}

	/**
	 * One top-level row per play, in the ticket's play order, all against the same drawing.
	 */
	protected void buildRows() {
		rows = new ArrayList<ResultRow>();
		for(Play play : this.lotteryData.getTicket().getPlays()) {
			rows.add(new ResultRow(play, lotteryData.getDrawing()));
		}
	}

	@Override
	public void onClick(View v) {
		// A row click comes from the main layout carrying its position tag, while the expand icon
		// carries its ResultRow.
		if(v instanceof LinearLayout && v.getTag()!=null && v.getTag() instanceof Integer) {
			int pos = (Integer) v.getTag();
			// A stale or out-of-range position is logged and the click is ignored.
			if(pos < 0 || pos >= rows.size()) {
				Log.e(TAG, "Invalid position "+pos+" in resultDataList.");
				return;
			}
			ResultRow row = rows.get(pos);

			// System plays show a hint that depends on their expansion state instead of the detail
			// dialog.
			if(row.play.isSystemPlayType()) {
				int message = row.expanded ? R.string.participation_list_adapter_system_play_click_expanded
						: R.string.participation_list_adapter_system_play_click_collapsed;
				AppUtils.showAlertRes(activity, message);
                return;
            }

			// The detail dialog comes from the dialog factory of the lottery's GUI adapter.
			LotteryGuiFactory.createAdapter(row.drawing.getLottery()).getDialogFactory().createDialog(activity, row.play, row.drawing).show();
			return;
		} 
		
		if(v instanceof ImageView) {
			ImageView img = (ImageView) v;

			ResultRow row = (ResultRow)img.getTag();
			
			if(row == null)
				return;
			// The row is searched by identity, because its position may have shifted since it was
			// bound.
			int ix = indexOf(row);
			if(ix == -1)
				return;

			if(row.expanded) {
				img.setImageResource(R.drawable.expand_icon);
				row.expanded = false;
				// Removes the run of child rows right after the parent. For example, a parent at 3
				// with 4 children removes positions 4 to 7, and then notifyItemRangeRemoved(4, 4) runs.
				int remC = 0;
				ix++;
				while(ix < rows.size() && getItem(ix).isChild) {
					rows.remove(ix);
					remC++;
				}
				notifyItemRangeRemoved(ix, remC);
				// The rows below moved: rebinding them renews their position tags.
				notifyItemRangeChanged(ix, rows.size() - ix);
			} else {
				img.setImageResource(R.drawable.collaps_icon);
				row.expanded = true;
				ix++;
				// Numbers of each resulting play are sorted in place and inserted in order after
				// the parent. For example, a parent at 3 with 6 plays fills 4 to 9, ix ends at 10,
				// and notifyItemRangeInserted(4, 6) runs.
				Play[] plays = row.play.expandPlays();
				for(int i=0; i<plays.length; i++) {
					Play play = plays[i];
					Arrays.sort(play.getPrimNumbers());
					if(play.getSecNumbers()!=null)
						Arrays.sort(play.getSecNumbers());
					rows.add(ix, createChildRow(play, row.drawing, i+1));
					ix++;
				}
				notifyItemRangeInserted(ix - plays.length, plays.length);
				// The rows below moved: rebinding them renews their position tags.
				notifyItemRangeChanged(ix, rows.size() - ix);
			}
			return;
		}

	}

	@Override
	public void onBindViewHolder(ParticipationViewHolder holder, int position) {

		ResultRow row = rows.get(position);
		holder.mainLayout.setOnClickListener(this);
		// The position tag is rewritten on every bind, which is why moved rows must be rebound.
		holder.mainLayout.setTag(position);

		Play play = row.play;

		if (row.isChild) {
			// Child text shows the ticket position and the child index.
			holder.indent.setVisibility(View.VISIBLE);
			// For example, ticket position 2 and child index 3 fill the resulting-play pattern
			// with 2 and 3.
			String text = String.format(holder.descriptionResultingPlay, play.getTicketPosition(), row.index);
			holder.playNo.setText(text);
		} else {
			holder.indent.setVisibility(View.GONE);
			String systemTypeInfo = "";
			// Play types other than normal add their label in brackets to the description.
			if (!play.isNormalPlayType()) {
                systemTypeInfo = "(" + play.getPlayType().getLabel() + ")";
			}
			String text = String.format(holder.description, play.getTicketPosition(), systemTypeInfo);
            // A play with a note gets the note added to its description text.
            if (play.getNote() != null) {
                text = Texts.formatText(R.string.participation_list_adapter_play_with_note,
                                        text, play.getNote());
            }
			holder.playNo.setText(text);
		}

		// Loose rendering hides both the first line and the delimiter line.
		holder.firstLine.setVisibility(activity.isLooseRendering() ? View.GONE : View.VISIBLE);

        holder.delimiterLine.setVisibility(activity.isLooseRendering() ? View.GONE : View.VISIBLE);

        holder.winningNumbersLayout.setVisibility(View.VISIBLE);

        // Old balls are removed because the holder may have been bound to another row before.
        holder.winningNumbersLayout.removeAllViews();
        addWinningNumbers(holder.winningNumbersLayout, play, row.drawing);

        // Only normal plays show a hit count; other types show the expand icon instead and hide
        // the hits text.
        if (play.isNormalPlayType()) {
            holder.expand.setVisibility(View.GONE);
            holder.hits.setVisibility(View.VISIBLE);
            holder.hits.setTextColor(activity.getResources().getColor(R.color.participation_result_row_hits_no_win));
            // The counters come from the addWinningNumbers call above; for example, two main and
            // one extra hit put 2 and 1 into the secondary-numbers text, and the win color is used
            // only when the lottery rates the play as winning.
            if (winningMainCount == 0 && winningExtraCount == 0) {
                holder.hits.setText(holder.noHitsText);
            } else {
                if (play.getPlayType().getSecCount() == 0) {
                    holder.hits.setText(String.format(holder.onlyPrimText, winningMainCount));
                } else {
                    holder.hits.setText(String.format(holder.withSecText, winningMainCount, winningExtraCount));
                }
                if (hasWin(play, row.drawing)) {
                    holder.hits.setTextColor(activity.getResources().getColor(R.color.participation_result_row_hits_win));
                }
            }
        } else {
            holder.expand.setVisibility(View.VISIBLE);
            if (row.expanded) {
                holder.expand.setImageResource(R.drawable.collaps_icon);
            } else {
                holder.expand.setImageResource(R.drawable.expand_icon);
            }
            // The icon's tag is the row itself, so a click finds the row wherever it has moved.
            holder.expand.setOnClickListener(this);
            holder.expand.setTag(row);
            holder.hits.setVisibility(View.GONE);
        }

	}


    @Override
    public ParticipationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext())
                      .inflate(R.layout.participation_result_row, parent, false);
        return new ParticipationViewHolder(v);
    }

	/**
	 * getWinningTips is asked about this single play, and its result is matched to the play by
	 * identity.
	 */
	private boolean hasWin(Play play, Drawing drawing) {
		// Evaluate this play alone by temporarily restricting the ticket to it
		Ticket ticket = play.getTicket();
		List<Play> originalPlays = ticket.getPlays();
		List<Play> playList = new ArrayList<Play>();
		playList.add(play);
		ticket.setPlays(playList);
		List<PlayResult> result = ticket.getLottery().getWinningTips(drawing, ticket);
		ticket.setPlays(originalPlays);
		for (PlayResult r : result) {

			if (r.getPlay() == play && r.isWinning()) {
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Child rows share the parent's drawing and carry a one-based index.
	 */
	protected ResultRow createChildRow(Play play, Drawing drawing, int index) {
		ResultRow res = new ResultRow(play, drawing);
		res.isChild  = true;
		res.index = index;
		return res;
	}

    /**
     * Linear identity search over the rows; returns -1 when the row is no longer listed.
     */
    public int indexOf(ResultRow row) {
        for (int i = 0; i < rows.size(); i++) {
            if (rows.get(i) == row) {
                return i;
            }
        }
        return -1;
    }

    @SuppressLint("InflateParams")
    protected BallRow addWinningNumbers(LinearLayout layout, Play play, Drawing drawing) {
        // The counters are reset on each call, so they describe the play drawn most recently.
        winningMainCount = 0;
        winningExtraCount = 0;

        ViewGroup winningRow = (ViewGroup) activity.getLayoutInflater().inflate(R.layout.participation_result_row_winning_numbers, null);
        FlowLayout winningNumbers = (FlowLayout) winningRow.findViewById(R.id.participation_result_row_winning_numbers);

        // Missing secondary numbers count as none for the hit check.
        int[] secondaryNumbers = play.getSecNumbers() == null ? new int[0] : play.getSecNumbers();

        // States list the primary numbers first, then the secondary ones; for example, primary 3,
        // 10, 22 against drawn 3, 7, 22 gives WIN, NORMAL, WIN and a winningMainCount of 2.
        BallRow.BallState[] result = new BallRow.BallState[play.getPrimNumbers().length + secondaryNumbers.length];
        int ix = 0;
        int playNumber;
        for (int i = 0; i < play.getPrimNumbers().length; i++) {
            result[ix] = BallRow.BallState.NORMAL;
            playNumber = play.getPrimNumbers()[i];
            // Each play number is compared with every drawn number of its own kind, and the first
            // match ends the inner search.
            for (int winningNumber : drawing.getPrimaryNumbers()) {
                if (playNumber == winningNumber) {
                    winningMainCount++;
                    result[ix] = BallRow.BallState.WIN;
                    break;
                }
            }
            ix++;
        }
        for (int i = 0, len = secondaryNumbers.length; i < len; i++) {
            playNumber = secondaryNumbers[i];
            result[ix] = BallRow.BallState.NORMAL;
            for (int winningNumber : drawing.getSecondaryNumbers()) {
                if (playNumber == winningNumber) {
                    winningExtraCount++;
                    result[ix] = BallRow.BallState.WIN;
                    break;
                }
            }
            ix++;
        }

        // BallRow draws into the FlowLayout and receives the play's own secondary array, which may
        // be null.
        BallRow numberView = new BallRow(activity,
                                         winningNumbers,
                                         play.getPrimNumbers(),
                                         play.getSecNumbers(),
                                         result);

        // The whole inflated row, not just the FlowLayout, is added to the caller's layout.
        layout.addView(winningRow);

        return numberView;
    }

}
