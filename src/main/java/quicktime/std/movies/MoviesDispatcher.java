/*
 * Turns native movie and movie controller callbacks into calls on Java callback objects. Each
 * constructor picks one callback kind and records the name, signature and procInfo of the private
 * method that native code should invoke. ID() lazily builds a MoviesMethodClosure on this object
 * from those values and returns its native closure value. When native code calls back, the chosen
 * method turns raw ints and pointers into Java objects, forwards them to the stored callback, and
 * converts the result back to a native-sized value.
 */
package quicktime.std.movies;

import quicktime.jdirect.InterfaceLib;
import quicktime.jdirect.MethodClosure;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.qd.QDPoint;
import quicktime.qd.QDRect;
import quicktime.std.StdQTConstants5;
import quicktime.std.clocks.TimeRecord;
import quicktime.util.QTUtils;
import quicktime.util.StringHandle;

final class MoviesDispatcher implements PrimitivesLib, InterfaceLib {
  /**
   * Links the native pointer helpers declared below when the class is loaded.
   */
  private static Object linkage = QTNative.linkNativeMethods(MoviesDispatcher.class);

	private Movie mov;
	private MovieProgress mp;
	private MoviePrePreroll mppr;
	private MovieDrawingComplete mdc;
	private ExecutingWiredAction wa;
	private MovieController movCont;
	private ActionFilter filter;
	/**
	 * Holds the inverse of the constructor's doIdle flag; when true, action 1 returns 0 at once
	 * without reaching the filter.
	 */
	private boolean dontDoIdle;
	
	/**
	 * Created on demand by ID() and reused until cleared by cleanupMethodClosure or by the
	 * pre-preroll completion callback.
	 */
	private MoviesMethodClosure mMethodClosure;
	private String methodName; 
	private String methodSig;
	private int procInfo;
	
	MoviesDispatcher(Movie mov,MovieProgress mp) {
		methodName = "movieProgress";
		// The signature matches movieProgress's parameter list: int, short, short, int, int,
		// returning short.
		methodSig = "(ISSII)S";
		procInfo = 64224;
		this.mp = mp;
		this.mov = mov;
	}
	
	MoviesDispatcher(Movie mov,MoviePrePreroll mppr) {
		methodName = "moviePrePrerollCompleteProc";
		methodSig = "(ISI)V";
		procInfo = 3776;
		this.mov = mov;
		this.mppr = mppr;
	}
	
	MoviesDispatcher(Movie mov,MovieDrawingComplete mdc) {
		methodName = "movieDrawingCompleteProc";
		methodSig = "(II)S";
		procInfo = 992;
		this.mov = mov;
		this.mdc = mdc;
	}
	
	MoviesDispatcher(MovieController movCont,ActionFilter filter,boolean doIdle) {
		methodName = "mcFilterProc";
		methodSig = "(ISII)B";
		procInfo = 16080;
		this.movCont = movCont;
		this.filter = filter;
		dontDoIdle = !doIdle;
	}
	
	MoviesDispatcher(Movie mov,ExecutingWiredAction wa) {
		methodName = "executeWiredActions";
		methodSig = "(IIII)S";
		procInfo = 16352;
		this.mov = mov;
		this.wa = wa;
	}
	
	/* called by the movie progress procedure */
	private short movieProgress(int refCon,short operation,short percentDone,int timeInMovieTimeScale,int timeInMilliseconds) {
		// Only timeInMovieTimeScale goes through Fix2X, and the callback's int result is narrowed
		// to short.
		return (short)mp.execute(mov,operation,percentDone,QTUtils.Fix2X(timeInMovieTimeScale));
	}
	
	/* called by the movie pre-preroll complete proc */
	private void moviePrePrerollCompleteProc(int refCon,short prerollErr,int theMovie) {
		mppr.execute(mov,prerollErr);
		// Clearing the closure after completion makes the next ID() call build a new one.
		mMethodClosure = null;
	}
	
	/* called by the movie drawing complete proc */
	private short movieDrawingCompleteProc(int refCon,int theMovie) {
		return (short)mdc.execute(mov);
	}
	
