/*
 * Keeps the login screen's page indicator dots in step with its ViewPager. Only page selection is
 * handled; the two scroll callbacks do nothing.
 */
package unnamed;

import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.tortador.instorz.LoginScreen;
import com.tortador.instorz.R;

public class LoginPageChangeListener implements ViewPager.OnPageChangeListener {
    final LoginScreen screen;

    public LoginPageChangeListener(LoginScreen activity) {
        this.screen = activity;
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public void onPageScrolled(int arg0, float arg1, int arg2) {
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public void onPageScrollStateChanged(int arg0) {
    }

    @Override // android.support.v4.view.ViewPager.OnPageChangeListener
    public void onPageSelected(int position) {
        // Walks the first six children of the dots container, so that container must hold at least
        // six ImageViews. For example, selecting page 2 marks child 2 selected and children 0, 1,
        // 3, 4 and 5 unselected. A position of 6 or more leaves every dot unselected.
        for (int idx = 0; idx < 6; idx++) {
            if (idx == position) {
                ((ImageView) LoginScreen.getDotsContainer(this.screen).getChildAt(idx)).setImageResource(R.drawable.pager_dots_selected);
            } else {
                ((ImageView) LoginScreen.getDotsContainer(this.screen).getChildAt(idx)).setImageResource(R.drawable.pager_dots_unselected);
            }
        }
    }
}
