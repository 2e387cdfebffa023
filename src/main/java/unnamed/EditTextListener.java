package unnamed;

/**
 * Callbacks for the start, resume, pause and stop stages.
 */
public interface EditTextListener
{
	public void onStart2();
	public void onResume2();
	public void onPause2();
	public void onStop2();
}
