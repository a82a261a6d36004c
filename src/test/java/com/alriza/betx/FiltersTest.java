/*
 * Drives the Search filter screen and checks three things: chip taps are written to the
 * "form_values" preferences, values already stored change how chips are drawn and which age labels
 * show, and a course list built afterwards applies them. Every test starts from openFilters, which
 * builds Search and waits for the city row to fill before tapping. chip and selected read each
 * chip's text view, and selected treats white text as the selected look.
 */
package com.alriza.betx;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FiltersTest extends AppTestBase {

    /**
     * The city row is checked only once it holds three children, so later lookups by index 0 or 2
     * find a chip.
     */
    private Search openFilters() throws Exception {
        Search filters = Robolectric.buildActivity(Search.class).setup().get();
        final LinearLayout cities = filters.findViewById(R.id.ll_maincity);
        waitUntil(() -> cities.getChildCount() == 3);
        return filters;
    }

    /**
     * Each row child is an inflated item whose label has id txt_city. There is no bounds check, so
     * an index past the row's size fails on a null child.
     */
    private static TextView chip(Search filters, int row, int index) {
        return ((LinearLayout) filters.findViewById(row)).getChildAt(index).findViewById(R.id.txt_city);
    }

    /** The chips of a row that show the selected look (white text). */
    private int selected(Search filters, int row) {
        int count = 0;
        LinearLayout chips = filters.findViewById(row);
        for (int i = 0; i < chips.getChildCount(); i++) {
            // Compares against the resolved colour int, so any chip drawn white for another reason
            // would also count.
            if (chip(filters, row, i).getCurrentTextColor() == app.getColor(R.color.white)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void tappedChoicesAreStoredAndANewCourseListAppliesThem() throws Exception {
        Search filters = openFilters();
        assertEquals("Al Khobar", chip(filters, R.id.ll_maincity, 0).getText().toString());
        // The taps go to three groups: city chip 0, the male gender label, and the btn_line of age
        // segment 1, which the asserts below expect stored as 18-25.
        chip(filters, R.id.ll_maincity, 0).performClick();
        filters.findViewById(R.id.txt_gendermale).performClick();
        ((LinearLayout) filters.findViewById(R.id.ll_mainage)).getChildAt(1).findViewById(R.id.btn_line).performClick();
        // Mode 0 is Context.MODE_PRIVATE, and the file name must match the one the screen writes.
        SharedPreferences stored = app.getSharedPreferences("form_values", 0);
        assertEquals("Al Khobar", stored.getString("location", null));
        assertEquals("Male", stored.getString("gender", null));
        assertEquals("18-25", stored.getString("age_group", null));

        // A fresh FindCourseActivity reads the stored choices by itself, so exactly one course is
        // left after the three filters.
        FindCourseActivity courses = Robolectric.buildActivity(FindCourseActivity.class).setup().get();
        final ListView list = courses.findViewById(R.id.ll_availbleCourse);
        // The adapter only appears once the course list has loaded, so it is read after this wait.
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Advanced Football Tactics", ((TextView) row.findViewById(R.id.txt_trainee_name1)).getText().toString());
    }

    @Test
    public void aTapHighlightsOnlyItsChipAndResetClearsEveryChoice() throws Exception {
        Search filters = openFilters();
        // Tapping rating index 3 and then index 1 leaves only index 1 white and stores "2", so a
        // second tap in a row replaces the first. Experience index 2 stores "5+".
        chip(filters, R.id.ll_mainrating, 3).performClick();
        chip(filters, R.id.ll_mainrating, 1).performClick();
        chip(filters, R.id.ll_mainexperience, 2).performClick();
        assertEquals(1, selected(filters, R.id.ll_mainrating));
        assertEquals(app.getColor(R.color.white), chip(filters, R.id.ll_mainrating, 1).getCurrentTextColor());
        SharedPreferences stored = app.getSharedPreferences("form_values", 0);
        assertEquals("2", stored.getString("rating", null));
        assertEquals("5+", stored.getString("expirence_level", null));

        LinearLayout ageLabels = filters.findViewById(R.id.ll_mainagetxt);
        ((LinearLayout) filters.findViewById(R.id.ll_mainage)).getChildAt(2).findViewById(R.id.btn_line).performClick();
        for (int i = 0; i < ageLabels.getChildCount(); i++) {
            int expected = i == 2 || i == 3 ? View.VISIBLE : View.INVISIBLE;
            assertEquals(expected, ageLabels.getChildAt(i).findViewById(R.id.txt_age).getVisibility());
        }

        // Reset writes empty strings rather than removing keys, so the null default passed to
        // getString is never returned.
        filters.findViewById(R.id.txt_resetfilter).performClick();
        for (String key : new String[] {"location", "gender", "expirence_level", "rating", "age_group"}) {
            assertEquals("", stored.getString(key, null));
        }
        assertEquals(0, selected(filters, R.id.ll_mainrating));
        assertEquals(0, selected(filters, R.id.ll_mainexperience));
        // Reset recolours the chips but leaves all five in the rating row.
        assertEquals(5, ((LinearLayout) filters.findViewById(R.id.ll_mainrating)).getChildCount());
    }

    @Test
    public void storedChoicesAreHighlightedWhenTheScreenOpens() throws Exception {
        // commit writes synchronously, so the values are in place before the screen is created.
        // Riyadh then shows as city chip 2, and 25-35 shows age labels 2 and 3.
        app.getSharedPreferences("form_values", 0).edit().putString("location", "Riyadh")
                .putString("gender", "Male").putString("age_group", "25-35").commit();
        Search filters = openFilters();
        assertEquals(1, selected(filters, R.id.ll_maincity));
        assertEquals(app.getColor(R.color.white), chip(filters, R.id.ll_maincity, 2).getCurrentTextColor());
        assertEquals(app.getColor(R.color.white), filters.<TextView>findViewById(R.id.txt_gendermale).getCurrentTextColor());
        LinearLayout ageLabels = filters.findViewById(R.id.ll_mainagetxt);
        assertEquals(View.VISIBLE, ageLabels.getChildAt(2).findViewById(R.id.txt_age).getVisibility());
        assertEquals(View.VISIBLE, ageLabels.getChildAt(3).findViewById(R.id.txt_age).getVisibility());
        assertEquals(View.INVISIBLE, ageLabels.getChildAt(0).findViewById(R.id.txt_age).getVisibility());
    }
}
