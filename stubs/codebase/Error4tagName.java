// Stand-in for the native CodeBase library's Error4tagName exception (not the real engine).
package codebase;

public class Error4tagName extends Exception
{
    public Error4tagName(String message)
    {
        super(message);
    }
}
