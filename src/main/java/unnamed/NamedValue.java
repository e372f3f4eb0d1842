package unnamed;

/**
 * Mutable pair of a name and an int kind; both fields are public.
 */
public final class NamedValue {

    /**
     * The name of the value
     */
    public String  name;

    /**
     * The kind of the value.
     */
    public int     kind;

    /**
     * Creates a new entry.
     *
     * @param name        the name.
     * @param kind        the kind.
     */
    public NamedValue (String name, int kind) {
        this.name   = name;
        this.kind   = kind;
    }
}
