/*
 * A mutable pair of label and value strings; both stay null until set.
 */
package com.baidu.bdgame.sdk.pay;

public class LabelValue2 {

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
