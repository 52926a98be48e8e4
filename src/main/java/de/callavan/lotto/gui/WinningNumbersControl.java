/*
 * Custom view that draws a row of lottery balls as TextViews inside a RelativeLayout. The balls
 * are placed one step apart by their left margins, and both ball size and step depend on screen
 * density. The constructor builds six or seven balls, depending on the displayZusatzzahl
 * attribute. The set…WinningNumbers methods either fill the existing balls or rebuild the row for
 * other games. The mark and highlight methods recolour the sixth and seventh balls and widen the
 * gap before a group. winningNumberViews is the shared state: the rebuilding methods replace it,
 * and the filling and marking methods write into it by position.
 */
package de.callavan.lotto.gui;

import de.callavan.lotto.R;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.callavan.lotto.util.AppUtils;

import java.util.Arrays;

@SuppressLint("SetTextI18n")
public class WinningNumbersControl extends RelativeLayout
{
	/**
	 * Read from the displayZusatzzahl XML attribute, defaulting to false. When true, a seventh
	 * ball is built and setWinningNumbersWithAdditional writes the additional number into it.
	 */
	private boolean displayAdditionalNumber;

	private RelativeLayout mainLayout;

	private TextView[] winningNumberViews;

	public WinningNumbersControl(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		int[] margins = getBallMargins();
		int ballMargin = margins[0];

		final TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.WinningNumbersControl);

		displayAdditionalNumber = attributes.getBoolean(R.styleable.WinningNumbersControl_displayZusatzzahl, false);

		attributes.recycle();

		// The array is sized 7 even when only six balls are created below.
		winningNumberViews = new TextView[7];

		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		vi.inflate(R.layout.winning_numbers_control, this);

		mainLayout = findViewById(R.id.winning_numbers_control_main_layout);

		int marginLeft = 0;

		// Clears anything the inflated layout placed in the main layout, so only the created balls
		// remain.
		mainLayout.removeAllViews();

		int positionsCount = displayAdditionalNumber ? 7 : 6;

