/*
 * Declares fixed int resource identifiers, one for each named duration or time-period list, so
 * that code can refer to these lists by constant name.
 */
package app.resources2;

public final class TicketDurationResources {
    public static final int balance_filter_time_periods=0x7f030000;
    public static final int calvoro_ticket_durations=0x7f030001;
    public static final int brilelia_ticket_durations=0x7f030002;
    public static final int gluecksspirale_ticket_durations=0x7f030003;
    public static final int keno_ticket_durations=0x7f030004;
    public static final int ll_cash4life_ticket_durations=0x7f030005;
    public static final int ll_keno_ticket_durations=0x7f030006;
    public static final int minilotto_ticket_durations=0x7f030007;
    public static final int ticket_activity_lottoland_durations=0x7f030008;
}
