/*
 * Mutable pair of a key string and a value string with public fields.
 */
package unnamed;

public final class StringPair
{

    public StringPair(String key, String value)
    {
        this.key = key;
        this.value = value;
    }

    public String key;
    public String value;
}
