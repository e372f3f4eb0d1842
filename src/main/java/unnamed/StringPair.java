package unnamed;

/**
 * Simple mutable key and value holder.
 */
public final class StringPair
{

    public StringPair(String s, String s1)
    {
        key = s;
        value = s1;
    }

    public String key;
    public String value;
}
