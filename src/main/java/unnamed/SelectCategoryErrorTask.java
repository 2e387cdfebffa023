/*
 * Runnable that calls the activity's onError(null) if the application object's userPreferences is
 * still null when it runs. The activity is held through a WeakReference so a queued task does not
 * keep it from being garbage collected. Once the activity is collected, run does nothing.
 */
package unnamed;

import com.tortador.instorz.Instorzapp;
import com.tortador.instorz.SelectCategoryActivity;

import java.lang.ref.WeakReference;

public final class SelectCategoryErrorTask implements Runnable {
    private WeakReference<SelectCategoryActivity> activityRef=null;
    public SelectCategoryErrorTask(SelectCategoryActivity activity) {
        activityRef = new WeakReference<SelectCategoryActivity>(activity);
    }

    @Override
    public void run() {
        SelectCategoryActivity activity = activityRef.get();
        if (activity != null) {
            if (((Instorzapp) activity.getApplication()).userPreferences == null) {
                activity.onError(null);
            }

        }

    }
}
