/*
 * Declares the one no-argument, no-result method that each chain step implements.
 */
package unnamed;

/**
 * One step run by TaskChainExecutor; a thrown exception is logged there and the chain goes on.
 */
public interface ChainTask {
    void run();
}
