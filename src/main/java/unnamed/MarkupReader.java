/*
 * Parses a byte stream of tagged markup into a tree of Element objects and returns its root. parse
 * alternates two kinds of read: text up to the next tag delimiter, then tag tokens split by
 * attrDelims. It turns these into startElement, addText and endElement events sent to handler.
 * Because handler is the reader itself, those events push and pop a current element, attach each
 * finished child to its parent and keep the finished root as result. Parsing stops when the stream
 * ends or when an element with the first element's name is closed.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;

public final class MarkupReader implements Handler
{
	private int position;
	private DataInputStream input;
	private Handler handler;
	/**
	 * Name of the first element opened whose name does not start with "?"; closing an element of
	 * this name ends the parse.
	 */
	private String rootName = null;
	private TagOpenMatcher tagDelims = new TagOpenMatcher();
	private final SeparatorChecker attrDelims = new SeparatorChecker();
	private Element current;
	private Element result;

	public MarkupReader()
	{
		// Events go to the reader's own methods, which build the tree.
		this.handler = this;
	}

	public static final Element parse(DataInputStream stream)
	{
		MarkupReader reader = new MarkupReader();

		try
		{
			reader.input = stream;

			try
			{
				while (true)
				{
					// Text between tags; addText drops it while no element is open, so anything
					// before the first tag is lost.
					String text = reader.readToken(reader.tagDelims);
					reader.handler.addText(text);
					boolean opening = true;
					boolean closing = false;
					String name = null;
					Hashtable attributes = null;

					// the first token of a tag is its name, the following ones are attributes;
					// a token ending in a space means more tokens follow
					while (true)
					{
						String token = reader.readToken(reader.attrDelims);
						int start = 0;
						int end = token.length();
						boolean more;
						String part;
						// A lone "/" token marks the tag as both opened and closed and contributes
						// an empty part.
						if (token.equals("/"))
						{
							opening = true;
							closing = true;
							more = false;
							part = "";
						}
						else
						{
							// A leading slash, as in "/item", makes an end tag that only calls
							// endElement; a trailing slash makes the tag close itself right after
							// opening.
							if (token.startsWith("/"))
							{
								opening = false;
								++start;
							}

							if (token.endsWith("/"))
							{
								closing = true;
								--end;
							}

							// readToken keeps a delimiter other than < or >, so a trailing space
							// shows that the tag has further tokens; the space is cut from part.
							more = token.endsWith(" ");
							if (more)
							{
								--end;
							}

							part = token.substring(start, end);
						}

						if (name == null)
						{
							name = part;
						}
						else
						{
							if (attributes == null)
							{
								attributes = new Hashtable();
							}

							// Parts without '=' are dropped. For k='v' the key is k and the quotes
							// are cut, giving v; for k= the value is empty. Double quotes never
							// reach here, because readToken strips them.
							int equals = part.indexOf('=');
							if (equals != -1)
							{
								String key = part.substring(0, equals);
								if (equals + 1 >= part.length())
								{
									attributes.put(key, "");
								}
								else
								{
									int valueStart = equals + 1;
									char first = part.charAt(valueStart);
									if (first == '"' || first == '\'')
									{
										++valueStart;
									}

									int valueEnd = part.length();
									char last = part.charAt(valueEnd - 1);
									if (valueEnd > valueStart && (last == '"' || last == '\''))
									{
										--valueEnd;
									}

									attributes.put(key, part.substring(valueStart, valueEnd));
								}
							}
						}

						if (more)
						{
							continue;
						}

						// Names starting with "?" produce no events, so such tags are read and
						// skipped.
						if (!name.startsWith("?"))
						{
							if (opening)
							{
								if (reader.rootName == null)
								{
									reader.rootName = name;
								}

								reader.handler.startElement(name, attributes);
							}

							// An opening tag that does not close itself stays open; every other
							// tag ends the current element.
							if (!closing && opening)
							{
								break;
							}

							reader.handler.endElement();
							// Throwing here ends the outer loop, and the catch below treats it as
							// normal completion.
							if (reader.rootName != null && name.equals(reader.rootName))
							{
								throw new FileAccessException();
							}
						}

						break;
					}
				}
			}
			catch (FileAccessException e)
			{
			}
		}
		catch (Exception e)
		{
		}

		// Null unless an element without a parent was ended, since only endElement sets result;
		// all exceptions are swallowed above.
		return reader.result;
	}

	/**
	 * Reads bytes until one matches delimiters outside double quotes. Each double-quote byte (34)
	 * flips quoting and is dropped, so delimiters inside quotes stay in the text. The ending
	 * delimiter is appended unless it is < or >. End of stream before the first byte, or an
	 * IOException, raises FileAccessException, which stops parse.
	 */
	private String readToken(CharMatcher delimiters) throws FileAccessException
	{
		StringBuffer buffer = new StringBuffer();
		boolean quoted = false;

		try
		{
			int read;
			if ((read = this.input.read()) == -1)
			{
				throw new FileAccessException();
			}

			++this.position;

			while (read != -1 && (quoted || !delimiters.matches(read)))
			{
				if (read == 34)
				{
					if (quoted)
					{
						quoted = false;
					}
					else
					{
						quoted = true;
					}
				}
				else
				{
					buffer.append((char) read);
				}

				read = this.input.read();
				++this.position;
			}

			if (read != 60 && read != 62)
			{
				buffer.append((char) read);
			}

			return buffer.toString();
		}
		catch (IOException e)
		{
			throw new FileAccessException();
		}
	}

	public final void startElement(String name, Hashtable attributes)
	{
		// The new element only records its parent here; it joins the parent's children when it
		// ends.
		this.current = new Element(name, this.current, attributes);
	}

	public final void addText(String text)
	{
		if (this.current != null)
		{
			this.current.appendText(text);
		}
	}

	public final void endElement()
	{
		if (this.current == null)
		{
			return;
		}
		else
		{
			// Pops one level: a finished element with no parent becomes result, and any other is
			// attached to its parent.
			Element parent = this.current.getParent();
			if (parent == null)
			{
				this.result = this.current;
			}
			else
			{
				parent.addChild(this.current);
			}

			this.current = parent;
		}
	}
}
