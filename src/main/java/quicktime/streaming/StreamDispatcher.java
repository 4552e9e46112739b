package quicktime.streaming;

import quicktime.jdirect.MethodClosure;
import quicktime.jdirect.PrimitivesLib;
import quicktime.jdirect.QTNative;
import quicktime.util.QTUtils;

final class StreamDispatcher
  implements PrimitivesLib
{
    private static Object linkage = QTNative.linkNativeMethods(StreamDispatcher.class);

    private StreamNotifyProc notifyExecute;
    private StreamNotifyClosure mMethodClosure;
    private String methodName = "notifyProc";
    private String methodSig = "(IIII)I";
    private int procInfo = 16368;

    StreamDispatcher(StreamNotifyProc streamnotifyproc)
    {
      notifyExecute = streamnotifyproc;
    }

    // Called from native code through the method closure; unpacks the
    // notification parameters and forwards them to the Java callback.
    private int notifyProc(int inRefCon, int messageID, int messageParams, int userData) {
      byte[] bytes;
      switch (messageID) {
      case 1651990892: {
        int whatMediaTypes = getIntFromPointer(messageParams, 0);
        int maxBandwidth = getIntFromPointer(messageParams, 4);
        return notifyExecute.execute(messageID, whatMediaTypes, maxBandwidth);
      }
      case 1685418593: {
        int bufferSize = getIntFromPointer(messageParams, 0);
        int bufferFrees = getIntFromPointer(messageParams, 4);
        long duration = getLongFromPointer(messageParams, 8);
        return notifyExecute.execute(messageID, bufferSize, bufferFrees, duration);
      }
      case 1935762283:
      case 1885430635:
      case 1886806379:
      case 1937007458:
      case 1937007460:
      case 2019648363:
        return notifyExecute.execute(messageID, new Stream(messageParams, this));
      case 1852863091:
      case 2020635251:
        return notifyExecute.execute(messageID, new Presentation(messageParams, this));
      case 1937006964:
        return notifyExecute.execute(messageID, new StatusParams(messageParams, this));
      case 1701999136: {
        int errorStringPtr = getIntFromPointer(messageParams, 0);
        int errorCode = getIntFromPointer(messageParams, 4);
        return notifyExecute.execute(inRefCon, messageID, getStringFromPointer(errorStringPtr), errorCode);
      }
      case 1937008494:
      case 1937010295:
        return notifyExecute.execute(messageID, new Stream(messageParams, this));
      case 1970433056: {
        int urlLength = getIntFromPointer(messageParams, 0);
        int urlPtr = getIntFromPointer(messageParams, 4);
        bytes = new byte[urlLength];
        copyPointerToArray(urlPtr, 0, bytes, 0, urlLength);

        return notifyExecute.execute(messageID, QTUtils.CString2String(bytes, 0));
      }
      case 1835365473:
      case 1853189228:
      case 1885630318:
      case 1886544738:
      case 1886544740:
      case 1886544744:
        return notifyExecute.execute(messageID);
      }


      return 0;
    }

    // Reads a NUL-terminated C string from native memory.
    private String getStringFromPointer(int inPointer)
    {
      if (inPointer != 0) {
        int length = 0; int offset = 0;
        while (getByteFromPointer(inPointer, offset++) != 0) {
          length++;
        }
        byte[] bytes = new byte[length];
        copyPointerToArray(inPointer, 0, bytes, 0, length);
        return QTUtils.CString2String(bytes, 0);
      }
      return "";
    }

    int ID() {
      if (mMethodClosure == null) {
        mMethodClosure = new StreamNotifyClosure(this, methodName, methodSig, procInfo);
      }
      return mMethodClosure.getClosure();
    }

    void cleanup() {
      mMethodClosure = null;
    }

    private static native int getIntFromPointer(int pointer, int offset);

    private static native void copyPointerToArray(int pointer, int pointerOffset, byte[] array, int arrayOffset, int length);

    private static native long getLongFromPointer(int pointer, int offset);

    private static native byte getByteFromPointer(int pointer, int offset);

    static class StreamNotifyClosure extends MethodClosure {
      StreamNotifyClosure(Object target, String name, String signature, int procInfo) { super(target, name, signature, procInfo); }


      int getClosure()
      {
        return closure;
      }
    }
}
