/*
 * Checks how MedicalApplication removes entries from its two shared lists: by value from the items
 * array, and by index from the JSON array.
 */
package com.wellebex.medclientengine.app;

import static org.junit.Assert.assertEquals;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The process-wide lists that the symptom screens share through the application. */
@RunWith(RobolectricTestRunner.class)
public class MedicalApplicationTest {

	@Test
	public void removeItemsArrayDropsEveryEqualEntryAndKeepsTheOrder() {
		MedicalApplication app = (MedicalApplication) RuntimeEnvironment.getApplication();
		// Cleared first, so the list holds only the four entries put here.
		app.cleanItemsArray();
		for (String s : new String[] { "a", "b", "a", "c" }) {
			app.putItemsArray(s);
		}

		// Both copies of "a" go, so [a, b, a, c] becomes [b, c].
		app.removeItemsArray(new JSONArray().put("a"));

		assertEquals("[\"b\",\"c\"]", app.getItemsArray().toString());
	}

	@Test
	public void removeJsonArrayShiftsTheLaterEntriesDown() throws Exception {
		MedicalApplication app = (MedicalApplication) RuntimeEnvironment.getApplication();
		app.cleanJsonArray();
		for (int i = 0; i < 3; i++) {
			app.putJsonArray(new JSONObject().put("n", i));
		}

		// From n = 0, 1, 2, removing index 1 leaves n = 0, 2, so index 1 now holds n 2.
		app.removeJsonArray(1);
		assertEquals(2, app.getJsonArray().length());
		assertEquals(2, app.getJsonArray().getJSONObject(1).getInt("n"));

		// An index past the end leaves the array as it was, without an exception.
		app.removeJsonArray(5);
		assertEquals(2, app.getJsonArray().length());
	}
}
