/*
 * Mutable pair of a label and value string with no checks; both start null.
 */
package com.baidu.bdgame.sdk.pay;

public class LabelValue {

	private String label;
	private String value;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
	
}
