/*
 * Keeps a set of ColorSelector views mutually exclusive. Each added selector is linked back to the
 * group, select marks the matching one and clears the rest, and one optional listener hears every
 * selection.
 */
package de.callavan.lotto.gui;

import java.util.ArrayList;
import java.util.List;

public class ColorSelectorGroup {
	private List<ColorSelector> selectors = new ArrayList<ColorSelector>();
	/**
	 * Stays 0 until a selection is made, even when the group is empty.
	 */
	private int selectedIndex;
	private SelectionListener listener;
	
	public void addSelector(ColorSelector colorSelector) {
		selectors.add(colorSelector);
		colorSelector.setColorSelectorGroup(this);
	}

	/**
	 * Compares by identity. For a selector that was never added, all selectors are cleared,
	 * selectedIndex keeps its old value and the listener is still notified.
	 */
	public void select(ColorSelector colorSelector) {
		for (int i = 0; i < selectors.size(); i++) {
			ColorSelector current = selectors.get(i);
			if (current == colorSelector) {
				selectedIndex = i;
				current.setSelected(true);
			} else {
				current.setSelected(false);
			}
		}
		if (listener != null) {
			listener.onSelectionChanged(this);
		}
	}
	
	public int getSelectedIndex() {
	    return selectedIndex;
    }

	public void selectIndex(int index) {
		if (index < selectors.size()) {
			select(selectors.get(index));
		}
    }

	public void setListener(SelectionListener listener) {
	    this.listener = listener;
    }
	
	public int getSelectorCount() {
		return selectors.size();
	}
	
	public interface SelectionListener {
		public void onSelectionChanged(ColorSelectorGroup group);
	}
}
