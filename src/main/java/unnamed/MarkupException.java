/*
 * Checked exception type with no fields, messages or behavior of its own.
 */
package unnamed;

public final class MarkupException extends Exception
{
}
