/*
 * Declares a function that maps one int index to another.
 */
package unnamed;

public interface IndexMapper
{
	public int mapIndex(int index);
}
