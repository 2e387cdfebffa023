/*
 * Builds one carousel page per index of the widget group's list. Each page is an inflated
 * carousel_item layout whose image Picasso loads from the configured base URL plus that widget's
 * image path, and whose click runs that widget's own listener.
 */
package unnamed;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tortador.data.WidgetGroup;
import com.tortador.instorz.R;
import com.squareup.picasso.Picasso;

public class CarouselItemFactory implements PageViewFactory {
	private WidgetGroup widgetGroup;
	private Activity activity;


	public CarouselItemFactory(WidgetGroup widgetGroup, Activity activity) {
		this.widgetGroup = widgetGroup;
		this.activity = activity;
	}

	@Override
	public View createView(int pageNumber) {
		RelativeLayout carouselView = (RelativeLayout) activity.getLayoutInflater().inflate(R.layout.carousel_item, null);
		ImageView carouselImage = (ImageView) carouselView.findViewById(R.id.carousel_image);

		Picasso.with(activity).load(AppConfig.cdnUrl + this.widgetGroup.widgetList.get(pageNumber).imgPath).into(carouselImage);
		carouselView.setOnClickListener(widgetGroup.widgetList.get(pageNumber).getWidgetClickListener(activity));
		return carouselView;
	}
}
