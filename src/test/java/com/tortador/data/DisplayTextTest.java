/*
 * Parses offer, store and shopping area JSON with a plain Gson and checks the strings their
 * display getters return. Each case pairs a filled reply with a sparse one to show the fallback:
 * an empty string, or null for the all-outlets row.
 */
package com.tortador.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;

import java.util.Calendar;
import java.util.GregorianCalendar;

import org.junit.Test;

/** The display strings the offer, store and area screens show, from replies parsed as Retrofit parses them. */
public class DisplayTextTest {

  private final Gson gson = new Gson();

  @Test
  public void offerValidityShowsTheDateOrNothingAndAMissingValidKeyMeansValid() {
    long march5 = new GregorianCalendar(2016, Calendar.MARCH, 5, 12, 0).getTimeInMillis();
    OfferPage dated = gson.fromJson("{\"id\":\"o1\",\"validTill\":" + march5 + "}", OfferPage.class);
    assertEquals("Valid till 05 Mar 2016", dated.getValidTillDisplay());
    assertEquals("Valid till 05 Mar 2016", dated.getOfferSnippet().getValidTillDisplay());
    // valid is absent from this JSON yet reads true, so OfferPage must default it to true instead
    // of taking the boolean default of false.
    assertTrue(dated.valid);

    OfferPage open = gson.fromJson("{\"id\":\"o2\",\"valid\":false}", OfferPage.class);
    assertEquals("", open.getValidTillDisplay());
    assertEquals("", gson.fromJson("{\"id\":\"o2\"}", OfferSnippet.class).getValidTillDisplay());
    assertFalse(open.valid);
  }

  @Test
  public void storeAndAreaDistanceContactsAndOutletsRows() {
    StorePage near = gson.fromJson("{\"storeId\":\"s1\",\"distance\":0.4567,\"numStores\":3,"
        + "\"phoneNumbers\":[\"08041234501\",\"9845012345\"],\"category\":[\"Apparel\",\"Fashion\"]}", StorePage.class);
    // 0.4567 km shows as 456 mts. The figure is truncated, not rounded; rounding would give 457.
    assertEquals("456 mts", near.getDisplayDistance());
    assertEquals("See all 3 outlets", near.getAllStoresDisplay());
    assertEquals("08041234501, 9845012345", near.getDisplayContacts());
    assertEquals("Apparel, Fashion", near.getDisplayCategories());

    // A numStores of 1 gives null for the outlets row, and a null phoneNumbers list gives an empty
    // contacts string.
    StorePage far = gson.fromJson("{\"storeId\":\"s7\",\"distance\":2.37,\"numStores\":1,\"phoneNumbers\":null}", StorePage.class);
    // 2.37 km shows as 2.3 km, again truncated to one decimal rather than rounded to 2.4.
    assertEquals("2.3 km", far.getDisplayDistance());
    assertNull(far.getAllStoresDisplay()); // hides the all-outlets row
    assertEquals("", far.getDisplayContacts());
    // A reply with no distance field shows no distance text at all.
    assertEquals("", gson.fromJson("{\"storeId\":\"s2\"}", StorePage.class).getDisplayDistance());

    ShoppingAreaPage area = gson.fromJson("{\"id\":\"sa1\",\"locality\":\"Koramangala\",\"city\":\"Bangalore\","
        + "\"distance\":4.51,\"phoneNumbers\":null}", ShoppingAreaPage.class);
    assertEquals("Koramangala, Bangalore", area.getDisplayLocality());
    assertEquals("4.5 km", area.getDisplayDistance());
    assertEquals("", area.getDisplayContacts());
    assertEquals("", gson.fromJson("{\"id\":\"sa2\"}", ShoppingAreaPage.class).getDisplayDistance());
  }
}
