package com.bridetra.platform.route;

/**
 * The SDK screens the container activity can show. The value travels in the intent as
 * "sdk_view_id"; getId is the same value.
 */
public enum ViewType {
	VT_FloatView(101);

	private final int value;

	private ViewType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	public int getId() {
		return value;
	}
}
