/*
 * The lotto play variants NORMAL, VOLL and VEW, each with voll and VEW flags, a count of chosen
 * numbers and a count of single plays. LottoPlayType stores the constant names and resolves them
 * with valueOf.
 */
package app.brilelia;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;

import app.lottery.filter.Texts;

@SuppressWarnings("JavaDoc")
public enum LottoVariant {

  /**
   * For VOLL the combination count is C(numbers, 6); for example VOLL8 gives 8·7/2 = 28 rows.
   */
  NORMAL(false, false, 6, 1),
  VOLL7 (true,  false, 7, 7),
  VOLL8 (true,  false, 8, 28),
  VOLL9 (true,  false, 9, 84),
  VOLL10(true,  false, 10, 210),
  VOLL11(true,  false, 11, 462),
  VOLL12(true,  false, 12, 924),
  VOLL13(true,  false, 13, 1716),
  /**
   * VEW constants are also flagged voll, so only isVew tells them apart. They use fewer rows than
   * C(numbers, 6); VEW12, for example, uses 12 of the 84 rows of 9 numbers.
   */
  VEW12(true,   true,  9, 12),
  /**
   * Replaces the derived code, which for 10 numbers would be "610".
   */
  VEW15(true,   true,  10, 15) {
    @Override public String getPlayCode() {
      return "710";
    }
  },
  VEW22(true,   true,  12, 22),
  VEW30(true,   true,  10, 30),
  VEW66(true,   true,  11, 66) {
    @Override public String getPlayCode() {
      return "711";
    }
  },
  VEW77(true,   true,  22, 77),
  VEW112(true,  true,  16, 112),
  VEW130(true,  true,  26, 130),
  VEW132(true,  true,  12, 132) {
    @Override public String getPlayCode() {
      return "712";
    }
  };


  private boolean voll;
  private boolean vew;
  private int numbers;
  private int combinations;

  LottoVariant(boolean voll, boolean vew, int numbers, int combi) {
    this.voll = voll;
    this.vew = vew;
    this.numbers = numbers;
    this.combinations = combi;
  }

  public int getCombinations() {
    return this.combinations;
  }

  public int getNumbers() {
    return this.numbers;
  }

  /**
   * Get the playcode; empty for variants that are not VEW.
   */
  @SuppressLint("DefaultLocale")
  public String getPlayCode() {
    if (!vew) return "";
    // For example, VEW12 with 9 numbers formats to "609".
    return String.format("6%02d", numbers);
  }

  public String getDisplayName() {
    // VEW is checked before VOLL because VEW constants are voll as well.
    if (!voll) return Texts.getText(R.string.brilelia_lotto_play_name_normal);
    if (vew) {
      return Texts.formatText(R.string.brilelia_lotto_play_name_vew, combinations);
    } else {
      return Texts.formatText(R.string.brilelia_lotto_play_name_voll, numbers);
    }
  }

  public boolean isVoll() {
    return this.voll;
  }

  public boolean isVew() {
    return this.vew;
  }

  /** True if the rows fit the numbers: at most C(numbers, 6) different rows of 6. */
  public boolean isValid() {
    return numbers >= 6 && combinations >= 1 && combinations <= LottoMatrix.countRows(numbers);
  }


}
