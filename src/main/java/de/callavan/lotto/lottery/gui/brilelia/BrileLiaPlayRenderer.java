/*
 * Supplies PlayTypeSelectDialog with the German Lotto play types, one per LottoVariant, and with
 * the provider to price them. The editor pushes its current provider through the static render
 * method. Every dialog reads that provider in getProvider, falling back to the base class's
 * provider until render has been called.
 */
package de.callavan.lotto.lottery.gui.brilelia;

import android.app.Activity;

import app.brilelia.LottoPlayType;
import app.brilelia.LottoVariant;
import app.lottery.filter.PlayType;
import app.lottery.filter.Ticket;

import de.callavan.lotto.gui.PlayTypeSelectDialog;
import de.callavan.lotto.provider.LottoProvider;

import org.threeten.bp.LocalDate;

/**
 * Play type dialog of German Lotto: lists the normal play and every system play (LottoVariant),
 * priced for the provider chosen in the editor. BrileLia has no pick rules of its own.
 */
public class BrileLiaPlayRenderer extends PlayTypeSelectDialog {

	/**
	 * Provider selected in the editor when render was last called; null before that.
	 */
	private static LottoProvider selectedProvider;

	public BrileLiaPlayRenderer(Activity activity, Ticket ticket, PlayType playType) {
		super(activity, ticket, playType);
	}

	/**
	 * Called by the editor before its costs are updated, so the dialog follows the provider
	 * chosen there. No play type depends on the start date.
	 */
	public static void render(LottoProvider provider, LocalDate startDate) {
		selectedProvider = provider;
	}

	@Override
	protected LottoProvider getProvider() {
		// The field is static, so the provider last passed to render applies to every instance.
		return selectedProvider != null ? selectedProvider : super.getProvider();
	}

	@Override
	protected PlayType[] getPlayTypes() {
		// Types follow LottoVariant's declaration order, so reordering the enum reorders the list.
		LottoVariant[] variants = LottoVariant.values();
		PlayType[] types = new PlayType[variants.length];
		for (int i = 0; i < variants.length; i++) {
			types[i] = LottoPlayType.fromVariant(variants[i]);
		}
		return types;
	}
}
