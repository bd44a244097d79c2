/*
 * Holds three strings, a sentence with its intention and strategy, set once in the constructor and
 * only read back; nulls are stored as given.
 */
package beat.beat.compiler;

/**
 * One sentence with its intention and its conversational strategy.
 */
public class SentenceFrame
{
	private String sentence;
	private String intention;
	private String strategy;

	public SentenceFrame(String sentence, String intention, String strategy)
	{
		this.sentence = sentence;
		this.intention = intention;
		this.strategy = strategy;
	}

	public String getSentence()
	{
		return sentence;
	}

	public String getIntention()
	{
		return intention;
	}

	public String getStrategy()
	{
		return strategy;
	}
}
