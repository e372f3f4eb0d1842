package unnamed;

import java.util.Hashtable;

/**
 * Receives the parts of a tag stream as MarkupReader finds them.
 */
public interface Handler
{
	/**
	 * Called for each opening tag; attributes is null when the tag has none.
	 */
	public void startElement(String name, Hashtable attributes);

	/**
	 * Receives text found between tags, in stream order.
	 */
	public void addText(String text);

	/**
	 * Called for each closing tag, and right after startElement for a self-closing one.
	 */
	public void endElement();
}
