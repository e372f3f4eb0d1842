package unnamed;

/**
 * Matches only the code 60, the '<' character.
 */
final class TagOpenMatcher implements CharMatcher
{

    public TagOpenMatcher()
    {
    }

    public final boolean matches(int i)
    {
        if(i == 60)
            return true;
        else
            return false;
    }
}
