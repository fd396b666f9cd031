/*
 * Builds a read-only list from the achievement tables in the database. onCreateView inflates the
 * layout, sets the empty view and hands a SimpleAdapter the rows that readAchievements collects.
 * readAchievements queries three tables in turn and turns each record into a title/details map
 * through row. The rows are read once, when the view is created.
 */
package com.evnedor.android.achievements;

import android.app.Fragment;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;
import com.evnedor.android.inner.Assistant;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Side menu section listing what the database keeps about achievements: each achievement with its
 * stage, each progress counter, and each badge issued with its date.
 */
public class AchievementsFragment extends Fragment {

    /**
     * These keys tie row() to the adapter's from-array, which shows TITLE in text1 and DETAILS in
     * text2.
     */
    private static final String TITLE = "title";
    private static final String DETAILS = "details";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_achievements, container, false);
        ListView list = (ListView) root.findViewById(R.id.achievements_list);
        // When all three tables are empty, the list is hidden and this view is shown instead.
        list.setEmptyView(root.findViewById(R.id.achievements_empty));
        list.setAdapter(new SimpleAdapter(getActivity(), readAchievements(),
                android.R.layout.simple_list_item_2, new String[]{TITLE, DETAILS},
                new int[]{android.R.id.text1, android.R.id.text2}));
        return root;
    }

    private ArrayList<Map<String, String>> readAchievements() {
        ArrayList<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        SQLiteDatabase db = EvneDorApplication.getCacheLayer().getReadableDatabase();

        // The column indexes read below follow this projection: 0 is name, 1 is description and 2
        // is stage.
        Cursor c = db.query("Achievement", new String[]{"name", "description", "stage"}, null, null, null, null, "id");
        while (c.moveToNext()) {
            // The description and the stage go into the formatted string in that order.
            rows.add(row(c.getString(0), getString(R.string.achievements_stage, c.getString(1), c.getInt(2))));
        }
        c.close();

        c = db.query("AchievementProgress", new String[]{"type", "value"}, null, null, null, null, "id");
        while (c.moveToNext()) {
            rows.add(row(c.getString(0), getString(R.string.achievements_progress, c.getInt(1))));
        }
        c.close();

        DateFormat dateFormat = DateFormat.getDateInstance();
        // Sorting by the stored int date lists badges in that column's order, not by id.
        c = db.query("IssuedBadges", new String[]{"type", "date"}, null, null, null, null, "date");
        while (c.moveToNext()) {
            // Assistant turns the stored int back into a date, which is formatted in the default
            // locale's date style.
            String date = dateFormat.format(Assistant.decodeDateFromInt(c.getInt(1)).getTime());
            rows.add(row(c.getString(0), getString(R.string.achievements_badge_issued, date)));
        }
        c.close();

        // The rows come out grouped: achievements first, then progress counters, then badges.
        return rows;
    }

    private static Map<String, String> row(String title, String details) {
        Map<String, String> row = new HashMap<String, String>();
        row.put(TITLE, title);
        row.put(DETAILS, details);
        return row;
    }
}
