/*
 * Serves as the base for notification callbacks: a subclass overrides the execute overloads it
 * handles, and any overload it leaves alone returns 0. Java picks the overload from the caller's
 * argument types at compile time, so those types decide which method must be overridden.
 */
package quicktime.streaming;

import quicktime.std.comp.Component;

public abstract class StreamNotifyProc
{
    protected StreamNotifyProc() {}

    public int execute(int notifyType)
    {
      return 0;
    }

    public int execute(int notifyType, Stream s)
    {
      return 0;
    }

    public int execute(int notifyType, Presentation p)
    {
      return 0;
    }

    public int execute(int notifyType, Stream s, Component source)
    {
      return 0;
    }

    public int execute(int notifyType, StatusParams statusParams)
    {
      return 0;
    }

    public int execute(int notifyType, String URL)
    {
      return 0;
    }

    /**
     * Here the first int is inRefCon and notifyType comes second, unlike the other overloads.
     */
    public int execute(int inRefCon, int notifyType, String errorString, int errorCode)
    {
      return 0;
    }

    public int execute(int notifyType, int bufferSize, int bufferFrees, long duration)
    {
      return 0;
    }

    public int execute(int notifyType, int whatMediaTypes, int maxBandwidth)
    {
      return 0;
    }
}
