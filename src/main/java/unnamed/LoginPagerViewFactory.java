/*
 * Builds the pages of the login tour. Each call inflates a fresh loginpager_element layout and
 * sets its photo according to the index. Indexes 0 through 5 map to tour1 through tour6, matching
 * the six dots that LoginPageChangeListener updates.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.tortador.instorz.LoginScreen;
import com.tortador.instorz.R;

public class LoginPagerViewFactory implements PageViewFactory {
    final LoginScreen screen;

    public LoginPagerViewFactory(LoginScreen activity) {
        this.screen = activity;
    }

    @Override
    public View createView(int index) {
        LayoutInflater inflater = (LayoutInflater) this.screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a null parent returns the layout's root detached, so the caller must
        // attach it.
        View container = inflater.inflate(R.layout.loginpager_element, null);
        ImageView image = (ImageView) container.findViewById(R.id.loginpager_photo);
        // An index outside 0 to 5 matches no case, and the page is returned with whatever image
        // the layout itself defines.
        switch (index) {
            case 0:
                image.setImageResource(R.drawable.tour1);
                break;
            case 1:
                image.setImageResource(R.drawable.tour2);
                break;
            case 2:
                image.setImageResource(R.drawable.tour3);
                break;
            case 3:
                image.setImageResource(R.drawable.tour4);
                break;
            case 4:
                image.setImageResource(R.drawable.tour5);
                break;
            case 5:
                image.setImageResource(R.drawable.tour6);
                break;
        }
        return container;
    }
}
