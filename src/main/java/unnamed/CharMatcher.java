package unnamed;

/**
 * Tells whether a character code ends a token (MarkupReader's delimiters).
 */
public interface CharMatcher
{
	public boolean matches(int ch);
}
