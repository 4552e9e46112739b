package quicktime.sound;

import quicktime.QTObject;
import quicktime.jdirect.QTNative;
import quicktime.jdirect.QuickTimeLib;
import quicktime.util.QTByteObject;
import quicktime.util.QTPointerRef;

/** 
 * A sound parameter block (SPB) is a record containing parameters for 
 * recording and storing samples of recorded sound into a buffer.
 * <p>
 * Changing the count, the milliseconds or the recording buffer is allowed on the fly.
 */
final public class SPB extends QTByteObject implements QuickTimeLib
{
  public static final int kNativeSize = 38;
  
	private static Object linkage =
		QTNative.linkNativeMethods(SPB.class);

	// Members corresponding to the native SPB fields
  private SPBDevice device;
  private QTPointerRef buffer;
  private SoundRunner runner;
  
  // these fields are only valid during a recording...
  private short[]   recordingStatus          = new short[1];
  private short[]   meterLevelValue          = new short[1];
  private int[]     totalSamplesToRecordVal  = new int[1];
  private int[]     numberOfSamplesRecordedVal   = new int[1];
  private int[]     totalMsecsToRecordVal    = new int[1];
  private int[]     numberOfMsecsRecordedVal     = new int[1];
	
	/** 
	 * Creates a new sound parameter block for recording sound into a Java buffer. This constructor requires that you 
	 * know the input device and the size of the data. The count value determines how many bytes you want to record.
	 */ 	
	public SPB(SPBDevice device, int count, int milliseconds, QTPointerRef buffer) {
		super(kNativeSize);

    // creates the block with a reference to the device
		setIntAt(0, QTObject.ID(device));
    this.device = device; // keep the Java-reference

    // store/reference the passed in data
    setCount(count);
    setMilliseconds(milliseconds);
    setBuffer(buffer);
    setIntAt(12, buffer.getSize());
	}
  
	/** 
	 * Registers a completion routine for runtime call back. Passing null removes the current one.
	 * 
	 * @param proc completion class
	 */
	public void setCompletionProc(SICompletion proc) {
    if (runner != null)
     runner.cleanup();

    if (proc==null) {
      setIntAt(20, 0);
      runner = null;
    } else {
      runner = new SoundRunner(this, proc);
      setIntAt(20, runner.getClosure());
    }
  }
  
  public void removeCompletionProc() {
    setCompletionProc(null);
  }

	/** 
	 * Determines how many bytes to record.
	 * @return the number of bytes to record
	 */
	public int getCount() {
    return getIntAt(4);
  }
  
	/** 
	 * Controls how many bytes to record. This setting can be changed after recording begins.
	 * @param count the number of bytes to record
	 */
	public void setCount(int count) {
    setIntAt(4, count);
  }

	/** 
	 * Gets the size of the actual buffer (size only).
	 * @return the size of the actual buffer
	 */
	public int getBufferLength() {
    return getIntAt(12);
  }

	/** 
	 * Gets how many milliseconds of sound to record in an Extended SPB.
	 * @return the milliseconds of sound record in an Extended SPB
	 */
	public int getMilliseconds() {
    return getIntAt(8);
  }
  
	/** 
	 * Sets how many milliseconds of sound to record in an Extended SPB. This value can be altered 
	 * after recording has started.
	 * @param ms the milliseconds of sound record in an Extended SPB
	 */
	public void setMilliseconds(int ms) {
    setIntAt(8, ms);
  }
	
	/** 
	 * Obtains a reference to the SPBDevice object that defines this block.
	 * @return a reference to the SPBDevice object that defines this block
	 */
	public SPBDevice getDevice() {
    return device;
  }
  
	/** 
	 * Changes the recording buffer. This method can be used after recording has started.
	 * @param qtp the buffer 
	 */
	public void setBuffer(QTPointerRef qtp) {
    // pass the ID of the pointer
    setIntAt(16, QTObject.ID(qtp));
    
    // set the buffer length to match the passed in buffer
    // length, since we want to record the entire data
    setIntAt(12, qtp.getSize());
    
    // keep the reference
    this.buffer = qtp;
	}	

	/** 
	 * Returns a reference to the passed-in buffer.
	 * @return a reference to the passed-in buffer
	 */
	public QTPointerRef getBuffer() {
    return buffer;
  }  
  
	/** 
	 * Returns the error that occured in asynchronous mode.
	 * @return the error that occured in asynchronous mode
	 */
	public short getError() {
    return getShortAt(32);
  }

	/** 
	 * Begins recording, and optionally, will return immediately. Synchronous recording is indicated by passing 
	 * false as an argument. If doAsync is 
	 * true, the record will take place asynchronously. If you want to record asynchronously 
	 * and have a cleanup performed after you're done, you should call the setCompletionProc method first.
	 * @param doAsync indicates how recording is to be performed
	 * @exception SoundException If recording fails.
	 */
	public void record(boolean doAsync) throws SoundException {
    byte a = (byte) (doAsync ? 1 : 0);
    setShortAt(32, (short)0); // clear async error
    SoundException.checkError(SPBRecord(getBytes(), a));
  }

