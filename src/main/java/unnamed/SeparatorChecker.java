/*
 * Matches exactly two characters, '>' and a space; any other value, tab included, gives false.
 */
package unnamed;

final class SeparatorChecker implements CharMatcher
{

    public final boolean matches(int ch)
    {
        if ((ch == '>') || (ch == ' '))
        {
            return true;
        }
        return false;
    }
}
