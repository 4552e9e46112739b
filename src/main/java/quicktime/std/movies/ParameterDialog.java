package quicktime.std.movies;

import quicktime.QTException;
import quicktime.QTObject;
import quicktime.QTSession;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.std.StdQTException;

/**
 * ParameterDialog exposes client methods for parameter dialog handling.
 */
public final class ParameterDialog implements QuickTimeLib {

	private static Object linkage = QTNative.linkNativeMethods(ParameterDialog.class);
	
	/**
	QTCreateStandardParameterDialog, displays the standard parameter dialog for an atom container and returns the modified parameters.
	The parameter dialog is a modal dialog.
	@param possibleParameters	container with the parameters to offer in the dialog
	@param parameterFlags dialog flags
	@return 	the parameters as modified by the user
	*/
	public static AtomContainer showParameterDialog(AtomContainer possibleParameters,int parameterFlags) throws QTException {
		 short error;   
		short eventError = 0;
		int[] pParamDialog = new int[1];
		AtomContainer modifiedParameters = new AtomContainer();
		// savedPort and savedDevice are static and shared, so every use stays under this lock.
		synchronized(QTNative.globalsLock) {   	
			// on classic Mac OS and Mac OS X the current graphics world is saved and restored around the dialog
			if(QTSession.isCurrentOS(1) || QTSession.isCurrentOS(4))
				GetGWorld(savedPort,savedDevice);
			error = QTCreateStandardParameterDialog(QTObject.ID(possibleParameters),QTObject.ID(modifiedParameters),parameterFlags,pParamDialog);
			if(error == 0) {
				eventError = QTIsStandardParameterDialogEvent(null,pParamDialog[0]);
				// The dialog is dismissed before the graphics world is restored.
				QTDismissStandardParameterDialog(pParamDialog[0]);
				if(QTSession.isCurrentOS(1) || QTSession.isCurrentOS(4))
					SetGWorld(savedPort[0],savedDevice[0]);
			}
			else {
				// The graphics world is restored before checkError can throw, so a failed create
				// does not leave it switched.
				if(QTSession.isCurrentOS(1) || QTSession.isCurrentOS(4))
					SetGWorld(savedPort[0],savedDevice[0]);
				StdQTException.checkError(error);
			}
			// -8986 from the dialog event call is not treated as an error
			error = eventError == -8986 ? (short)0 : eventError;
		}
		// This check runs after the lock is released; it throws for any nonzero event error other
		// than the one mapped to 0.
		StdQTException.checkError(error);
		return modifiedParameters;
	}
	
	/**
	QTGetEffectSpeed, return effect speed 
	@param possibleParameters	an atom container containing effect parameters
	@return the effect speed
	*/
	public static int getEffectsSpeed(AtomContainer possibleParameters) throws QTException {
		// Out parameter filled by the native call; it is read only when no error was thrown.
		int[] speed = new int[1];
		StdQTException.checkError(QTGetEffectSpeed(QTObject.ID(possibleParameters),speed));
		return speed[0];
	}
	
	private ParameterDialog() { }
	
	/**
	 * Shared buffers for GetGWorld and SetGWorld; only touched while QTNative.globalsLock is held.
	 */
	private static final int[] savedPort = new int[1];
	private static final int[] savedDevice = new int[1];
	private static native short QTCreateStandardParameterDialog(int possibleParameters,int modifiedParameters, int parameterFlags, int[] paramDialog);
	private static native short QTIsStandardParameterDialogEvent(byte[] pEvent, int paramDialog);
	private static native short QTDismissStandardParameterDialog(int paramDialog);
	private static native void SetGWorld(int port,int device);
	private static native void GetGWorld(int[] oldPort,int[] oldDevice);
	private static native short QTGetEffectSpeed(int possibleParameters,int[] speed);
}
