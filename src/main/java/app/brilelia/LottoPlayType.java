/*
 * A play type whose name is a LottoVariant constant name: the combination count, label and number
 * count come from that variant, while the pool is fixed at 6 with no secondary numbers.
 */
package app.brilelia;

import app.lottery.filter.LotteryException;
import app.lottery.filter.PlayType;

@SuppressWarnings("JavaDoc")
public class LottoPlayType extends PlayType {
  public LottoPlayType(String typeName) {
    super(typeName);
  }


  /** Erzeugt einen neuen <code>Play Type</code> und initialisiert ihn mit den Eigenschaften der übergebenen <code>LottoVariant</code>. */
  public static LottoPlayType fromVariant(LottoVariant variant) {
    return new LottoPlayType(variant.name());
  }

  @Override public int getCombinationCount() {
    return parsePrimAndSecNumbers().getCombinations();
  }

  @Override public String getLabel() {
    return parsePrimAndSecNumbers().getDisplayName();
  }

  @Override public int getPrimPool() {
    return 6;
  }

  @Override public int getPrimCount() {
    return parsePrimAndSecNumbers().getNumbers();
  }

  @Override public int getSecPool() {
    return 0;
  }

  @Override public int getSecCount() {
    return 0;
  }

  public LottoVariant parsePrimAndSecNumbers() {
    // Enum.valueOf throws IllegalArgumentException for a name that matches no constant, and so
    // does every getter that relies on it.
    return LottoVariant.valueOf(typeName);
  }

  @Override protected void validate() {
    if (!isNormal() && !typeName.startsWith("VOLL") && !typeName.startsWith("VEW")) {
      throw new LotteryException("Invalid German Lotto play type \"" + typeName + "\".");
    }
  }
}
