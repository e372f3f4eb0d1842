package unnamed;

/**
 * Matches only the code 60, the '<' character.
 */
final class KeyMatcher implements CharMatcher
{

    public KeyMatcher()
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
