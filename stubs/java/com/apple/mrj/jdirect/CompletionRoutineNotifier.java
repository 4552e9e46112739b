/*
 * Stand-in for the CompletionRoutineNotifier of Apple's old Java runtime (MRJ) on classic Mac OS:
 * there it made an interrupt-time routine that wakes a Java object. This project uses it only when
 * QTSession.isCurrentOS(1), never on this machine, so the stand-in only keeps its arguments and
 * has no routine: getPointer() answers 0 (nil).
 */
package com.apple.mrj.jdirect;

public class CompletionRoutineNotifier {
	private final int type;
	private final Object target;

	public CompletionRoutineNotifier(int type, Object target) {
		this.type = type;
		this.target = target;
	}

	protected int getPointer() {
		return 0;
	}
}
