/*
 * Number button for a play slip: a click flips the selected state, recolours the text and reports
 * the number, its new state and its tier to the SecondaryNumberListener. The text colour comes
 * from resource colours: one for not selected, and for selected numbers either the ok or the
 * not-ok colour, as picked through setSelectionOk.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;


/**
 * A clickable number whose text color shows its selection state. Every change, by click or by
 * setSelected, is reported to the listener together with primaryTier.
 */
public class PlayNumberView extends TextView implements View.OnClickListener {
    private boolean selected;
    private int number;
    private boolean primaryTier;
    private SecondaryNumberListener listener;

    /**
     * Colour used while selected; it holds whichever of okColor or notOkColor setSelectionOk last
     * chose.
     */
    private int selectedColor;
    private int notSelectedColor;
    private int okColor;
    private int notOkColor;

    public PlayNumberView(Context context, int number, boolean preselected, boolean primaryTier) {
        super (context);
        initView(context, number, preselected, primaryTier);
    }

    private void initView(Context context, int number, boolean preselected, boolean primaryTier) {
        this.number = number;
        this.selected = preselected;
        this.primaryTier = primaryTier;
        Resources resources = context.getResources();
        this.notSelectedColor = resources.getColor(R.color.play_number_not_selected);
        this.okColor = resources.getColor(R.color.play_number_selected_ok);
        this.notOkColor = resources.getColor(R.color.play_number_selected_not_ok);
        setOnClickListener(this);
        setText(Integer.toString(number));
        // Uses selectedColor as it stands at construction, before any setSelectionOk call.
        setTextColor(preselected ? selectedColor : notSelectedColor);
        setTypeface(null, Typeface.BOLD);
    }

    @Override
    public void onClick(View v) {
        selected =! selected;
        setTextColor(selected ? selectedColor : notSelectedColor);
        if (listener != null) {
            listener.onNumberChanged(number, selected, primaryTier);
        }
    }

    public void setOnPlayNumberChangedListener(SecondaryNumberListener listener) {
        this.listener = listener;
    }

    /**
     * Overrides View.setSelected, so any caller of it, including a parent view passing selection
     * down, notifies the listener just as a click does, even when the state does not change.
     */
    @Override
    public void setSelected(boolean preselected) {
        selected = preselected;
        setTextColor(selected ? selectedColor : notSelectedColor);
        if (listener != null) {
            listener.onNumberChanged(number, selected, primaryTier);
        }
    }

    /**
     * Only the colour changes here; the listener is not called.
     */
    public void setSelectionOk(boolean ok) {
        selectedColor = ok ? okColor : notOkColor;
        setTextColor(selected ? selectedColor : notSelectedColor);
    }
}
