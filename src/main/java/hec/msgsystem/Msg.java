package hec.msgsystem;

import java.io.Serializable;

/**
 * A message between processes: addressee, sender, the text body and the kind of message.
 */
public class Msg implements Serializable
{
	private static final long serialVersionUID = 1L;

	private final String _to;
	private final String _from;
	private final String _body;
	private final int _kind;

	public Msg(String to, String from, String body, int kind)
	{
		_to = to;
		_from = from;
		_body = body;
		_kind = kind;
	}

	public String getTo()
	{
		return _to;
	}

	public String getFrom()
	{
		return _from;
	}

	public String getBody()
	{
		return _body;
	}
}
