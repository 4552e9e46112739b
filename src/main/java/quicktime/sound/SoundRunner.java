package quicktime.sound;

import com.apple.mrj.jdirect.CompletionRoutineNotifier;

import java.security.AccessController;
import java.security.PrivilegedAction;

import quicktime.QTRuntimeException;
import quicktime.QTSession;
import quicktime.jdirect.MethodClosure;

/** 
 * This class is built by certain calls to create completion objects for method closures.
 */


final class SoundRunner
{
	// the number of currently active interrupt callbacks
	static private volatile int activeCallbacks = 0;
	
  // the active MRJ Idler, in case we need to start one
  static private Thread idleThread;
  
  // used to append to thread name. when creating a new completion thread
  static private int whichThread = 0;
  
	// true if the method closure has been called
  private boolean notified = false;
	
	// true if the cleanup method has been called. we wont hold the thread any longer.
  private boolean completionDone = false;
	
	// the actual java completion routine to call
  private SoundMethodClosure mMethodClosure;
  
  // similar to above
  private SInterruptClosure mInterruptClosure;
  
	// a completion thread
  private Thread runnerThread;
  
  // for a record completion, we must remember this
  private SPB soundParamBlock;
  
  // for a low level snd channel callback, this is the following object
  private SndChannel sndChan;
  
  // the internal completion routine we call back
  private SICompletion completion;
  
  // the internal completion routine we call back
  private SoundCallBack callback;
  
  // a completion for an SPB
  SoundRunner(SPB soundParamBlock, SICompletion completion) {
    this.soundParamBlock = soundParamBlock;
    this.completion = completion;
  }

  // a callback for a sound channel
  SoundRunner(SoundCallBack callback) {
    this.callback = callback;
  }

	// remember the snd channel
  final void setSndChannel(SndChannel sndc)
  { sndChan = sndc; }

	// our internal methodclosure calls this, it calls doNotify
  private void siCompletion(int error)
  { doNotify(); }

	// our internal methodclosure calls this, it calls doNotify
  private void sndCallBack(int whichChannel, int argument)
  { doNotify(); }

	//wait, is called from the run method of the worker thread
  private synchronized void doWait(){
    try {
      // A callback that arrived before the worker reached wait() has already set notified;
      // returning here keeps it from being lost.
      if (notified) // notifier already waiting
        return;
      wait();
      notified = true;
    }
    catch(InterruptedException e) {
      // An interrupt leaves notified false, so the runner loop treats it as a stop and calls
      // cleanup.
      notified = false;
    }
  }

	//notify, wake up the worker thread
  private synchronized void doNotify()
  {
    // Set under the lock so a worker entering doWait later sees it and skips waiting.
    notified = true; // if waiting, this won't be cleared
    notifyAll(); // if waiting, no waiters else returns immediately
  }

	// call when we're finished with the snd channel
  final void cleanup()
  {
    if (completionDone) // the worker thread calls this again after the owner did
      return;
		// to stop the worker thread loop
    completionDone = true;
    
    // Only the path that counted itself in setUpThread decrements here. The completionDone guard
    // above limits this to once per setup.
    if(QTSession.isCurrentOS(1)) {
      synchronized (SoundRunner.class) {
        // if we aren't active still in a different thread
        --activeCallbacks;
      
        // Clamps the count at zero and drops the idler reference, so the next setUpThread starts a
        // fresh MRJIdler; the old one exits once it sees no active callbacks.
        if(activeCallbacks < 1) {
          idleThread = null;
          activeCallbacks = 0;
        }
      }
    }
    
		// wake up the thread if necessary
    if (!notified)
      doNotify();

    // as soon as these are gone, the call back won't work
    mInterruptClosure = null;
		mMethodClosure = null;
  }

	// get the C "magic ID"
  final int getClosure()
  {

    // Each call builds a new native closure and starts a new worker before the closure is
    // returned.
    setUpThread();
    if (mInterruptClosure != null)
      return mInterruptClosure.fetchPointer();
    else if (mMethodClosure != null)
      return mMethodClosure.getClosure();
    else
      throw new QTRuntimeException("No Method Closure object created");
  }

