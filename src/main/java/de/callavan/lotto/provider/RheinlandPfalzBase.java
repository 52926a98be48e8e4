/*
 * Supplies the organization names shared by its Rheinland-Pfalz subclasses, which then only
 * describe their ticket layouts.
 */
package de.callavan.lotto.provider;

public abstract class RheinlandPfalzBase extends LottoProvider {

    @Override
    public String getProviderOrganizationShortName() {
        return "Rheinl.-Pfalz";
    }

    @Override
    public String getProviderOrganizationName() {
        return "Lotto Rheinland-Pfalz";
    }
}
