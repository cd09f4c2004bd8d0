// Stand-in for the native CodeBase library's Error4entry exception (not the real engine).
package codebase;

public class Error4entry extends Exception
{
    public Error4entry(String message)
    {
        super(message);
    }
}
