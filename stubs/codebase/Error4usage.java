// Stand-in for the native CodeBase library's Error4usage exception (not the real engine).
package codebase;

public class Error4usage extends Exception
{
    public Error4usage(String message)
    {
        super(message);
    }
}
