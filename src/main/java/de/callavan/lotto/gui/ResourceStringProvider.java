/*
 * Implements TextAdapter by resolving text ids as Android string resources of the given context.
 */
package de.callavan.lotto.gui;

import android.content.Context;

import app.lottery.filter.TextAdapter;

public class ResourceStringProvider implements TextAdapter
{
	private Context context;

	public ResourceStringProvider(Context context)
	{
		this.context = context;
	}

	@Override
	public String lookup(int id)
	{
		return context.getString(id);
	}

}
