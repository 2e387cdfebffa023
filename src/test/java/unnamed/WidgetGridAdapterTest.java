/*
 * Checks under Robolectric how the grid adapter lays out a decoded widget group, and how the group
 * list adapter rebinds a recycled paged row. Every test builds a bare activity, decodes JSON with
 * Gson into WidgetGroup objects, hands them to an adapter and then looks up child views by
 * resource id. The grid tests let the shadow GridView create its children from the adapter. The
 * paged test calls getView itself and passes the first row back in as convertView.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.tortador.data.WidgetGroup;
import com.tortador.instorz.AppTest;
import com.tortador.instorz.R;

import java.util.Arrays;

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
    // A GridView that has not been laid out has no children; populateItems asks the adapter for
    // one view per position, so getChildCount and getChildAt can see them.
    shadowOf(grid).populateItems();

    // Four widgets give three rows: the two viewType 3 cards share the first row, and the viewType
    // 1 and viewType 2 cards take one row each.
    assertEquals(3, grid.getChildCount());
    assertNotNull(grid.getChildAt(0).findViewById(R.id.second_collection_root));
    assertEquals("Electronics", ((TextView) grid.getChildAt(1).findViewById(R.id.widget_title)).getText().toString());
    assertNotNull(grid.getChildAt(2).findViewById(R.id.first_coll_img));
  }

  @Test
  public void aGroupWithoutWidgetsShowsAnEmptyGrid() throws Exception {
    onDevice();
    Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    GridView grid = new GridView(screen);
    screen.setContentView(grid);
    // Gson leaves widgetList null for a JSON null, and that must give a count of zero rather than
    // a failure.
    grid.setAdapter(new WidgetGridAdapter(new Gson().fromJson("{\"widgetGroupId\":\"g0\",\"viewType\":3,\"widgetList\":null}", WidgetGroup.class), screen));
    shadowOf(grid).populateItems();
    assertEquals(0, grid.getChildCount());
  }

  @Test
  public void aPagedRowRecycledForAnotherPagedGroupShowsThatGroupsPages() throws Exception {
    onDevice();
    Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
    String page = "{\"imgPath\":\"banners/sale.png\",\"onClickPageType\":\"search\"}";
    WidgetGroup[] groups = new Gson().fromJson("[{\"widgetGroupId\":\"p1\",\"viewType\":2,\"widgetList\":[" + page + "," + page
        + "]},{\"widgetGroupId\":\"p2\",\"viewType\":2,\"widgetList\":[" + page + "," + page + "," + page + "]}]", WidgetGroup[].class);
    ListView list = new ListView(screen);
    screen.setContentView(list);
    WidgetGroupAdapter adapter = new WidgetGroupAdapter(screen, Arrays.asList(groups), null);
    View row = adapter.getView(0, null, list);
    assertSame(row, adapter.getView(1, row, list)); // the list hands the row back for the next group
    // p1 built this row with two pages, so a count of 3 here shows that rebinding for p2 replaced
    // the pager's adapter, and the next line shows it rebuilt the dots too.
    assertEquals(3, ((ViewPager) row.findViewById(R.id.group_pager)).getAdapter().getCount());
    assertEquals(3, ((LinearLayout) row.findViewById(R.id.pager_dots)).getChildCount());
  }
}
