package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tortador.data.WidgetGroup;
import com.tortador.instorz.AppTest;
import com.tortador.instorz.R;

import org.junit.Test;
import org.robolectric.Robolectric;

public class WidgetGridAdapterTest extends AppTest {

  @Test
  public void eachGridRowTakesTheLayoutOfItsFirstWidgetWhenATwoCardRowComesFirst() throws Exception {
    onDevice();
    Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    // a grid group as /gatewayv2 sends it: a two-card row, then a stripe card, then a single card
    WidgetGroup group = new Gson().fromJson("{\"widgetGroupId\":\"g9\",\"viewType\":3,\"widgetList\":["
        + "{\"viewType\":3,\"imgPath\":\"categories/apparel.png\",\"title\":\"Apparel\",\"onClickPageType\":\"search\"},"
        + "{\"viewType\":3,\"imgPath\":\"categories/footwear.png\",\"title\":\"Footwear\",\"onClickPageType\":\"search\"},"
        + "{\"viewType\":1,\"title\":\"Electronics\",\"subtitle\":\"Phones\",\"onClickPageType\":\"search\"},"
        + "{\"viewType\":2,\"imgPath\":\"categories/food.png\",\"title\":\"Cafes\",\"onClickPageType\":\"search\"}]}", WidgetGroup.class);
    GridView grid = new GridView(screen);
    screen.setContentView(grid);
    grid.setAdapter(new WidgetGridAdapter(group, screen));
    shadowOf(grid).populateItems();

    assertEquals(3, grid.getChildCount());
    assertNotNull(grid.getChildAt(0).findViewById(R.id.second_collection_root));
    assertEquals("Electronics", ((TextView) grid.getChildAt(1).findViewById(R.id.widget_title)).getText().toString());
    assertNotNull(grid.getChildAt(2).findViewById(R.id.first_coll_img));
  }
}
