// Stand-in for the native CodeBase library's Error4unique exception (not the real engine).
package codebase;

public class Error4unique extends Exception
{
}
