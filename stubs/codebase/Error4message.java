// Stand-in for the native CodeBase library's Error4message exception (not the real engine).
package codebase;

public class Error4message extends Exception
{
}
