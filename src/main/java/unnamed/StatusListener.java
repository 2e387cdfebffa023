/*
 * Callback that reports progress messages and then the completion of some work.
 */
package unnamed;

public interface StatusListener {
    void onStatus(String status);
    
    void onFinished();
}
