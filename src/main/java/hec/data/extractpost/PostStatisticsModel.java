/*
 * The statistics of a post list.
 */
package hec.data.extractpost;

public class PostStatisticsModel extends ListStatisticsModel {
	private static final long serialVersionUID = 1L;
}
