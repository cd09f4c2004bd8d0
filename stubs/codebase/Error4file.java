// Stand-in for the native CodeBase library's Error4file exception (not the real engine).
package codebase;

public class Error4file extends Exception
{
    public Error4file(String message)
    {
        super(message);
    }
}
