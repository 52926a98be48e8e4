/*
 * Chooses the provider class for a lottery by matching its code string against a fixed set of
 * codes.
 */
package app.lottery.provider;

import app.lottery.filter.Lottery2;
import app.lottery.filter.LotteryException;

public class LotteryAdapterFactory {

  public static LotteryAdapter forLottery(Lottery2 lottery) {

    // Codes are matched exactly and case-sensitively; a null code would make the string switch
    // throw a NullPointerException.
    switch (lottery.getCode()) {
      case "BrileLia":
        return new German6aus49Provider(lottery);
      case "Calvoro":
        return new CalvoRoGame(lottery);
      case "Euromillions":
        return new EuroMillionsProvider(lottery);
      case "Megamillions":
        return new MegaMillionsGame(lottery);
      case "Powerball":
        return new JackpotLoader(lottery);
      case "Keno":
        return new GermanKenoFactory(lottery);
      case "Minilotto":
        return new PolishMiniLottoGame(lottery);
      case "Cash4lifeDaily":
        return new Cash4LifeParser(lottery);
      case "Beltemex":
        return new BelteMexGame(lottery);
      default:
        // Any code not listed ends here, so a new lottery needs its own case before it can get an
        // adapter.
        throw new LotteryException("No LotteryLlAdapter implemented for " + lottery);
    }
  }

}
