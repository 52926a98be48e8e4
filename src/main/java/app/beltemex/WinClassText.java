package app.beltemex;

import de.callavan.lotto.R;

import app.lottery.filter.Texts;


import kotlin.jvm.internal.Lambda;

final class WinClassText extends Lambda<String> implements kotlin.jvm.functions.Function0<String> {

    WinClassText() {
        super(0);
    }

    /**
     * Supplies the El Gordo win class format text for BelteMexWin, looked up again each time invoke()
     * runs.
     */
    @Override
    public final String invoke() {
        return Texts.getText(R.string.beltemex_winning_class_text);
    }

    public static final WinClassText INSTANCE = new WinClassText();
}
