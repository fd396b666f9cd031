/*
 * Describes a word list with its metadata, finds a list's position by id, and builds a display
 * name. Known level keys map to localized string resources, exam names pass through unchanged, and
 * any other name is shown as stored.
 */
package com.evnedor.android.database.models;

import com.evnedor.android.EvneDorApplication;
import com.evnedor.android.R;

import java.util.ArrayList;

public class List {
	public int id;
	// name can be: "beginner", "elementary", "intermediate", "upper_intermediate", "advanced", "proficiency", "TOEFL", "IELTS", "GRE"
	public String name;
	// language pair
	public int languagePairId;
	public int category;
	public ListType type;
	public int level;
	public int wordAmount;
	public String createdAt;
	public String updatedAt;

	public enum ListType {BASE, TEST}

	/**
	 * Anything that shows this object through toString gets the localized name instead of the raw
	 * key.
	 */
	@Override
	public String toString() {
		return getLocalizedName();
	}

	/**
	 * Returns the position of the first list with a matching id, or -1 if there is none; for ids
	 * [7, 3, 9] and listId 3 the result is 1.
	 */
	public static int getListIndex(int listId, ArrayList<List> lists) {
		int result = 0;
		for (List list : lists) {
			if (list.id == listId) {
				return result;
			}
			result++;
		}
		return -1;
	}

	/**
	 * name.equals is called on the stored name, so name must be non-null here or a
	 * NullPointerException is thrown.
	 */
	private String getLocalizedName() {
		if (name.equals("beginner")) {
			return EvneDorApplication.app.getResources().getString(R.string.beginner);
		} else if (name.equals("elementary")) {
			return EvneDorApplication.app.getResources().getString(R.string.elementary);
		} else if (name.equals("intermediate")) {
			return EvneDorApplication.app.getResources().getString(R.string.intermediate);
		} else if (name.equals("upper_intermediate")) {
			return EvneDorApplication.app.getResources().getString(R.string.upper_intermediate);
		} else if (name.equals("advanced")) {
			return EvneDorApplication.app.getResources().getString(R.string.advanced);
		} else if (name.equals("proficiency")) {
			return EvneDorApplication.app.getResources().getString(R.string.proficiency);
		} else if (name.equals("TOEFL")) {
			return "TOEFL";
		} else if (name.equals("IELTS")) {
			return "IELTS";
		} else if (name.equals("GRE")) {
			return "GRE";
		}else {
			return name;
		}
	}
}
