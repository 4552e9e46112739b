/*
 * Opens the native streaming settings dialog on construction, either for a whole presentation or
 * for one of its streams, and throws a QTException when the native call returns an error code.
 */
package quicktime.streaming;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QTStreamingLib;

public class SettingsDialog
  implements QTStreamingLib
{
    private static Object linkage = QTNative.linkNativeMethods(SettingsDialog.class);

    public SettingsDialog(Presentation presentation)
      throws QTException
    {
      // The native call is made while holding QTNative.globalsLock; zero is passed for the flags,
      // the filter procedure, its refcon and both reserved arguments.
      synchronized (QTNative.globalsLock) {
        QTException.checkError(QTSPresSettingsDialog(QTObject.ID(presentation), 0, (short)0, 0, 0, 0, 0));
      }
    }
    public SettingsDialog(Presentation presentation, Stream stream) throws QTException {
      synchronized (QTNative.globalsLock) {
        // Differs from the one-argument constructor only in passing the stream's ID instead of
        // zero.
        QTException.checkError(QTSPresSettingsDialog(QTObject.ID(presentation), QTObject.ID(stream), (short)0, 0, 0, 0, 0));
      }
    }

    private static native short QTSPresSettingsDialog(int presentation, int stream, short flags, int filterProc, int filterProcRefCon, int reserved1, int reserved2);
}
