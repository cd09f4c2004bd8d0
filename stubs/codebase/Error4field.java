// Stand-in for the native CodeBase library's Error4field exception (not the real engine).
package codebase;

public class Error4field extends Exception
{
    public Error4field(String message)
    {
        super(message);
    }
}
