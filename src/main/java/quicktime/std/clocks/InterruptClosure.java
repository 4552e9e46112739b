package quicktime.std.clocks;

import com.apple.mrj.jdirect.CompletionRoutineNotifier;

/**
 * The interrupt-time routine of a callback on classic Mac OS, where MethodClosure is not used.
 */
class InterruptClosure extends CompletionRoutineNotifier {
	InterruptClosure(int type, Object target) {
		super(type, target);
	}

	int fetchPointer() {
		return getPointer();
	}
}
