package valsafen.language;

/**
 * A language pack: get maps a fixed numeric key to a UI string, the same key for the same meaning
 * in every pack.
 */
public interface LanguagePack
{
	/**
	 * Tests compare screen labels with get results, so keys must stay fixed.
	 */
	public String get(int key);
}
