package quicktime.jdirect;

/**
 * A MethodClosure makes a Java method callable by the host: the host keeps the target and the method
 * and, when it calls the procedure, invokes the method with the arguments its signature names.
 */
public class MethodClosure {
	private static Object linkage = QTNative.linkNativeMethods(MethodClosure.class);

	/** The host's ID of the procedure. */
	protected int closure;

	/**
	 * @param target the object whose method is called
	 * @param methodName the name of the method
	 * @param methodSig the JNI signature of the method
	 * @param procInfo the host's description of the procedure
	 */
	public MethodClosure(Object target, String methodName, String methodSig, int procInfo) {
		closure = NewMethodClosure(target, methodName, methodSig, procInfo);
	}

	protected void finalize() throws Throwable {
		DisposeMethodClosure(closure);
		super.finalize();
	}

	private static native int NewMethodClosure(Object target, String methodName, String methodSig, int procInfo);

	private static native void DisposeMethodClosure(int closure);
}
