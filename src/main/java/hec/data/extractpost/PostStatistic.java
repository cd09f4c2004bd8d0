/*
 * The statistic of a post list line that parsed into a request.
 */
package hec.data.extractpost;

public class PostStatistic extends ListStatistic {
	private static final long serialVersionUID = 1L;

	public PostStatistic(Post post) {
		super(post.toString());
	}
}
