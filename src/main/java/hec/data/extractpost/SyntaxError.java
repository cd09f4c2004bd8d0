/*
 * The statistic of a list line that did not parse; toString gives the error message.
 */
package hec.data.extractpost;

public class SyntaxError extends ListStatistic {
	private static final long serialVersionUID = 1L;

	public SyntaxError(String message) {
		super(message);
	}
}