	/** 
	 * Pauses recording.
	 * 
	 * @exception SoundException If there is a problem pausing.
	 */
	public void pauseRecording() throws SoundException {
    SoundException.checkError(SPBPauseRecording( getIntAt(0) ));
  }
  
	/** 
	 * Resumes recording afrer having paused it.
	 * @exception SoundException If there is a problem resuming recording.
	 */
	public void resumeRecording() throws SoundException {
    SoundException.checkError(SPBResumeRecording( getIntAt(0) ));
  }

	/** 
	 * Halts a recording in progress.
	 * @exception SoundException If the method fails to stop recording.
	 */
	public void stopRecording() throws SoundException {
    SoundException.checkError(SPBStopRecording( getIntAt(0) ));
  }

	/** 
	 * Returns true if a record is in progress and false if it is not; a negative status is thrown as an error.
	 * @return true if a record is in progress
	 * @exception SoundException if an error occurs.
	 */
	public boolean isRecording() throws SoundException {
    // get status updates the latest status that we'll ask for here
    getRecordingStatus();
    
    if (recordingStatus[0] > 0) 
      return true;
    else if (recordingStatus[0] == 0) 
      return false;
    else 
      throw new SoundException(recordingStatus[0]);
  }

	/** 
	 * Returns the current meter level
	 * @return the current meter level
	 * @exception SoundException If there is a problem in this method.
	 */
	public short meterLevel() throws SoundException {
    getRecordingStatus();
    return meterLevelValue[0];
  }

	/** 
	 * Returns the total number of samples to record, useful to determine how much sound data is left to record.
	 * @return the total number of samples to record
	 * @exception SoundException If there is a problem in this method.
	 */
	public int totalSamplesToRecord() throws SoundException {
    getRecordingStatus();
    return totalSamplesToRecordVal[0];
  }
  
	/** 
	 * Gives the number of samples recorded, useful to determine how much sound data is left to record.
	 * @return the number of samples recorded
	 * @exception SoundException If there is a problem in this method.
	 */
	public int numberOfSamplesRecorded() throws SoundException {
    getRecordingStatus();
    return numberOfSamplesRecordedVal[0];
  }
  
	/** 
	 * Gives the total number of milliseconds to record, useful to determine how much sound data is left to record.
	 * @return the total number of milliseconds to record
	 * @exception SoundException If there is a problem in this method.
	 */
	public int totalMsecsToRecord() throws SoundException {
    getRecordingStatus();
    return totalMsecsToRecordVal[0];
  }
   
	/** 
	 * Returns the number of milliseconds recorded, useful to determine how much sound data is left to record.
	 * @return the number of milliseconds recorded
	 * @exception SoundException If there is a problem in this method.
	 */
	public int numberOfMsecsRecorded() throws SoundException {
    getRecordingStatus();
    return numberOfMsecsRecordedVal[0];
  }
  
  /* Used by other parts of this class to retrieve the record status */
  private final void getRecordingStatus() throws SoundException {
    SoundException.checkError(SPBGetRecordingStatus( getIntAt(0),
                                                     recordingStatus,
                                                     meterLevelValue,
                                                     totalSamplesToRecordVal,
                                                     numberOfSamplesRecordedVal,
                                                     totalMsecsToRecordVal,
                                                     numberOfMsecsRecordedVal ));
  }
  
	/** 
	 * Begins recording, synchronously or asynchronously.
	 * @param SPB The sound parameter block for recording.
	 * @param async Indicates 1 (true) for asynchronous mode or 0 for synchronous mode.
	 */
  private static native short SPBRecord( byte[] SPB, byte async );
  
	/** 
	 * Pauses recording.
	 * @param iRefNum  Recording device reference number.
	 */
   private static native short SPBPauseRecording( int iRefNum );
   
	/** 
	 * Resumes recording after having paused it.
	 * @param iRefNum Recording device reference number.
	 */
   private static native short SPBResumeRecording( int iRefNum );

	/** 
	 * Stops a recording in progress.
	 * @param iRefNum Recording device reference number.
	 */
  private static native short SPBStopRecording( int  iRefNum );
  
	/** 
	 * Gets the status of the active recording.
	 * @param iRefNum  Recording device reference number.
	 * @param recStatus Indicates actual recording status.
	 * @param meterLevel Indicates current value of the recording level meter.
	 * @param totalSamplesToRecord Indicates total number of samples to record.
	 * @param numberOfSamplesRecorded Indicates number of samples recorded.
	 * @param totalMsecsToRecord Indicates total number of milliseconds to record.
	 * @param numberOfMsecsRecorded Indicates number of number of milliseconds recorded.
	 */
 private static native short SPBGetRecordingStatus( int iRefNum,
						               short[] recStatus,
						               short[] meterLevel,
						               int[] totalSamplesToRecord,
						               int[] numberOfSamplesRecorded,
						               int[] totalMsecsToRecord,
						               int[] numberOfMsecsRecorded );	
}
