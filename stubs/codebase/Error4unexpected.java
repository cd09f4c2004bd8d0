// Stand-in for the native CodeBase library's Error4unexpected exception (not the real engine).
package codebase;

public class Error4unexpected extends Exception
{
}
