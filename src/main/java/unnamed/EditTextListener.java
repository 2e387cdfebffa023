/*
 * A stateless callback contract: each method is a separate event hook, none takes arguments and
 * none returns a value.
 */
package unnamed;

/**
 * CustomEditText's events: back released with the keyboard up, one character added, one character
 * removed, and any text change.
 */
public interface EditTextListener
{
	public void onKeyboardBack();
	public void onCharAdded();
	public void onCharRemoved();
	public void onTextEdited();
}
