/*
 * Moves profile settings between SharedPreferences, keyed by UserPrefEnum names, and the public
 * fields of this request object. initialize reads every key into an instance and save writes the
 * non-null fields back, while static helpers handle gender and the category list, which is stored
 * as one '#'-joined string.
 */
package com.tortador.data;

import android.content.SharedPreferences;

import com.tortador.backend.BaseRequest;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UserPreferences extends BaseRequest {

	public String gender;

	public List<String> categories;

	public String userName;

	public String notificationFlag;
	
	public String feedFlag;

	public String dateOfBirth;
	
	public String mobile;

	/**
	 * Splits the stored '#'-joined string. A missing key or an empty string (a saved empty list)
	 * gives an empty, modifiable list. A category that contains '#' comes back split into parts.
	 */
	public static List<String> getSavedCategories(SharedPreferences preferences) {
		String joinedCategories = preferences
				.getString(UserPrefEnum.SAVEDCATEGORIES.name(), null);
		List<String> savedCategories;
		if (joinedCategories != null && joinedCategories.length() > 0) {
			savedCategories = new ArrayList<String>(
					Arrays.asList(joinedCategories.split("#")));
		} else {
			savedCategories = new ArrayList<String>();
		}
		return savedCategories;
	}

	/**
	 * Joins with '#' without a trailing separator, e.g. ["food","shoes"] gives "food#shoes"; an
	 * empty list stores "", which getSavedCategories reads back as an empty list. A null list or
	 * store leaves preferences untouched.
	 */
	public static void saveCategories(SharedPreferences preferences,
			List<String> categories) {
		if (categories == null || preferences == null) {
			return;
		}
		String joinedCategories = "";
		int totalSize = categories.size();
		int index = 0;
		for (String cat : categories) {
			// Only the last element skips the separator, so a single "food" is stored as "food".
			if (index == totalSize - 1) {
				joinedCategories = joinedCategories + cat;
			} else {
				joinedCategories = joinedCategories + cat + "#";
			}
			index++;
		}
		preferences.edit()
				.putString(UserPrefEnum.SAVEDCATEGORIES.name(),
						joinedCategories).commit();
	}

	/**
	 * A null gender or store writes nothing, so the stored gender stays.
	 */
	public static void saveGender(SharedPreferences preferences, String gender) {
		if (gender == null || preferences == null) {
			return;
		}

		preferences.edit().putString(UserPrefEnum.USERGENDER.name(), gender)
				.commit();
	}

	/**
	 * Only non-null fields overwrite stored values; a null field keeps what was stored rather than
	 * clearing it. preferences must be non-null.
	 */
	public void save(SharedPreferences preferences) {
		final SharedPreferences.Editor editor = preferences.edit();
		if (gender != null) {
			editor.putString(UserPrefEnum.USERGENDER.name(), gender);
		}
		if (mobile != null) {
			editor.putString(UserPrefEnum.MOBILENUM.name(), mobile);
		}
		if (categories != null) {
			// Categories go through saveCategories, which opens and commits its own editor before
			// this editor's commit below.
			saveCategories(preferences, categories);
		}
		if (userName != null) {
			editor.putString(UserPrefEnum.USERNAME.name(), userName);
		}

		// Only "true" or "false" in any case is stored, lowercased, so "TRUE" becomes "true"; any
		// other value leaves the stored flag unchanged.
		if (notificationFlag != null
				&& (notificationFlag.equalsIgnoreCase("true") || notificationFlag
						.equalsIgnoreCase("false"))) {
			String notificationFlagVal = notificationFlag.equalsIgnoreCase("true")
					|| notificationFlag.equalsIgnoreCase("false") ? notificationFlag
					.toLowerCase() : "true";
			editor.putString(UserPrefEnum.NOTIFICATIONFLAG.name(),
					notificationFlagVal);
		}
		
		if (feedFlag != null) {
			editor.putString(UserPrefEnum.SOCIALFEEDFLAG.name(),
					feedFlag);
		}
		
		if (dateOfBirth != null) {
			editor.putString(UserPrefEnum.DATEOFBIRTH.name(), dateOfBirth);
		}
		
		// Marked on every save, whichever fields were written.
		editor.putBoolean("userprefsync", true);
		editor.commit();
	}

	// fills the given object from the stored preferences
	public static void initialize(SharedPreferences preferences,
			final UserPreferences userprefs) {
		userprefs.categories = getSavedCategories(preferences);
		userprefs.gender = preferences.getString(
				UserPrefEnum.USERGENDER.name(), null);
		userprefs.userName = preferences.getString(
				UserPrefEnum.USERNAME.name(), null);

		userprefs.feedFlag = preferences.getString(UserPrefEnum.SOCIALFEEDFLAG.name(), null);

		// A missing notification flag reads as "true"; the other missing keys read as null and
		// categories as an empty list.
		userprefs.notificationFlag = preferences.getString(UserPrefEnum.NOTIFICATIONFLAG.name(), "true");

		userprefs.mobile = preferences.getString(UserPrefEnum.MOBILENUM.name(),
				null);
		
		userprefs.dateOfBirth = preferences.getString(UserPrefEnum.DATEOFBIRTH.name(), null);
	}
}
