/*
 * Predicate that decides whether a resolved component entry fits the given intent.
 */
package de.callavan.lotto.gui;

import android.content.Intent;
import android.content.pm.ResolveInfo;

public interface ResolveFilter
{
	boolean accept(ResolveInfo resolveInfo, Intent intent);
}
