/*
 * The statistic of an extract list line that parsed into a request.
 */
package hec.data.extractpost;

public class ExtractStatistic extends ListStatistic {
	private static final long serialVersionUID = 1L;

	public ExtractStatistic(Extract extract) {
		super(extract.toString());
	}
}
