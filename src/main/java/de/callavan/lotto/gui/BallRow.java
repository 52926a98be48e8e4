/*
 * Fills a FlowLayout with one row of number balls, each a TextView whose text is the number and
 * whose background and text color show its state. The constructor and setStates both call
 * populate, which clears the layout and rebuilds every ball: main numbers first, then additional
 * numbers. Spacing comes from computeDimensions and ball size and font from addBall. Both read
 * display density flags from AppUtils and MainActivity.qvgaDisplay.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import de.callavan.lotto.util.AppUtils;

public class BallRow {
  static {
    AppUtils.getClassTag(BallRow.class);
  }
  private Context context;
  /**
   * NORMAL is the default look and WIN marks a hit. ZZ gets its own background, but only main
   * numbers honor it.
   */
  public enum BallState {
    NORMAL, WIN, ZZ
  }
  private FlowLayout flowLayout;
  private int[] numbers;
  private int[] additionalNumbers;
  private BallState[] states;

  public BallRow(Context context, FlowLayout flowLayout, int[] numbers,
        int[] additionalNumbers, BallState[] states) {
    super();
    this.context = context;
    this.flowLayout = flowLayout;
    this.numbers = numbers;
    this.additionalNumbers = additionalNumbers;
    this.states = states;
    populate();
  }

  /**
   * Returns {w, h, d}. The checks run in sequence and each later match overwrites earlier values,
   * so precedence is xxhdpi, then large, then QVGA, then medium-or-higher, then low. For example,
   * a device matching both medium-or-higher and large gets {22, 22, 7}.
   */
  private int[] computeDimensions() {
    // spacing between balls (w, h) and top margin (d), depending on the display
    int w = 9;
    int h = 9;
    int d = 7;
    if (AppUtils.isLowDensity()) {
      w = 5;
      h = 5;
      d = 5;
    }
    if (AppUtils.isMediumDensityOrHigher()) {
      w = 14;
      h = 15;
      d = 5;
    }
    if (MainActivity.qvgaDisplay) {
      w = 2;
      h = 2;
      d = 5;
    }
    if (AppUtils.isLargeDensity()) {
      w = 22;
      h = 22;
      d = 7;
    }
    if (AppUtils.isHighDensityXxhdpi()) {
      w = 28;
      h = 28;
      d = 9;
    }
    return new int[]{w, h, d};
  }
  
  private void populate() {
    final int[] dim = computeDimensions();
    final int w = dim[0];
    final int h = dim[1];
    final int d = dim[2];

    flowLayout.removeAllViews();
    // A null array is replaced with an empty one, so the loops and length checks below need no
    // null test.
    if (additionalNumbers == null) {
      additionalNumbers = new int[]{};
    }
    // add cells
    int stateIdx = 0;
    for (int col = 0; col < numbers.length; ++col) {  // values
      // The last main ball gets a right margin of w + h when additional balls follow, e.g. 14 + 15
      // = 29 on medium density, which opens a wider gap between the groups. With no additional
      // balls it gets 0.
      final int rightMargin = col == numbers.length - 1  // end of row?
          ? (additionalNumbers.length == 0 ? 0 : w + h)  // if additional cells follow, leave space
          : w;                                           // keep space between card cells
      BallState state = states == null ? BallState.NORMAL : states[stateIdx++];
      int backgroundColor = context.getResources().getColor(R.color.ball_text_color_normal);
      int background = R.drawable.gewinnzahl_default;
      if (state == BallState.WIN) {
        backgroundColor = context.getResources().getColor(R.color.ball_text_color_hit);
        background = R.drawable.gewinnzahl_hit;
      } else if (state == BallState.ZZ) {
        backgroundColor = context.getResources().getColor(R.color.ball_text_color_hit);
        background = R.drawable.gewinnzahl_zz;
      }
      addBall(context, numbers[col], rightMargin, d, flowLayout, backgroundColor, background);
    }
    for (int col = 0; col < additionalNumbers.length; ++col) {  // values
      final int rightMargin = col == additionalNumbers.length - 1  // end of row?
          ? 0 : w;                                                 // keep space between card cells
      // Additional balls use their own text colors and distinguish only WIN; a ZZ state here falls
      // back to the default background.
      BallState state = states == null ? BallState.NORMAL : states[stateIdx++];
      int backgroundColor = context.getResources().getColor(R.color.ball_text_color_additional_balls);
      int background = R.drawable.gewinnzahl_default;
      if (state == BallState.WIN) {
        backgroundColor = context.getResources().getColor(R.color.ball_text_color_additional_balls_hit);
        background = R.drawable.gewinnzahl_hit;
      }
      addBall(context, additionalNumbers[col], rightMargin, d, flowLayout, backgroundColor, background);
    }
  }
  
  private void addBall(Context context, int text, final int rightMargin, int topMargin, FlowLayout flowLayout, int color, int background) {
    TextView textView = new TextView(context);
    textView.setText(Integer.toString(text));
    // set font color
    textView.setTextColor(color);
    // set background
    textView.setBackgroundResource(background);

    // set font size
    if (MainActivity.qvgaDisplay) {
      // setTextSize(float) takes scaled pixels, so these sizes still follow the user's font scale.
      textView.setTextSize(23);
    } else if (AppUtils.isHighDensityXxhdpi()) {
      textView.setTextSize(16);
    } else if (AppUtils.isLargeDensity()) {
      textView.setTextSize(15);
    } else {
      textView.setTextSize(14);
    }

    // set allocated space
    ViewGroup.MarginLayoutParams layoutParams;
    // Sizes are raw pixel values. The QVGA check after this chain overrides any density choice
    // with 28x28.
    if (AppUtils.isHighDensityXxhdpi()) {
      layoutParams = new FlowLayout.LayoutParams(120, 120);
    } else if (AppUtils.isLargeDensity()) {
      layoutParams = new FlowLayout.LayoutParams(88, 88);
    } else if (AppUtils.isMediumDensityOrHigher()) {
      layoutParams = new FlowLayout.LayoutParams(57, 57);
    } else if (AppUtils.isLowDensity()) {
      layoutParams = new FlowLayout.LayoutParams(35, 35);
    } else {
      layoutParams = new FlowLayout.LayoutParams(42, 42);
    }
    if (MainActivity.qvgaDisplay) {
      layoutParams = new FlowLayout.LayoutParams(28, 28);
    }
    textView.setLayoutParams(layoutParams);
    
    // set alignment within allocated space:
    textView.setGravity(Gravity.CENTER);
    
    // set margins between values
    layoutParams.topMargin = topMargin;
    layoutParams.rightMargin = rightMargin;

    // add value to row (left to right)
    flowLayout.addView(textView);
    
  }

  public BallState[] getStates() {
    return states;
  }
  
  /**
   * Replaces the states and redraws the whole row; the array must meet the length rule used in
   * populate.
   */
  public void setStates(BallState[] states) {
    this.states = states;
    populate();
  }

}
