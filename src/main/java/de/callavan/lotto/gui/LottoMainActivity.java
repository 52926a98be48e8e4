/*
 * Main activity whose constructor turns premiumActivated off and gcmEnabled on before any
 * lifecycle call.
 */
package de.callavan.lotto.gui;

public class LottoMainActivity extends MainActivity {

    public LottoMainActivity() {
        premiumActivated = false;
        gcmEnabled = true;
    }

}
