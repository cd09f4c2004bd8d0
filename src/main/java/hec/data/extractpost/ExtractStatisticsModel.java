/*
 * The statistics of an extract list.
 */
package hec.data.extractpost;

public class ExtractStatisticsModel extends ListStatisticsModel {
	private static final long serialVersionUID = 1L;
}
