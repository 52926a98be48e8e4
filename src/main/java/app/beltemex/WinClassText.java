package app.beltemex;

import de.callavan.lotto.R;

import app.lottery.filter.Texts;


import e.o.d.h;

final class WinClassText extends h implements e.o.c.a_2<String> {

    WinClassText() {
        super(0);
    }

    /**
     * Supplies the El Gordo win class format text for BelteMexWin, looked up again each time a()
     * runs.
     */
    @Override
    public final String a() {
        return Texts.getText(R.string.beltemex_winning_class_text);
    }

    public static final WinClassText INSTANCE = new WinClassText();
}
