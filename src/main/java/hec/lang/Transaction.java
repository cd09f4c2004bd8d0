package hec.lang;

/**
 * A unit of work handed between processes: what kind it is, who sent it, and whether, by whom and
 * with what result it was processed.
 */
public interface Transaction
{
	String getSource();

	int getTransactionType();

	void setProcessed(boolean tf);

	boolean getProcessed();

	void setProcessedBy(String who);

	String getProcessedBy();

	void setReturnValue(String str);

	String getReturnValue();
}