  // creates the native closure and starts the worker thread that dispatches the callbacks
  private void setUpThread() {
    if (QTSession.isCurrentOS(1)) {
      // 192 goes with the one-int siCompletion and 960 with the two-int sndCallBack, the same
      // pairing as the method-closure branch below.
      if (soundParamBlock != null)
        mInterruptClosure = new SInterruptClosure(192, this);
      else
        mInterruptClosure = new SInterruptClosure(960, this);

      // Counted under the class lock shared with cleanup and MRJIdler, so a new idler starts only
      // when none is registered.
      synchronized (SoundRunner.class) {
        ++activeCallbacks;
      
        if(idleThread == null) {
          idleThread = new Thread(new MRJIdler());
          idleThread.start();
        }
      }
    } else {
      if (soundParamBlock != null)
        mMethodClosure = new SoundMethodClosure(this, "siCompletion", "(I)V", 192);
      else
        mMethodClosure = new SoundMethodClosure(this, "sndCallBack", "(II)V", 960);
    }

    // When getJavaVersion() returns 65537 the thread is created directly; otherwise creation runs
    // inside doPrivileged.
    if(QTSession.getJavaVersion() == 65537) {
	if (soundParamBlock != null)
        runnerThread = new Thread(new CompletionRunner(),
                       new StringBuffer("Sound Completion Thread:").append(Integer.toString(++whichThread)).toString());
        else
        runnerThread = new Thread(new SndCallbackRunner(),
                       new StringBuffer("SndChannel CallBack Thread:").append(Integer.toString(++whichThread)).toString());
    }  else { 
      // doPrivileged lets thread creation use this library's own permissions instead of those of
      // every caller on the stack.
      runnerThread = (Thread)new QTJPrivelegedAction().doPrivelegedAction();
    }
	
    runnerThread.setPriority(Thread.MAX_PRIORITY);

    // Cleared before start so flags left by an earlier cleanup on this object are not read as a
    // stop or a pending callback.
    notified = false;
    completionDone = false;
    runnerThread.start();
  }
  
 private class QTJPrivelegedAction {
   Object doPrivelegedAction() {
     return AccessController.doPrivileged( new PrivilegedAction() {
       public Object run() {
	 // whichThread is shared by both kinds, so names are numbered in creation order across them,
	 // e.g. a completion thread :1 then a callback thread :2.
	 if (soundParamBlock != null)
	   return new Thread(new CompletionRunner(),
			     new StringBuffer("Sound Completion Thread:").append(Integer.toString(++whichThread)).toString());
	 else
	   return new Thread(new SndCallbackRunner(),
			     new StringBuffer("SndChannel CallBack Thread:").append(Integer.toString(++whichThread)).toString());
     }});
   }
  }

  /** 
  Our worker thread that reacts to completions from Sound Manager.
  Just waits for the siCompletion routine to notify, then
  calls execute on the completion with the sound parameter block
  */
  class CompletionRunner implements Runnable
  {
    public void run() {
      for(;;) {
	
	/* notifications arriving while one is dispatched may be merged into one */
	
	doWait();
	
	// Reached without notified when doWait was interrupted, or with completionDone after cleanup.
	// Either way the worker cleans up and ends, and cleanup's guard makes its call a no-op when
	// the owner already cleaned up.
	if (notified && !completionDone)
	{
	  completion.execute(soundParamBlock);
	  notified = false; // already off in cleanup sometimes
	  continue; // <--
	}
        cleanup();
	return;
      }
    }
  }
 
  /** 
  Our worker thread that reacts to callbacks from Sound Manager.
  Just waits for the sndCallBack routine to notify, then
  calls execute on the callback with the sound channel
  */
  class SndCallbackRunner implements Runnable
  {
    public void run() {
      for(;;) {
	
	/* notifications arriving while one is dispatched may be merged into one */
	
	doWait();
	
	// Same exit rule as CompletionRunner.
	if (notified && !completionDone)
	{
	  callback.execute(sndChan);
	  notified = false; // already off in cleanup sometimes
	  continue; // <--
	}
        cleanup();
	return;
      }
    }
  }

	//***************************************************************************
	// SInterruptClosure
	//***************************************************************************

   // Extend CompletionRoutineNotifier with access to our pointer

   static class SInterruptClosure
   extends CompletionRoutineNotifier
   {
     SInterruptClosure(int type, Object target)
     {
       super(type, target);
     }

     /**
      * Exposes the inherited getPointer() to getClosure().
      */
     int fetchPointer()
     {
       return getPointer();
     }
   }

	//***************************************************************************
	// SoundMethodClosure
	//***************************************************************************

   static class SoundMethodClosure
   extends MethodClosure
   {
     SoundMethodClosure(Object target, String name, String signature, int procInfo)
     {
       super(target, name, signature, procInfo);
     }

     /**
      * Exposes the inherited closure field to getClosure().
      */
     int getClosure()
     {
       return closure;
     }
   }

	//***************************************************************************
	// MRJIdler
	//***************************************************************************

   // Keeps running while interrupt callbacks are active
   static class MRJIdler
   implements Runnable
   {
     public void run()
     {
       try {
	 // Polls every 10 ms and ends once the count falls below 1; an interrupt ends it early.
	 while(activeCallbacks >= 1)
	   Thread.sleep(10);
       } catch(InterruptedException ie) {
         // Do Nothing
       }
       synchronized (SoundRunner.class) {
         // Clears the reference only if no newer idler replaced this one after cleanup reset it.
         if (idleThread == Thread.currentThread()) // not a newer idler
           idleThread = null;
       }
    }
  }

}