		for (int i = 0; i < positionsCount; i++)
		{
			TextView ball = createBallView(getContext(), marginLeft, 0);

			// Each ball sits one step to the right of the previous one. For example, a step of 80
			// gives left margins 0, 80, 160 and so on.
			marginLeft += ballMargin;

			mainLayout.addView(ball);

			winningNumberViews[i] = ball;
		}
	}

	/**
	 * Builds one ball: a centred TextView with the default ball background and density-specific
	 * square layout params at the given margins. Text size is checked in order: QVGA 23, then
	 * xxhdpi 16, then large density 15, otherwise 13.
	 */
	private TextView createBallView(Context context, int marginLeft, int marginTop)
	{
		TextView ball = new TextView(getContext());

		ball.setTextColor(context.getResources().getColor(R.color.ball_text_color_normal));
		ball.setBackgroundResource(R.drawable.gewinnzahl_default);

		if (MainActivity.qvgaDisplay)
		{
			ball.setTextSize(23);
		}
		else if (AppUtils.isHighDensityXxhdpi())
		{
			ball.setTextSize(16);
		}
		else if (AppUtils.isLargeDensity())
		{
			ball.setTextSize(15);
		}
		else
		{
			ball.setTextSize(13);
		}

		ball.setTypeface(null, Typeface.NORMAL);

		LayoutParams layoutParams = getDensitySpecificLayoutParams();

		layoutParams.topMargin = marginTop;
		layoutParams.leftMargin = marginLeft;

		ball.setLayoutParams(layoutParams);

		ball.setGravity(Gravity.CENTER);

		return ball;
	}

	/**
	 * Returns {step between balls, extra gap before a ball group, diameter}. The checks run in
	 * sequence and each match overwrites the earlier values, so the last true check wins. For
	 * example, a screen that is both medium-or-higher and xxhdpi gets 160, 45 and 160. A QVGA
	 * screen that is also large density gets 115.
	 */
	private int[] getBallMargins()
	{
		int ballMargin = 50;
		int ballDiameter = 50;
		int largeBallsMargin = 10;

		boolean isLowDensity = AppUtils.isLowDensity();

		if (isLowDensity)
		{
			ballMargin = 40;
			ballDiameter = 40;
			largeBallsMargin = 6;
		}

		boolean isHighDensity = AppUtils.isMediumDensityOrHigher();

		if (isHighDensity)
		{
			ballMargin = 80;
			ballDiameter = 80;
			largeBallsMargin = 20;
		}

		if (MainActivity.qvgaDisplay)
		{
			ballMargin = 30;
			ballDiameter = 30;
			largeBallsMargin = 7;
		}

		if (AppUtils.isLargeDensity())
		{
			ballMargin = 115;
			ballDiameter = 115;
			largeBallsMargin = 30;
		}

		if (AppUtils.isHighDensityXxhdpi())
		{
			ballMargin = 160;
			ballDiameter = 160;
			largeBallsMargin = 45;
		}

		int result[] = new int[3];

		result[0] = ballMargin;
		result[1] = largeBallsMargin;
		result[2] = ballDiameter;

		return result;
	}

	/**
	 * Takes the ball's square size in pixels from the first matching density, from 120 for xxhdpi
	 * down to 42 when none match. A QVGA display overrides all of these with 28.
	 */
	private LayoutParams getDensitySpecificLayoutParams()
	{
		LayoutParams lp = null;

		if (AppUtils.isHighDensityXxhdpi())
		{
			lp = new LayoutParams(120, 120);
		}
		else if (AppUtils.isLargeDensity())
		{
			lp = new LayoutParams(88, 88);
		}
		else if (AppUtils.isMediumDensityOrHigher())
		{
			lp = new LayoutParams(57, 57);
		}
		else if (AppUtils.isLowDensity())
		{
			lp = new LayoutParams(35, 35);
		}
		else
		{
			lp = new LayoutParams(42, 42);
		}

		if (MainActivity.qvgaDisplay)
		{
			lp = new LayoutParams(28, 28);
		}

		return lp;
	}

	/**
	 * Re-lays the first seven balls one step apart and adds the extra group gap after the ball at
	 * the given index. Example with step 80, gap 20 and index 5: margins 0, 80, 160, 240, 320,
	 * 400, then 500 for the seventh ball.
	 */
	private void setLargerSpacingAfterPos(int posAdditionalNumbers)
	{
		int[] margins = getBallMargins();
		int ballMargin = margins[0];
		int additionalBallsMargin = margins[1];

		int currentCount = mainLayout.getChildCount();

		// Hides any children after the seventh, for example the "more" image that
		// setKenoWinningNumbers adds as the eighth child.
		if (currentCount > 7)
		{
			for (int i = 7; i < currentCount; i++)
			{
				View child = mainLayout.getChildAt(i);

				child.setVisibility(View.GONE);
			}
		}

		int marginLeft = 0;

		for (int i = 0; i < 7; i++)
		{
			TextView zz = winningNumberViews[i];

			LayoutParams layoutParams = (LayoutParams) zz.getLayoutParams();

			layoutParams.leftMargin = marginLeft;

			marginLeft += ballMargin;

			if (i == posAdditionalNumbers)
			{
				marginLeft += additionalBallsMargin;
			}

			zz.setLayoutParams(layoutParams);
		}
	}

	/**
	 * Widens the gap after the sixth ball, gives the seventh ball the additional-ball background
	 * and resets the sixth to the default.
	 */
	public void markAdditionalBall()
	{
		setLargerSpacingAfterPos(5);

		if (winningNumberViews.length > 6)
		{
			winningNumberViews[5].setBackgroundResource(R.drawable.gewinnzahl_default);
			winningNumberViews[6].setBackgroundResource(R.drawable.gewinnzahl_additional_balls);
		}
	}

	/**
	 * Widens the gap after the fifth ball, styles the sixth as an additional ball and the seventh
	 * as the multiplier.
	 */
	public void markMultiplierBall()
	{
		setLargerSpacingAfterPos(4);

		if (winningNumberViews.length > 6)
		{
			winningNumberViews[5].setBackgroundResource(R.drawable.gewinnzahl_additional_balls);
			winningNumberViews[6].setBackgroundResource(R.drawable.gewinnzahl_us_multiplier);
		}
	}

	/**
	 * Rebuilds seven balls and shows one character of wn per ball, hiding positions past the
	 * string's end. For example, "12345" shows five balls. Characters after the seventh are not
	 * shown.
	 */
	public void setBeltemexWinningNumbers(String wn)
	{
		mainLayout.removeAllViews();

		int countBalls = wn.length();

		int[] margins = getBallMargins();
		int ballMargin = margins[0];

		winningNumberViews = new TextView[7];

		int marginLeft = 0;

		for (int i = 0; i < 7; i++)
		{
			TextView zz = createBallView(getContext(), marginLeft, 0);

			marginLeft += ballMargin;

			mainLayout.addView(zz);

			winningNumberViews[i] = zz;

			if (i < countBalls)
			{
				zz.setText(Character.toString(wn.charAt(i)));
			}
			else
			{
				zz.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Rebuilds the row as seven numbered balls taken from the start of wn, followed by a "more"
	 * image.
	 */
	public void setKenoWinningNumbers(int wn[])
	{
		mainLayout.removeAllViews();

		int countBalls = wn.length;

		int[] margins = getBallMargins();
		int ballMargin = margins[0];

		winningNumberViews = new TextView[countBalls];

		int marginLeftInitial = 0;

		int marginLeft = marginLeftInitial;

		for (int i = 0; i < 7; i++)
		{
			TextView zz = createBallView(getContext(), marginLeft, 0);

			marginLeft += ballMargin;

			zz.setText(Integer.toString(wn[i]));

			mainLayout.addView(zz);

			winningNumberViews[i] = zz;
		}

		// The image takes the place of an eighth ball: the same square size, one step after the
		// last ball.
		ImageView weitere = new ImageView(getContext());

		weitere.setImageResource(R.drawable.keno_more);

		LayoutParams layoutParams = getDensitySpecificLayoutParams();

		layoutParams.topMargin = 0;
		layoutParams.leftMargin = marginLeft;

		weitere.setLayoutParams(layoutParams);

		mainLayout.addView(weitere);
	}


	/**
	 * Same layout as the Beltemex row but with numbers. The first min(7, wn.length) values are
	 * shown and the remaining balls are hidden.
	 */
	public void setMinilottoWinningNumbers(int wn[])
	{
		mainLayout.removeAllViews();

		int countBalls = wn.length;

		int[] margins = getBallMargins();
		int ballMargin = margins[0];

		winningNumberViews = new TextView[7];

		int marginLeftInitial = 0;

		int marginLeft = marginLeftInitial;

		for (int i = 0; i < 7; i++)
		{
			TextView zz = createBallView(getContext(), marginLeft, 0);

			marginLeft += ballMargin;

			mainLayout.addView(zz);

			winningNumberViews[i] = zz;

			if (i < countBalls)
			{
				zz.setText(Integer.toString(wn[i]));
			}
			else
			{
				zz.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public String toString()
	{
		StringBuilder sb = new StringBuilder();

		sb.append("WinningNumbersControl [ displayZusatzzahl=");

		sb.append(displayAdditionalNumber);

		sb.append(", winningNumbersTextViewArray=");

		sb.append(Arrays.toString(winningNumberViews));

		sb.append(" ]");
		return sb.toString();
	}

	/**
	 * Widens the gap after the fifth ball and gives both the sixth and seventh balls the
	 * additional-ball background.
	 */
	public void highlightAdditionalBalls()
	{
		setLargerSpacingAfterPos(4);
		if (winningNumberViews.length > 6)
		{
			winningNumberViews[5].setBackgroundResource(R.drawable.gewinnzahl_additional_balls);
			winningNumberViews[6].setBackgroundResource(R.drawable.gewinnzahl_additional_balls);
		}
	}

	/**
	 * Makes all seven balls visible and writes up to six main numbers. addi goes on the seventh
	 * ball only when displayAdditionalNumber is set. With fewer than six main numbers, the balls
	 * that are not written keep their previous text.
	 */
	public void setWinningNumbersWithAdditional(int main[], int addi)
	{
		for (int i = 0; i < 7; i++)
		{
			winningNumberViews[i].setVisibility(View.VISIBLE);
		}

		int count = (main.length < 6) ? main.length : 6;

		for (int i = 0; i < count; i++)
		{
			winningNumberViews[i].setText(Integer.toString(main[i]));
		}

		if (displayAdditionalNumber)
		{
			winningNumberViews[6].setText(Integer.toString(addi));
		}
	}

	/**
	 * Writes main and then addi into consecutive balls from index 0. For example, 5 main and 2
	 * additional numbers fill all seven. Together they must fit in winningNumberViews, or an
	 * ArrayIndexOutOfBoundsException is thrown. Balls after the last written one stay visible with
	 * their old text.
	 */
	public void setWinningNumbers(int main[], int addi[])
	{
		for (int i = 0; i < 7; i++)
		{
			winningNumberViews[i].setVisibility(View.VISIBLE);
		}

		int i = 0;

		for (int zz : main)
		{
			winningNumberViews[i].setText(Integer.toString(zz));

			i++;
		}

		for (int zz : addi)
		{
			winningNumberViews[i].setText(Integer.toString(zz));

			i++;
		}
	}

	public void setWinningNumbersWithMultiplier(int main[], int addi[], int multiplier)
	{
		for (int i = 0; i < 7; i++)
		{
			winningNumberViews[i].setVisibility(View.VISIBLE);
		}

		int i = 0;

		for (int zz : main)
		{
			winningNumberViews[i].setText(Integer.toString(zz));

			i++;
		}

		for (int zz : addi)
		{
			winningNumberViews[i].setText(Integer.toString(zz));

			i++;
		}

		// The ball after the last number shows the multiplier with an "x" suffix, so 3 gives "3x";
		// a value of -1 hides that ball instead. With 5 main numbers and 1 additional number, this
		// is the seventh ball.
		if (multiplier == -1)
		{
			winningNumberViews[i].setVisibility(View.GONE);
		}
		else
		{
			winningNumberViews[i].setText(Integer.toString(multiplier) + "x");
		}
	}
}
