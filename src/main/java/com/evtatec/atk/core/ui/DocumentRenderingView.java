package com.evtatec.atk.core.ui;

public class DocumentRenderingView {
	/**
	 * The rendering thread's state: STOPPED ends it, FROZEN draws nothing, DRAWING draws the pending
	 * extent and posts it, CLEARED shows an empty surface.
	 */
	public enum State {
		STOPPED,
		FROZEN,
		DRAWING,
		CLEARED
	}
}
