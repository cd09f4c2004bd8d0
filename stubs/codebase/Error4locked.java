// Stand-in for the native CodeBase library's Error4locked exception (not the real engine).
package codebase;

public class Error4locked extends Exception
{
}
