package app.ui.adapter;

import de.callavan.lotto.R;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;


/**
 * Keeps up to seven digit views that show a ticket number right-aligned.
 */
public abstract class TicketNoViewHolder {
	/**
	 * The views to display digits of ticket number.
	 */
	public TextView[] digitViews;

	/**
	 * Number of digit views.
	 */
	public int digitCount;


	public TicketNoViewHolder(View parentView, int numberOfDigits) {
		// Only seven digit view ids exist, so larger counts are rejected.
		if ( numberOfDigits > 7 ) {
			throw new RuntimeException("TicketNo length > 7 not implemented in class " + TicketNoViewHolder.class.getSimpleName());
		}

		digitCount = numberOfDigits;
		digitViews = new TextView[numberOfDigits];

		// Looks up only the views within the requested count. The rest of the layout is left
		// alone.
		if ( numberOfDigits > 0 ) {
			digitViews[0] = (TextView) parentView.findViewById(R.id.ticket_no_digit0);
		}
		if ( numberOfDigits > 1 ) {
			digitViews[1] = (TextView) parentView.findViewById(R.id.ticket_no_digit1);
		}
		if ( numberOfDigits > 2 ) {
			digitViews[2] = (TextView) parentView.findViewById(R.id.ticket_no_digit2);
		}
		if ( numberOfDigits > 3 ) {
			digitViews[3] = (TextView) parentView.findViewById(R.id.ticket_no_digit3);
		}
		if ( numberOfDigits > 4 ) {
			digitViews[4] = (TextView) parentView.findViewById(R.id.ticket_no_digit4);
		}
		if ( numberOfDigits > 5 ) {
			digitViews[5] = (TextView) parentView.findViewById(R.id.ticket_no_digit5);
		}
		if ( numberOfDigits > 6 ) {
			digitViews[6] = (TextView) parentView.findViewById(R.id.ticket_no_digit6);
		}
	}

	/**
	 * Shows each character of the given ticket number in one of the {@link TextView}s provided.
	 * The first digit view shows the rightmost character, the next one the character left of it, and so on.
	 * Digit views beyond the length of the string are hidden.
	 */
	public void showDigits(String tipNrStr) {
		int digitsRead = tipNrStr.length();

		// View 0 shows the rightmost character. For example, "12345" with 7 views shows 5,4,3,2,1
		// in views 0..4 and hides views 5 and 6. INVISIBLE keeps their space.
		for ( int i = 0; i < digitCount; i++ ) {
			if ( i >= digitsRead ) {
				digitViews[i].setVisibility(View.INVISIBLE);
			} else {
				digitViews[i].setVisibility(View.VISIBLE);
				int index = digitsRead - i;
				digitViews[i].setText(tipNrStr.substring(index - 1, index));
			}
		}
	}

	/**
	 * Fills the given ticket number into the {@link TextView}s provided.
	 * If the string is shorter than {@link #digitCount}, it is prepended with spaces to fit the digit views.
	 */
	public String padAndShowDigits(String ticketNrStr) {
		// Prepend spaces, if the ticket number is shorter than digitCount
		String result;
		// Longer strings are not cut. showDigits() shows only their rightmost digitCount
		// characters.
		if ( ticketNrStr.length() >= digitCount ) {
			result = ticketNrStr;
			showDigits(result);
		} else {
			StringBuilder currentTipNr = new StringBuilder();
			// For example, "42" with digitCount 7 becomes five spaces plus "42". All views are
			// then visible, and views 2..6 show spaces.
			for ( int i = 0; i < this.digitCount - ticketNrStr.length(); i++ ) {
				currentTipNr.append(' ');
			}
			currentTipNr.append(ticketNrStr);
			showDigits(currentTipNr.toString());
			result = currentTipNr.toString();
		}

		return result;
	}

	// Highlights the digit at the given index in bold dark green
	public void highlightDigit(Context context, int digitIdx) {
		// digitIdx counts from the right, since view 0 holds the last character.
		digitViews[digitIdx].setTextColor(context.getResources().getColor(R.color.text_dark_green));
		digitViews[digitIdx].setTypeface(null, Typeface.BOLD);
	}
}
