/*
 * Runs a QuickTime callback on its own maximum-priority Java thread. Native code gets a closure
 * pointer from getClosure, and each native call to it reaches doNotify, which wakes the thread.
 * The thread then records the time base's current time and rate into the callback and calls
 * execute while holding the session termination lock. The notified and executing flags, guarded by
 * the runner's monitor, keep a wake-up that arrives during execute from being lost. cleanup sets
 * callbackDone and wakes the thread so it leaves its loop and drops its references.
 */
package quicktime.std.clocks;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTObject;
import quicktime.QTRuntimeException;
import quicktime.QTSession;
import quicktime.jdirect.MethodClosure;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;

final class CBRunner implements Runnable, QuickTimeLib {
    private Thread cbThread;
    private CBMethodClosure mMethodClosure;
    private InterruptClosure mInterruptClosure;
    private QTCallBack cb;
    /**
     * Once set by cleanup, the thread stops looping at its next check.
     */
    private boolean callbackDone = false;
    private int callBackTimeBase;
    private boolean notified = false;
    private boolean executing;
    /**
     * Counts runners on the interrupt-closure path, guarded by the class lock; the idler thread
     * keeps polling while it is at least 1.
     */
    private static volatile int activeCallbacks;
    private static Thread idleThread;
    private static int nCBThreads;
    private static String privActStrCached;
    private static Object linkage;
    
    static {
        CBRunner.linkage = QTNative.linkNativeMethods(CBRunner.class);
    }
    
    CBRunner(QTCallBack cb) {
        this.cb = cb;
        // The time base is looked up once here and read again on every wake-up.
        this.callBackTimeBase = GetCallBackTimeBase(QTObject.ID(cb));
        if (QTSession.isCurrentOS(1)) {
            this.mInterruptClosure = new InterruptClosure(960, this);
            synchronized (CBRunner.class) {
                // Only the first active runner starts an idler; later ones reuse the running one.
                ++CBRunner.activeCallbacks;
                if (CBRunner.idleThread == null) {
                    (CBRunner.idleThread = new Thread(new MRJIdler())).start();
                }
            }
        }
        else {
            this.mMethodClosure = new CBMethodClosure(this, "callBackProc", "(II)V", 960);
        }
        // The name is kept in a static field because the privileged action below reads it from
        // there; nCBThreads makes names unique, such as "CBThread-0-TC" for a TimeCallBack.
        CBRunner.privActStrCached = "CBThread-" + CBRunner.nCBThreads++ + "-";
        if (cb instanceof TimeCallBack) {
            CBRunner.privActStrCached += "TC";
        }
        else if (cb instanceof TimeJumpCallBack) {
            CBRunner.privActStrCached += "TJ";
        }
        else if (cb instanceof RateCallBack) {
            CBRunner.privActStrCached += "RC";
        }
        else if (cb instanceof ExtremesCallBack) {
            CBRunner.privActStrCached += "EC";
        }
        if (QTSession.getJavaVersion() == 65537) {
            this.cbThread = new Thread(this, CBRunner.privActStrCached);
        }
        else {
            this.cbThread = (Thread)new QTJPrivelegedAction().doPrivelegedAction();
        }
        // The new thread blocks at once in doWait until the first notification or cleanup.
        this.cbThread.setPriority(Thread.MAX_PRIORITY);
        this.cbThread.start();
    }
    
    final void cleanup() {
        this.callbackDone = true;
        if (QTSession.isCurrentOS(1)) {
            synchronized (CBRunner.class) {
                --CBRunner.activeCallbacks;
                // When the count falls below 1, it is clamped to 0 so the idler's loop ends, and
                // the idler reference is dropped.
                if (CBRunner.activeCallbacks < 1) {
                    CBRunner.idleThread = null;
                    CBRunner.activeCallbacks = 0;
                }
            }
        }
        // Wakes a thread that is still waiting so it sees callbackDone and exits.
        this.doNotify();
    }
    
    final int getClosure() {
        // The interrupt closure is used first; an exception is thrown if neither closure exists.
        if (this.mInterruptClosure != null) {
            return this.mInterruptClosure.fetchPointer();
        }
        if (this.mMethodClosure != null) {
            return this.mMethodClosure.getClosure();
        }
        throw new QTRuntimeException("No Method Closure object created");
    }
    
    // Invoked from native code through the method closure, looked up by name.
    private final void callBackProc(int callBack, int refCon) {
        // The native arguments are ignored; a call only wakes the callback thread.
        this.doNotify();
    }
    
    @Override
    public void run() {
        this.doWait();
        if (!this.callbackDone) {
            do {
                this.notified = false;
                synchronized (QTSession.terminationLock()) {
                    // Holding the termination lock keeps the session from shutting down
                    // mid-callback, so initialization is checked again here.
                    if (!QTSession.isInitialized() || this.callbackDone) {
                        break;
                    }
                    this.cb.timeWhenCalledMsecs = GetTimeBaseTime(this.callBackTimeBase, 1000, 0);
                    // The rate is fixed-point with 16 fraction bits: 65536 gives 1.0f and -32768
                    // gives -0.5f.
                    this.cb.rateWhenCalled = GetTimeBaseEffectiveRate(this.callBackTimeBase) / 65536.0f;
                    // When the rate is negative, one millisecond is added to the recorded time.
                    if (this.cb.rateWhenCalled < 0.0f) {
                        ++this.cb.timeWhenCalledMsecs;
                    }
                    if (this.callbackDone) {
                        break;
                    }
                    // While this is set, doNotify only records the wake-up instead of calling
                    // notifyAll.
                    this.executing = true;
                    this.cb.execute();
                }
                if (this.callbackDone) {
                    break;
                }
                this.doWait();
            } while (this.notified);
        }
        this.cb.upp = null;
        this.cbThread = null;
        this.mMethodClosure = null;
    }
    
    private synchronized void doWait() {
        this.executing = false;
        // A notification that arrived earlier makes this return at once without waiting.
        if (!this.notified && !this.callbackDone) {
            try {
                this.wait();
                this.notified = true;
            }
            catch (InterruptedException ex) {
                this.notified = false;
            }
        }
    }
    
    synchronized void doNotify() {
        if (this.executing) {
            this.notified = true;
            return;
        }
        this.notified = true;
        this.notifyAll();
    }
    
    private static native int GetTimeBaseEffectiveRate(int timeBase);
    
    private static native int GetTimeBaseTime(int timeBase, int scale, int timeRecord);
    
    private static native int GetCallBackTimeBase(int callBack);
    
    private class QTJPrivelegedAction
    {
        Object doPrivelegedAction() {
            return AccessController.doPrivileged(new PrivilegedAction() {
                @Override
                public Object run() {
                    return new Thread(CBRunner.this, CBRunner.privActStrCached);
                }
            });
        }
    }
    
    static class CBMethodClosure extends MethodClosure
    {
        CBMethodClosure(Object target, String name, String signature, int procInfo) {
            super(target, name, signature, procInfo);
        }
        
        int getClosure() {
            return this.closure;
        }
    }
    
    static class MRJIdler implements Runnable
    {
        @Override
        public void run() {
            try {
                // Polls every 10 ms until cleanup brings the active count below 1.
                while (CBRunner.activeCallbacks >= 1) {
                    Thread.sleep(10L);
                }
            }
            catch (InterruptedException ex) {}
            synchronized (CBRunner.class) {
                if (CBRunner.idleThread == Thread.currentThread()) { // not a newer idler
                    CBRunner.idleThread = null;
                }
            }
        }
    }
}
