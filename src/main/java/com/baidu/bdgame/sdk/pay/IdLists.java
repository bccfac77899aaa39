/*
 * Holds three integer id lists that start empty. Getters return the held list itself, so callers
 * can add to it in place, and setters replace the list object outright.
 */
package com.baidu.bdgame.sdk.pay;

import java.util.ArrayList;
import java.util.List;

public class IdLists {

	private List<Integer> primaryIds = new ArrayList<Integer>(1);

	private List<Integer> secondaryIds = new ArrayList<Integer>(1);

	private List<Integer> tertiaryIds = new ArrayList<Integer>(1);

	public List<Integer> getPrimaryIds() {
		return primaryIds;
	}

	public void setPrimaryIds(List<Integer> primaryIds) {
		this.primaryIds = primaryIds;
	}

	public List<Integer> getSecondaryIds() {
		return secondaryIds;
	}

	public void setSecondaryIds(List<Integer> secondaryIds) {
		this.secondaryIds = secondaryIds;
	}

	public List<Integer> getTertiaryIds() {
		return tertiaryIds;
	}

	public void setTertiaryIds(List<Integer> tertiaryIds) {
		this.tertiaryIds = tertiaryIds;
	}

}
