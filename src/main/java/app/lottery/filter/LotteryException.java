/*
 * Unchecked exception for invalid drawing dates or weekday sequences, so callers need no throws
 * clause.
 */
package app.lottery.filter;

public class LotteryException extends RuntimeException {
    public LotteryException(String reason, Throwable cause) {
        super(reason, cause);
    }
    
    public LotteryException(String reason) {
        super(reason);
    }

}
