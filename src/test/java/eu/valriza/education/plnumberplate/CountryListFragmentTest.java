/*
 * Drives the list screen through a started MainActivity. It covers sorting by the column buttons,
 * prefix search over each field, and the filter and sort coming back after a pause. It also tests
 * the comparator alone on three made-up labels. The expectations rest on the bundled plate asset,
 * read back from the list's MapLabels.
 */
package eu.valriza.education.plnumberplate;

import static eu.valriza.education.plnumberplate.MainActivityTest.start;
import static org.junit.Assert.assertEquals;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import eu.valriza.education.plnumberplate.map.MapLabel;

@RunWith(RobolectricTestRunner.class)
public class CountryListFragmentTest {

    @Before
    public void freshData() {
        // Null makes the next onCreate call loadPlates again, so each test gets freshly loaded
        // plate lists.
        MainActivity.plateRecords = null;
    }

    private static String codes(MainActivity activity) {
        ListView list = activity.findViewById(R.id.amfl_lv_country_list);
        StringBuilder codes = new StringBuilder();
        // Starts at 1, past the header row at position 0.
        for (int i = 1; i < list.getCount(); i++) {
            codes.append(((MapLabel) list.getItemAtPosition(i)).getName()).append(' ');
        }
        return codes.toString().trim();
    }

    private static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void codeButtonSortsDescendingThenAscendingWithTheArrow() {
        MainActivity activity = start();

        // The first tap on a column sorts it descending and marks it ▼; a second tap flips it to
        // ascending with ▲.
        activity.findViewById(R.id.lvhg_btn_Code).performClick();
        assertEquals("ZS", codes(activity).split(" ")[0]);
        assertEquals("Code ▼", text(activity, R.id.lvhg_btn_Code));

        activity.findViewById(R.id.lvhg_btn_Code).performClick();
        assertEquals("BI", codes(activity).split(" ")[0]);
        assertEquals("Code ▲", text(activity, R.id.lvhg_btn_Code));
        assertEquals("District", text(activity, R.id.lvhg_btn_District));

        // Choosing another column clears the arrow from the previous one.
        activity.findViewById(R.id.lvhg_btn_Capital).performClick();
        assertEquals("Capital ▼", text(activity, R.id.lvhg_btn_Capital));
        assertEquals("Code", text(activity, R.id.lvhg_btn_Code));
    }

    @Test
    public void prefixSearchByEachFieldAndReset() {
        MainActivity activity = start();
        EditText search = activity.findViewById(R.id.amfl_et_names_servcice);
        Button field = activity.findViewById(R.id.amfl_btn_search_by_data);
        assertEquals("Code", search.getHint().toString());

        // Matching ignores case: "kr" finds KR and KRA, and the counter shows 2.
        search.setText("kr");
        assertEquals("KR KRA", codes(activity));
        assertEquals("2", text(activity, R.id.amfl_tv_info_data));

        // Each tap moves the search field through Code, District, Province, Capital and back to
        // Code, and the filter runs again on the text already typed.
        field.performClick();
        assertEquals("District", search.getHint().toString());
        assertEquals("KR KRA", codes(activity));
        search.setText("p");
        assertEquals("PO WPI WPR PZ", codes(activity));

        field.performClick();
        assertEquals("Province", field.getText().toString());
        assertEquals("GD BI RZ GDA GA", codes(activity));

        field.performClick();
        assertEquals("Capital", search.getHint().toString());
        assertEquals("PO WPI WPR PZ GDA", codes(activity));

        field.performClick();
        assertEquals("Code", search.getHint().toString());
        assertEquals("PO PZ", codes(activity));

        // Reset clears the filter and leaves all 24 listed rows.
        activity.findViewById(R.id.amfl_ib_reset).performClick();
        assertEquals(24, codes(activity).split(" ").length);
    }

    @Test
    public void filterFieldAndSortComeBackAfterAPause() {
        // The state is set on one activity, which is then paused; a new activity started
        // afterwards must show it again.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.findViewById(R.id.amfl_btn_search_by_data).performClick();
        ((EditText) activity.findViewById(R.id.amfl_et_names_servcice)).setText("k");
        activity.findViewById(R.id.lvhg_btn_Province).performClick();
        controller.pause();

        MainActivity again = start();
        // The search text comes back upper-cased, as "K".
        assertEquals("K", text(again, R.id.amfl_et_names_servcice));
        assertEquals("District", text(again, R.id.amfl_btn_search_by_data));
        assertEquals("Province ▼", text(again, R.id.lvhg_btn_Province));
        assertEquals("TK SK KR KRA", codes(again));
    }

    private static MapLabel label(String code, String district, String province, String capital) {
        return new MapLabel(0, code, district, "", province, capital, 0, 0);
    }

    private static String sorted(List<MapLabel> labels, int sortType) {
        // Sorting a copy leaves the shared list in its given order for the next call.
        List<MapLabel> items = new ArrayList<>(labels);
        // SortComparator is an inner class, so it needs an enclosing fragment instance, built here
        // with a null handler.
        Collections.sort(items, new CountryListFragment(null).new SortComparator(new Locale("pl", "PL"), sortType));
        StringBuilder codes = new StringBuilder();
        for (MapLabel item : items) codes.append(item.getName());
        return codes.toString();
    }

    @Test
    public void sortCodesPickTheColumnAndTheDirection() {
        List<MapLabel> labels = Arrays.asList(
                label("B", "c", "lubuskie", "b"),
                label("A", "b", "łódzkie", "c"),
                label("C", "a", "małopolskie", "a"));

        // Traced by column: code ascending gives ABC, district ascending CAB, province ascending
        // under Polish collation BAC, and capital ascending CBA; reversed, each is the descending
        // order.
        assertEquals("CBA", sorted(labels, 1));
        assertEquals("ABC", sorted(labels, 2));
        // Polish collation puts ł between l and m, where plain order would put it last
        assertEquals("CAB", sorted(labels, 3));
        assertEquals("BAC", sorted(labels, 4));
        assertEquals("BAC", sorted(labels, 5));
        assertEquals("CAB", sorted(labels, 6));
        assertEquals("ABC", sorted(labels, 11));
        assertEquals("CBA", sorted(labels, 12));
        assertEquals("BAC", sorted(labels, 7));
    }
}
