/*
 * Forwards native streaming notifications to a Java StreamNotifyProc. ID() lazily builds a method
 * closure bound to the private notifyProc and returns its native closure value. Native code then
 * calls notifyProc with a message ID and a pointer to that message's parameters. The parameters
 * are decoded from native memory according to the message type and handed to the matching execute
 * overload. cleanup() drops the closure, so a later ID() call builds a fresh one.
 */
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
    /**
     * Name and JNI signature of notifyProc: four int parameters returning an int; procInfo is
     * passed to the closure unchanged.
     */
    private String methodName = "notifyProc";
    private String methodSig = "(IIII)I";
    private int procInfo = 16368;

    StreamDispatcher(StreamNotifyProc proc)
    {
      notifyExecute = proc;
    }

    // Called from native code through the method closure; unpacks the
    // notification parameters and forwards them to the Java callback.
    private int notifyProc(int inRefCon, int messageID, int messageParams, int userData) {
      // Each message type lays out messageParams differently; the offsets below are byte offsets
      // from that pointer.
      switch (messageID) {
      case QTSConstants.kQTSBandwidthAlertNotification: {
        // A bandwidth alert holds two 4-byte ints, at offsets 0 and 4.
        int whatMediaTypes = getIntFromPointer(messageParams, 0);
        int maxBandwidth = getIntFromPointer(messageParams, 4);
        return notifyExecute.execute(messageID, whatMediaTypes, maxBandwidth);
      }
      case QTSConstants.kQTSDurationNotification: {
        int bufferSize = getIntFromPointer(messageParams, 0);
        int bufferFrees = getIntFromPointer(messageParams, 4);
        // Two 4-byte ints fill bytes 0 to 7, so the 8-byte duration starts at offset 8.
        long duration = getLongFromPointer(messageParams, 8);
        return notifyExecute.execute(messageID, bufferSize, bufferFrees, duration);
      }
      case QTSConstants.kQTSStartAckNotification:
      case QTSConstants.kQTSPrerollAckNotification:
      case QTSConstants.kQTSPreviewAckNotification:
      case QTSConstants.kQTSStreamBeginChangingNotification:
      case QTSConstants.kQTSStreamDoneChangingNotification:
      case QTSConstants.kQTSStopAckNotification:
        // For these messages messageParams itself is the stream reference, wrapped together with
        // this dispatcher.
        return notifyExecute.execute(messageID, new Stream(messageParams, this));
      case QTSConstants.kQTSNewPresentationNotification:
      case QTSConstants.kQTSPresentationGoneNotification:
        return notifyExecute.execute(messageID, new Presentation(messageParams, this));
      case QTSConstants.kQTSStatusNotification:
        return notifyExecute.execute(messageID, new StatusParams(messageParams, this));
      case QTSConstants.kQTSErrorNotification: {
        int errorStringPtr = getIntFromPointer(messageParams, 0);
        int errorCode = getIntFromPointer(messageParams, 4);
        // This is the only case that passes inRefCon on to the callback; a zero string pointer
        // becomes an empty string.
        return notifyExecute.execute(inRefCon, messageID, getStringFromPointer(errorStringPtr), errorCode);
      }
      case QTSConstants.kQTSStreamGoneNotification:
      case QTSConstants.kQTSNewStreamNotification:
        return notifyExecute.execute(messageID, new Stream(messageParams, this));
      case QTSConstants.kQTSURLNotification: {
        int urlLength = getIntFromPointer(messageParams, 0);
        int urlPtr = getIntFromPointer(messageParams, 4);
        // Exactly urlLength bytes are copied from the URL pointer, which is read from offset 4.
        byte[] bytes = new byte[urlLength];
        copyPointerToArray(urlPtr, 0, bytes, 0, urlLength);

        return notifyExecute.execute(messageID, QTUtils.CString2String(bytes, 0));
      }
      case QTSConstants.kQTSAnnotationsChangedNotification:
      case QTSConstants.kQTSNullNotification:
      case QTSConstants.kQTSPresentationDoneNotification:
      case QTSConstants.kQTSPresBeginChangingNotification:
      case QTSConstants.kQTSPresDoneChangingNotification:
      case QTSConstants.kQTSPresentationChangedNotification:
        return notifyExecute.execute(messageID);
      }


      // Any message not listed returns 0 without invoking the callback.
      return 0;
    }

    // Reads a NUL-terminated C string from native memory.
    private String getStringFromPointer(int inPointer)
    {
      // A zero pointer yields "" without reading memory.
      if (inPointer != 0) {
        int length = 0; int offset = 0;
        // Counts bytes up to the terminating zero, excluding it; for bytes 'a','b',0 the length
        // ends at 2.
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
      // The closure is created once and reused until cleanup() clears it.
      if (mMethodClosure == null) {
        mMethodClosure = new StreamNotifyClosure(this, methodName, methodSig, procInfo);
      }
      return mMethodClosure.getClosure();
    }

    void cleanup() {
      // Only the Java reference is dropped here; nothing native is called.
      mMethodClosure = null;
    }

    private static native int getIntFromPointer(int pointer, int offset);

    private static native void copyPointerToArray(int pointer, int pointerOffset, byte[] array, int arrayOffset, int length);

    private static native long getLongFromPointer(int pointer, int offset);

    private static native byte getByteFromPointer(int pointer, int offset);

    static class StreamNotifyClosure extends MethodClosure {
      StreamNotifyClosure(Object target, String name, String signature, int procInfo) { super(target, name, signature, procInfo); }


      /**
       * Exposes the inherited closure value for ID().
       */
      int getClosure()
      {
        return closure;
      }
    }
}
