/*
 * Robolectric tests that start the settings and help activities the way the app does, then check
 * what they show and what they store. setUp sets the how-to-use flag to true before each test, so
 * each test can watch a screen clear it. The help tests drive HelpView only by clicking its
 * buttons and reading the HelpTopMessege text. One test swaps the static AppSettings instance and
 * restores it in a finally block.
 */
package com.qualcomm.QCARSamples.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.qualcomm.QCARSamples.database.DataSetDao;
import com.qualcomm.QCARSamples.menu.config.HelpView;
import com.qualcomm.QCARSamples.menu.config.SettingView;
import com.qualcomm.QCARSamples.model.DataSetDTO;
import com.qualcomm.QCARSamples.settings.AppSettings;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import jp.ne.rakupuri.promoar.R;

@RunWith(RobolectricTestRunner.class)
public class SettingsHelpScreenTest {
	@Rule
	public ScreenFixture fx = new ScreenFixture();
	private SharedPreferences prefs;

	@Before
	public void setUp() {
		prefs = PreferenceManager.getDefaultSharedPreferences(fx.app);
		// commit() writes synchronously, so the flag is stored before any activity reads it.
		prefs.edit().putBoolean("checkbox_how_to_use", true).commit();
	}

	@Test
	public void settingsShowTheirSectionsAndStoreAProfileChange() {
		// This data set row supplies the version that screen_preference_arver shows as its summary
		// ("7").
		DataSetDTO set = new DataSetDTO();
		set.objectId = "DS1"; set.updatedAt = new Date(); set.name = "set"; set.version = "7";
		set.dataSetDatFile = "http://127.0.0.1/set.dat"; set.dataSetXmlFile = "http://127.0.0.1/set.xml";
		new DataSetDao().insertAll(fx.db, new ArrayList<DataSetDTO>(Arrays.asList(set)));

		// SettingClickListener: startActivityForResult(new Intent(playback, SettingView.class), 2)
		SettingView settings = Robolectric.buildActivity(SettingView.class, new Intent(fx.app, SettingView.class)).setup().get();
		assertNotNull(settings.findPreference("checkbox_max_view"));
		assertNotNull(settings.findPreference("checkbox_how_to_use"));
		assertEquals("1.0", settings.findPreference("screen_preference_appver").getSummary());
		assertEquals("7", settings.findPreference("screen_preference_arver").getSummary());
		String[] ages = settings.getResources().getStringArray(R.array.list_array_age);
		ListPreference age = (ListPreference) settings.findPreference("list_preference_age");
		// With no age stored yet, the summary is the first label of list_array_age.
		assertEquals(ages[0], age.getSummary());
		for (String key : new String[] { "list_preference_sex", "list_preference_occupation", "list_preference_prefecture" }) {
			assertNotNull(key, settings.findPreference(key));
		}

		// setValue stores the entry at index 2 of the values array under list_preference_age. The
		// summary then shows the label at the same index of the labels array.
		age.setValue(settings.getResources().getStringArray(R.array.values_list_array_age)[2]);

		assertEquals(settings.getResources().getStringArray(R.array.values_list_array_age)[2],
				prefs.getString("list_preference_age", null));
		assertEquals(ages[2], age.getSummary());
	}

	private HelpView help(boolean firstPage) {
		// InitCompleteAction (first run) and the help menu item: FIRSTPAGE and ImageName
		Intent intent = new Intent(fx.app, HelpView.class);
		intent.putExtra("FIRSTPAGE", firstPage);
		// ImageName is put as an explicit null extra, so the key is present but holds no value.
		intent.putExtra("ImageName", (String) null);
		return Robolectric.buildActivity(HelpView.class, intent).setup().get();
	}

	private static String message(HelpView view) {
		return ((TextView) view.findViewById(R.id.HelpTopMessege)).getText().toString();
	}

	@Test
	public void helpWalksThroughItsPagesOnceMoreAndClearsHowToUseAtTheEnd() {
		HelpView view = help(true);
		View next = view.findViewById(R.id.HelpButtonRead);
		// When the screen is opened with FIRSTPAGE true, the first Next shows the camera text.
		next.performClick();
		assertEquals(view.getString(R.string.HELP_EXPLAIN_CAMERA), message(view));
		walk(view, R.string.HELP_EXPLAIN_3D_RESET, R.string.HELP_EXPLAIN_PREVIEW, R.string.HELP_EXPLAIN_TWEET, // page 2 is skipped
				R.string.HELP_EXPLAIN_COLLECTION, R.string.HELP_EXPLAIN_SETTING, R.string.HELP_EXPLAIN_THATS_All);
		View again = view.findViewById(R.id.HelpButtonAgain);
		assertEquals(View.VISIBLE, again.getVisibility());

		again.performClick();
		assertEquals(view.getString(R.string.HELP_EXPLAIN_CAMERA), message(view));
		assertFalse(again.isShown());
		// Seven taps: six reach the last page, as in the walk above, and the seventh closes
		// HelpView.
		for (int page = 3; page <= 9; page++) next.performClick();

		assertTrue(view.isFinishing());
		// The default of true means this passes only if false was actually stored, not if the key
		// is missing.
		assertFalse(prefs.getBoolean("checkbox_how_to_use", true));

		// Without the collection feature its page is left out and its button hidden.
		ReflectionHelpers.setStaticField(AppSettings.class, "instance", new AppSettings() {
			@Override public boolean isDefaultOn() { return false; }
		});
		try {
			// With FIRSTPAGE false the screen opens on the camera text, so the first Next already
			// shows 3D reset. Without the feature, the collection page is missing between tweet
			// and setting.
			view = help(false);
			walk(view, R.string.HELP_EXPLAIN_3D_RESET, R.string.HELP_EXPLAIN_PREVIEW, R.string.HELP_EXPLAIN_TWEET,
					R.string.HELP_EXPLAIN_SETTING, R.string.HELP_EXPLAIN_THATS_All);
			assertFalse(view.findViewById(R.id.CollectionBtnPicture).isShown());
		} finally {
			AppSettings.clearInstance();
		}
	}

	/** Taps Next once for each message and checks the page shows it. */
	private static void walk(HelpView view, int... messages) {
		for (int m : messages) {
			view.findViewById(R.id.HelpButtonRead).performClick();
			assertEquals(view.getString(m), message(view));
		}
	}

	@Test
	public void skipAndBackAlsoCloseHelpAndClearHowToUse() {
		HelpView skipped = help(true);
		skipped.findViewById(R.id.HelpButtonSkip).performClick();
		assertTrue(skipped.isFinishing());
		assertFalse(prefs.getBoolean("checkbox_how_to_use", true));

		// Sets the flag again so the back-press case starts from the same state as the skip case.
		prefs.edit().putBoolean("checkbox_how_to_use", true).commit();
		HelpView backed = help(false);
		assertEquals(backed.getString(R.string.HELP_EXPLAIN_CAMERA), message(backed));
		backed.onBackPressed();
		assertTrue(backed.isFinishing());
		assertFalse(prefs.getBoolean("checkbox_how_to_use", true));
		// Broadcasts are read from the application shadow, so any broadcast sent during this test
		// counts, and get(0) is the earliest one. The default of true for PAUSE means a missing
		// extra fails the check.
		Intent resumed = shadowOf(fx.app).getBroadcastIntents().get(0);
		assertEquals("actionhelp", resumed.getAction());
		assertFalse(resumed.getBooleanExtra("PAUSE", true));
	}
}
