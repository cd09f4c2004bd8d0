/*
 * What a list model records for one line of its list file: the request it became, or why it
 * failed. toString gives that text.
 */
package hec.data.extractpost;

import java.io.Serializable;

public abstract class ListStatistic implements Serializable {
	private static final long serialVersionUID = 1L;
	private final String _text;

	protected ListStatistic(String text) {
		_text = text;
	}

	@Override
	public String toString() {
		return _text;
	}
}
