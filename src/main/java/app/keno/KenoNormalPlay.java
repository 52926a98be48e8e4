/*
 * Keno's single play type, built from a selection string, with no secondary pool and a primary
 * pool value of 2.
 */
package app.keno;

import app.lottery.filter.PlayType;

public class KenoNormalPlay extends PlayType
{
	public KenoNormalPlay()
	{
		super("NORMAL");
	}

	public KenoNormalPlay(String playSelectionString)
	{
		super(playSelectionString);
	}

	@Override
	public int getPrimPool()
	{
		return 2;
	}

	@Override
	public int getSecPool()
	{
		return 0;
	}
}
