/*
 * Matches only character code 60, the '<' character, so it finds where a tag opens.
 */
package unnamed;

final class TagOpenMatcher implements CharMatcher
{

    public TagOpenMatcher()
    {
    }

    public final boolean matches(int ch)
    {
        if(ch == 60)
            return true;
        else
            return false;
    }
}
