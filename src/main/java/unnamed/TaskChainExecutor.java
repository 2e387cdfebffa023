package unnamed;

import android.util.Log;

import java.util.Collection;

public class TaskChainExecutor {
    /**
     * Executes the tasks in the collection in the order that they occur.
     * A failing task is logged and skipped.
     */
    public void executeAll(final Collection<? extends ChainTask> tasks){
        // A null or empty collection does nothing.
        if ( ValidationUtils.isNotEmpty(tasks)){
            for ( ChainTask task : tasks){
                // Each task gets its own try, so a throwing task doesn't stop those after it. All
                // run on the calling thread.
                try {
                    task.run();
                    Log.i("BlockingTaskChainExecutor", "Successfully executed task:" + task.getClass());
                } catch (Exception e){
                    Log.w("BlockingTaskChainExecutor", "Error in executing task:" + task.getClass() + " error: " + e.getMessage());
                }
            }
        }
    }
}
