// Stand-in for the native CodeBase library's Code4jni: the engine settings and its last error code.
package codebase;

public class Code4jni
{
    static final int E4CREATE = -20;
    static final int E4OPEN = -60;
    static final int E4INSTANCE = -69;

    private boolean _safety = true;
    private byte _accessMode = 0;
    private int _lastError = 0;

    /** @param tf true: creating a file over an existing one fails */
    public void safety(boolean tf)
    {
        _safety = tf;
    }

    public boolean safety()
    {
        return _safety;
    }

    /** @param mode 0 shared, 1 deny write, 2 exclusive */
    public void accessMode(byte mode) throws Error4usage
    {
        if (mode < 0 || mode > 2)
        {
            throw new Error4usage("access mode " + mode);
        }
        _accessMode = mode;
    }

    public byte accessMode()
    {
        return _accessMode;
    }

    public int getLastError()
    {
        return _lastError;
    }

    Error4file fileError(int code, String message)
    {
        _lastError = code;
        return new Error4file(code + ": " + message);
    }
}