	/* called when wired actions are executed */
	public short executeWiredActions(int refCon,int actionIndex,int wiredActions,int theMovie) {
		// The native wiredActions value is wrapped as an AtomContainer owned by this dispatcher.
		return wa.execute(mov,actionIndex,new AtomContainer(wiredActions, this, false));
	}
	
	/* called by the movie controller filter proc; action is the controller action code, params its action-specific argument */
	private byte mcFilterProc(int refCon,short action,int params,int theMovieController) {
		if(action == 1 && dontDoIdle)
			return 0;
		// Stays false for any action not listed below, and for pointer-based actions whose params
		// is 0, so those cases return 0.
		boolean done = false;
		switch(action) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 26:
			case 50:
			case 58:
			case 61:
			case 77:
			case StdQTConstants5.mcActionMovieFinished:
				done = filter.execute(movCont,action);
				break;	
			case 8:
			case 55:
			case StdQTConstants5.mcActionPauseToBuffer:
				// Here params is a fixed-point number, converted to a float before it reaches the
				// filter.
				done = filter.execute(movCont,action,QTUtils.Fix2X(params));
				break;	
			case 12:
			case 29:
			case 30:
			case 53:
			case 54:
				if(params != 0)
					done = filter.execute(movCont,action,new AFTimeRecord(params, this));
				break;
			case 14:
			case StdQTConstants5.mcActionSetVolumeStep:
				// Only the low 16 bits of params are used, read as a short fixed-point value.
				done = filter.execute(movCont,action,QTUtils.ShortFix2X((short)params));
				break;
			case 15:
				if(params != 0) {
					// A one-element array lets the filter change the value; it is written back to
					// the pointer only when the filter returns true.
					float[] value = {QTUtils.ShortFix2X(getShortFromPointer(params,0))};
					done = filter.execute(movCont,action,value);
					if(done)
						setShortInPointer(params,0,QTUtils.X2ShortFix(value[0]));
				}
				break;
			case 18:
			case 38:
			case StdQTConstants5.mcActionAppMessageReceived:
				done = filter.execute(movCont,action,params);
				break;
			case 21:
			case 23:
			case 32:
			case 34:
			case 36:
			case 40:
			case 48:
			case 52:
			case 57:
				done = filter.execute(movCont,action,params != 0);
				break;
			case 22:
			case 24:
			case 33:
			case 35:
			case 37:
			case 41:
			case 43:
			case 44:
			case 51:
			case 56:
				if(params != 0) {
					// Any nonzero byte reads as true; after a true return the flag is stored back
					// as exactly 1 or 0.
					boolean[] bool = {getByteFromPointer(params,0) != 0};
					done = filter.execute(movCont,action,bool);
					if(done)
						setByteInPointer(params,0,(byte)(bool[0] ? 1 : 0));
				}
				break;
			case 25:
			case 49:
				if(params != 0) {
					QDRect r = new QDRect();
					// The number of bytes copied is the length of QDRect's backing array, so the
					// native rectangle must be at least that large.
					copyPointerToArray(params,0,r.getRect(),0,r.getRect().length);
					done = filter.execute(movCont,r);
				}
				break;
			case 39:
				if(params != 0) {
					int[] value = {getIntFromPointer(params,0)};
					done = filter.execute(movCont,action,value);
					if(done)
						setIntInPointer(params,0,value[0]);
				}
				break;
			case 42:
				if(params != 0) {
					float[] value = {QTUtils.Fix2X(getIntFromPointer(params,0))};
					done = filter.execute(movCont,action,value);
					if(done)
						setIntInPointer(params,0,QTUtils.X2Fix(value[0]));
				}
				break;
			case 59:
			case 76:
				if(params != 0)
					done = filter.execute(movCont,action,new AFStringHandle(params, this, false));
				break;
			case 63:
			case 64:
				if(params != 0)
					done = filter.execute(movCont,action,new ResolvedQTEventSpec(params,this));
				break;
			case 67:
				// The low 16 bits become the first coordinate and the high 16 bits the second; for
				// example, 0x00200010 gives 16 and 32.
				done = filter.execute(movCont,action,new QDPoint(params&0xFFFF,params>>>16));
				break;
			case 68:
				if(params != 0) {
					int[] handle = new int[1];
					// Pascal string: unsigned length byte followed by the characters
					PtrToHand(params,handle,(getByteFromPointer(params,0) & 0xFF) + 1);
					done = filter.execute(movCont,action,new AFStringHandle(handle[0], null, true));
				}
				break;
			case 69: {
				if(params == 0)
					break;
				int[] handle = new int[1];
				int index = 0;
				// params points to a record with an int at offset 0, passed to the filter, and a C
				// string pointer at offset 4.
				int pointer = getIntFromPointer(params,4);
				if(pointer == 0)
					break;
				// length of the zero-terminated string including the terminator
				while(getByteFromPointer(pointer,index++) != 0){}
				PtrToHand(pointer,handle,index);
				done = filter.execute(movCont,action,getIntFromPointer(params,0),new AFStringHandle(handle[0], null, false));
			}	break;
			case 70:
				if(params != 0)
					done = filter.execute(movCont,action,new QTGetExternalMovieRecord(params,this));
				break;
			case 71:
				if(params != 0) {
					int pointer = getIntFromPointer(params,0);
					// The Pascal string pointer sits at offset 0 and the time record starts at
					// offset 4; the name bytes are decoded with the platform default charset.
					int length = getByteFromPointer(pointer,0) & 0xFF;
					byte[] name = new byte[length];
					copyPointerToArray(pointer,1,name,0,length);
					done = filter.execute(movCont,action,new AFTimeRecord(params + 4, this),new String(name));
				}
				break;
			case 72:
				if(params != 0) {
					int pointer = getIntFromPointer(params,4);
					// The atom container comes from offset 0; a zero atom pointer at offset 4 is
					// passed as null.
					done = filter.execute(movCont,action,new AtomContainer(getIntFromPointer(params,0), this, false),pointer == 0 ? null : new Atom(pointer));
				}
				break;
		}
		return (byte)(done ? 1 : 0);
	}
	
	int ID() {
		// Builds the closure only once and then returns the same closure value until it is
		// cleared.
		if(mMethodClosure == null)
			mMethodClosure = new MoviesMethodClosure(this,methodName,methodSig,procInfo);
		return mMethodClosure.getClosure();
	}
	
	void cleanupMethodClosure() {
		mMethodClosure = null;
	}
	/* time record that wraps a pointer passed to the action filter */
	static class AFTimeRecord extends TimeRecord {
		AFTimeRecord(int pointer,Object owner) {
			super(pointer,owner);
		}
	}
	
	/* string handle that wraps a handle passed to the action filter */
	static class AFStringHandle extends StringHandle {
		private AFStringHandle(int handle,Object owner,boolean pascal) {
			// The pascal flag selects 2 instead of 1 as StringHandle's third argument.
			super(handle,owner,pascal ? 2 : 1);
		}
	}
	
	private static native short getShortFromPointer(int pointer,int offset);
	private static native void setShortInPointer(int pointer,int offset,short value);
	private static native void setIntInPointer(int pointer,int offset,int value);
	private static native int getIntFromPointer(int pointer,int offset);
	private static native byte getByteFromPointer(int pointer,int offset);
	private static native void setByteInPointer(int pointer,int offset,byte value);
	private static native void copyPointerToArray(int pointer,int pointerOffset,byte[] array,int arrayOffset,int length);
	/**
	 * Copies size bytes from src into a newly allocated handle, which is returned in dest[0].
	 */
	private static native short PtrToHand(int src,int[] dest,int size);
	
	/**
	 * Exposes the inherited closure field so ID() can pass it to native code.
	 */
	static class MoviesMethodClosure extends MethodClosure {
			MoviesMethodClosure(Object target,String methodName,String methodSig,int procInfo) {
					super(target,methodName,methodSig,procInfo);
			}
			int getClosure() {
					return closure;
			}
	}
}
