package rma.util;

import java.io.Serializable;

/**
 * Timing data carried along with a request.
 */
public class Timer implements Serializable
{
	private static final long serialVersionUID = 1L;
}
