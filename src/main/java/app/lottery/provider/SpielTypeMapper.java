/*
 * Translates between the app's LottoVariant values and the PlayType names of BrileLiaTicketEncoder
 * through two hand-kept tables. toSpielType switches on a variant and returns its PlayType;
 * fromSpielTypeName compares a line-type string against each PlayType name ignoring case and
 * returns the matching variant, which German6aus49Provider uses when parsing lines. The 17 pairs
 * agree in both directions, so fromSpielTypeName(toSpielType(v).name()) returns v for every listed
 * variant.
 */
package app.lottery.provider;

import app.brilelia.LottoVariant;

/**
 * Maps between LottoVariant and BrileLiaTicketEncoder.PlayType in both directions.
 */
public class SpielTypeMapper {

    /**
     * A null variant throws NullPointerException from the switch before any case is tried.
     */
    static BrileLiaTicketEncoder.PlayType toSpielType(LottoVariant lottoVariant) {
        switch (lottoVariant) {
            case NORMAL :
                return BrileLiaTicketEncoder.PlayType.NORMAL_006;
            case VOLL7 :
                return BrileLiaTicketEncoder.PlayType.VOLL_007;
            case VOLL8 :
                return BrileLiaTicketEncoder.PlayType.VOLL_008;
            case VOLL9 :
                return BrileLiaTicketEncoder.PlayType.VOLL_009;
            case VOLL10 :
                return BrileLiaTicketEncoder.PlayType.VOLL_010;
            case VOLL11 :
                return BrileLiaTicketEncoder.PlayType.VOLL_011;
            case VOLL12 :
                return BrileLiaTicketEncoder.PlayType.VOLL_012;
            case VOLL13 :
                return BrileLiaTicketEncoder.PlayType.VOLL_013;
            // VEW pairs cannot be derived from the digits in either name, e.g. VEW22 goes to
            // VEW_612 but VEW30 to VEW_610; any change here needs the matching change in
            // fromSpielTypeName.
            case VEW12 :
                return BrileLiaTicketEncoder.PlayType.VEW_609;
            case VEW15 :
                return BrileLiaTicketEncoder.PlayType.VEW_710;
            case VEW22 :
                return BrileLiaTicketEncoder.PlayType.VEW_612;
            case VEW30 :
                return BrileLiaTicketEncoder.PlayType.VEW_610;
            case VEW66 :
                return BrileLiaTicketEncoder.PlayType.VEW_711;
            case VEW77 :
                return BrileLiaTicketEncoder.PlayType.VEW_622;
            case VEW112 :
                return BrileLiaTicketEncoder.PlayType.VEW_616;
            case VEW130 :
                return BrileLiaTicketEncoder.PlayType.VEW_626;
            case VEW132 :
                return BrileLiaTicketEncoder.PlayType.VEW_712;
            // Reached only by a LottoVariant constant missing from this switch.
            default :
                throw new IllegalArgumentException("Unknown spielType = " + lottoVariant);
        }
    }

    /**
     * Tries each PlayType name in turn with equalsIgnoreCase, so "voll_008" and "VOLL_008" both
     * give VOLL8; a null input throws NullPointerException at the first comparison, and an
     * unmatched name throws IllegalArgumentException.
     */
    static LottoVariant fromSpielTypeName(String llPlayType) {
        if (llPlayType.equalsIgnoreCase(BrileLiaTicketEncoder.PlayType.NORMAL_006.name())) {
            return LottoVariant.NORMAL;
        } else if (llPlayType.equalsIgnoreCase(BrileLiaTicketEncoder.PlayType.VOLL_007.name())) {
            return LottoVariant.VOLL7;
        } else if (llPlayType.equalsIgnoreCase(BrileLiaTicketEncoder.PlayType.VOLL_008.name())) {
            return LottoVariant.VOLL8;
        } else if (llPlayType.equalsIgnoreCase(BrileLiaTicketEncoder.PlayType.VOLL_009.name())) {
            return LottoVariant.VOLL9;
        } else if (llPlayType.equalsIgnoreCase(BrileLiaTicketEncoder.PlayType.VOLL_010.name())) {
            return LottoVariant.VOLL10;
        } else if (llPlayType.equalsIgnoreCase(BrileLiaTicketEncoder.PlayType.VOLL_011.name())) {
            return LottoVariant.VOLL11;
        } else if (llPlayType.equalsIgnoreCase(BrileLiaTicketEncoder.PlayType.VOLL_012.name())) {
            return LottoVariant.VOLL12;
        } else if (llPlayType.equalsIgnoreCase(BrileLiaTicketEncoder.PlayType.VOLL_013.name())) {
            return LottoVariant.VOLL13;
        } else if (llPlayType.equalsIgnoreCase(BrileLiaTicketEncoder.PlayType.VEW_609.name())) {
            return LottoVariant.VEW12;
        } else if (llPlayType.equalsIgnoreCase(BrileLiaTicketEncoder.PlayType.VEW_710.name())) {
            return LottoVariant.VEW15;
        } else if (llPlayType.equalsIgnoreCase(BrileLiaTicketEncoder.PlayType.VEW_612.name())) {
            return LottoVariant.VEW22;
        } else if (llPlayType.equalsIgnoreCase(BrileLiaTicketEncoder.PlayType.VEW_610.name())) {
            return LottoVariant.VEW30;
        } else if (llPlayType.equalsIgnoreCase(BrileLiaTicketEncoder.PlayType.VEW_711.name())) {
            return LottoVariant.VEW66;
        } else if (llPlayType.equalsIgnoreCase(BrileLiaTicketEncoder.PlayType.VEW_622.name())) {
            return LottoVariant.VEW77;
        } else if (llPlayType.equalsIgnoreCase(BrileLiaTicketEncoder.PlayType.VEW_616.name())) {
            return LottoVariant.VEW112;
        } else if (llPlayType.equalsIgnoreCase(BrileLiaTicketEncoder.PlayType.VEW_626.name())) {
            return LottoVariant.VEW130;
        } else if (llPlayType.equalsIgnoreCase(BrileLiaTicketEncoder.PlayType.VEW_712.name())) {
            return LottoVariant.VEW132;
        } else {
            throw new IllegalArgumentException("Unknown llPlayType = " + llPlayType);
        }
    }
}
