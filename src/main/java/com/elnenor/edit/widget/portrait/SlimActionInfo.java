/*
 * Keeps an undo/redo history of action types, with index pointing at the last applied entry and -1
 * meaning none.
 */
package com.elnenor.edit.widget.portrait;

import java.util.ArrayList;

public class SlimActionInfo {
	public enum ActionType {
		Manual,
		Tool,
	}

	private int index = -1;
	private ArrayList<ActionType> actions;

	public SlimActionInfo() {
		actions = new ArrayList<ActionType>();
	}

	/**
	 * Drops entries after index before appending. For example, [Manual, Tool, Manual] at index 0
	 * becomes [Manual, Tool] at index 1 after add(Tool).
	 */
	public void add(ActionType action) {
		for (int i = actions.size() - 1; i > index; --i) {
			if (i >= 0)
				actions.remove(i);
		}
		actions.add(action);
		index++;
	}

	public void clear() {
		if (actions != null) {
			actions.clear();
			index = -1;
		}
	}

	public int getIndex() {
		return index;
	}

	public ActionType undo() {
		ActionType tmp = null;
		// Returns null and resets index when there is nothing to undo.
		if (actions.size() > 0 && index > -1 && index <= actions.size() - 1) {
			tmp = actions.get(index);
			index--;
		}else{
			index = -1;
		}
		return tmp;
	}

	public ActionType redo() {
		ActionType tmp = null;
		if (actions.size() > 0 && index >= -1 && index < actions.size() - 1) {
			index++;
			tmp = actions.get(index);
		}else{
			index = actions.size() - 1;
		}
		return tmp;
	}

	public int size() {
		return actions.size();
	}
}
