/*
 * Holds one node of an XML tree: its tag name, parent link, attribute table, child list and
 * accumulated text. The child list and text buffer are created on the first addChild or appendText
 * call, so a leaf element returns null from getChildren and getDecodedText. Builders call
 * appendText repeatedly and addChild per nested tag; readers then use findChild, getDecodedText
 * and getTagName, while toString writes the whole subtree back out recursively.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * <p>Represents an XML element.</p>
 */
public final class Element {

	/**
	 * Set only by the constructor; the no-argument constructor leaves it null.
	 */
	private Element parent;
	private String tagName;

	private Vector children;
	private Hashtable attributes;
	
	/**
	 * Null until appendText is first called, which lets getDecodedText and toString tell "no text"
	 * from empty text.
	 */
	private StringBuffer text = null;

	public Element () {
	} //Element()

	public Element (final String tagName, final Element parent, final Hashtable attributes) {
		this.parent = parent;
		this.attributes = attributes;
		this.tagName = tagName;
	} //Element()

	public final void addChild (final Element child) {
		if (this.children == null) {
			this.children = new Vector ();
		}
		this.children.addElement(child);
	}

	public final void appendText (final String textContent) {
		if (this.text == null) {
			this.text = new StringBuffer();
		}
		this.text.append(textContent);
	}

    public final Element getParent ()
    {
        return this.parent;
    }

    public final String getDecodedText (final boolean stripWhitespace)
    {
        // Text pieces from several appendText calls are joined here before any decoding.
        String textContent = this.text == null ? null : this.text.toString();
        if (textContent != null)
        {
            // decode &quot;
            int pos;
            while ((pos = textContent.indexOf("&quot;")) >= 0) {
                 // Each pass rescans from the start and replaces one entity. Example: "say
                 // &quot;hi&quot;" becomes "say \"hi&quot;", then "say \"hi\"". When the entity
                 // ends the string, nothing follows it, so the tail is empty.
                 textContent = textContent.substring(0,pos) + "\"" + (pos >= textContent.length()-6 ? "" : textContent.substring( pos + 6 ) );
            }

            // decode &apos;
            while ((pos = textContent.indexOf("&apos;")) >= 0) {
                 textContent = textContent.substring(0,pos) + "'" + (pos >= textContent.length()-6 ? "" : textContent.substring( pos + 6 ) );
            }

            // the text is cut off at the first &gt; or &lt;
            boolean decodeAngles = false;
            // decodeAngles is never set, so the text ends at the first "&gt;", then at the first
            // "&lt;". Example: "a&lt;b&gt;c" loses "&gt;c", then "&lt;b", leaving "a". Other
            // entities, such as &amp;, stay as they are.
            while ((pos = textContent.indexOf("&gt;")) >= 0) {
                if (decodeAngles) {
                    textContent = textContent.substring(0,pos) + ">" + (pos >= textContent.length()-4 ? "" : textContent.substring( pos + 4 ) );
                }
                else {
                    textContent = textContent.substring(0,pos);
                }
            }

            while ((pos = textContent.indexOf("&lt;")) >= 0) {
                if (decodeAngles) {
                    textContent = textContent.substring(0,pos) + "<" + (pos >= textContent.length()-4 ? "" : textContent.substring( pos + 4 ) );
                }
                else {
                    textContent = textContent.substring(0,pos);
                }
            }
        }

        return textContent;
    } //getDecodedText()

    public final Vector getChildren ()
    {
        // Returns the live Vector, not a copy, so changes by the caller alter this element.
        return this.children;
    }

    public final Element findChild (final String name)
    {
        // Only direct children are searched, not grandchildren.
        Element child;

        if (this.children == null) {
            return null;
        }

        Enumeration en = this.children.elements();
        while (en.hasMoreElements()) {
            child = (Element) en.nextElement();
            // The first child in insertion order with an equal tag wins; later children with the
            // same tag are never returned.
            if (child.tagName.equals(name)) {
                return child;
            }
        }
        return null;
    } //findChild()


    /**
     * Returns the XML text of this element and its children.
     */
    public final String toString()
    {
        // The opening tag is built first so the attributes land before the closing '>'.
        StringBuffer textBuffer = new StringBuffer("<");
        textBuffer.append(this.tagName);

        if (this.attributes != null) {
            this.appendAttributes(textBuffer);
        }
        textBuffer.append('>');
        StringBuffer value = new StringBuffer( textBuffer.toString() );
        if (this.text != null) {
            // The raw buffered text is written, not the result of getDecodedText.
            value.append(this.text);
        }

        if (this.children != null) {
            Enumeration en = this.children.elements();
            Element child;
            while (en.hasMoreElements()) {
                child = (Element) en.nextElement();
                // Each child writes its own subtree, so the whole tree is emitted depth first.
                value.append( child.toString() );
            }
        }
        
        textBuffer = new StringBuffer("</");
        textBuffer.append(this.tagName);
        textBuffer.append('>');
        value.append(textBuffer.toString());

        return value.toString();
    } //toString()


    private void appendAttributes (final StringBuffer textBuffer)
    {
        // Attribute order follows the Hashtable's key enumeration, not the order they were read
        // in.
        Enumeration en = this.attributes.keys();
        String name;
        String value;
        while (en.hasMoreElements())
        {
            name = (String) en.nextElement();
            value = (String) this.attributes.get(name);
            textBuffer.append(' ');
            textBuffer.append(name);
            textBuffer.append("=\"");
            textBuffer.append(value);
            textBuffer.append('"');
        }
    } //appendAttributes()

    public final String getTagName ()
    {
        return this.tagName;
    }

} //Class Element
