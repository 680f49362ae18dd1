/*
 * Checks the rules beneath the symptom checker's jobs. The settings dialog takes only ages 18 to
 * 150 and saves nothing on a refusal. The body map flips between front and back, each with its own
 * regions. A question pressed again after it was answered is refused. Each test starts from a
 * fresh app with AppConfig set up, and uses SymptomScreens and SymptomCheckerJobsTest.answer as
 * the job tests do.
 */
package com.wellebex.lib.activity.registration.symptom;

import static com.wellebex.lib.activity.registration.symptom.SymptomScreens.click;
import static com.wellebex.lib.activity.registration.symptom.SymptomScreens.next;
import static com.wellebex.lib.activity.registration.symptom.SymptomScreens.rows;
import static com.wellebex.lib.activity.registration.symptom.SymptomScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientuikit.ui.widget.BodyPartView;
import com.wellebex.testsupport.AppTestSupport;

/** The rules under the symptom checker's jobs: the age check, the body map's sides, stale answers. */
@RunWith(RobolectricTestRunner.class)
public class SymptomCheckerRulesTest {

	@Before
	public void setUp() {
		AppTestSupport.freshApp();
		AppConfig.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void onlyAnAgeFrom18To150IsTaken() throws Exception {
		SymptomCheckerActivity checker = SymptomScreens.start();
		SymptomScreens.clickRight(checker);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText age = dialog.findViewById(R.id.symptom_setting_age_edit);
		// 17 and 151 fall just outside 18 to 150, and the empty text is not a number at all.
		for (String refused : new String[] {"17", "151", ""}) {
			// Cleared for each value so that the toast checked next comes from this value's tap,
			// not from the previous one.
			ShadowToast.reset();
			age.setText(refused);
			click(dialog.findViewById(R.id.symptom_setting_ok_button));
			// The refused value is the failure message, so a failing case names itself.
			assertEquals(refused, "请输入正确的年龄", ShadowToast.getTextOfLatestToast());
			assertTrue(dialog.isShowing());
		}
		// No refusal wrote anything, so the age key is still absent.
		assertFalse(checker.getSharedPreferences("symptom_setting", 0).contains("age"));

		// 150 is the top of the range and is accepted: the dialog closes and the value is saved.
		age.setText("150");
		click(dialog.findViewById(R.id.symptom_setting_ok_button));
		assertFalse(dialog.isShowing());
		assertEquals(150, checker.getSharedPreferences("symptom_setting", 0).getInt("age", 0));
	}

	@Test
	public void theFlipTurnsTheBodyMapToTheBackAndItsRegions() throws Exception {
		SymptomCheckerActivity checker = SymptomScreens.start();
		BodyPartView fore = checker.findViewById(R.id.symptom_checker_body_fore_image);
		BodyPartView rear = checker.findViewById(R.id.symptom_checker_body_rear_image);

		// beside the figure: no region, nothing opens
		SymptomScreens.tapImage(fore, 5, 5);
		// Tapping outside every region starts no screen.
		assertNull(shadowOf(checker).peekNextStartedActivity());

		click(checker.findViewById(R.id.symptom_checker_body_flip_button));
		// The flip runs a Rotate3dAnimation on the layout that holds both figures. The two settles
		// let 1.2 seconds of frames run before the visibilities are read.
		assertTrue(checker.findViewById(R.id.symptom_checker_flip_layout).getAnimation() instanceof Rotate3dAnimation);
		SymptomScreens.settle();
		SymptomScreens.settle();
		assertEquals(View.GONE, fore.getVisibility());
		assertEquals(View.VISIBLE, rear.getVisibility());

		// the waist exists only on the back
		SymptomScreens.tapImage(rear, 100, 185);
		SymptomListActivity symptoms = next(checker);
		assertTrue(AppTestSupport.texts(symptoms).contains("腰部"));
		assertEquals("腰痛\n尿频\n", rows(symptoms.findViewById(R.id.symptom_list_list)));

		// The checker is still open behind the symptom list and flips back the same way.
		click(checker.findViewById(R.id.symptom_checker_body_flip_button));
		SymptomScreens.settle();
		SymptomScreens.settle();
		assertEquals(View.VISIBLE, fore.getVisibility());
		assertEquals(View.GONE, rear.getVisibility());
	}

	@Test
	public void aQuestionAnsweredAlreadyIsRefused() throws Exception {
		SymptomCheckerActivity checker = SymptomScreens.start();
		click(checker.findViewById(R.id.symptom_checker_title_list_text));
		tapRow(checker.findViewById(R.id.symptom_checker_body_list), "头部");
		SymptomListActivity symptoms = next(checker);
		tapRow(symptoms.findViewById(R.id.symptom_list_list), "头晕");
		SymptomQuestionActivity question = next(symptoms);
		// 继续 on the first question means it is also the last, so one answer finishes 头晕.
		assertTrue(AppTestSupport.texts(question).contains("继续"));
		SymptomCheckerJobsTest.answer(question, "否");
		// next takes the started screen off the queue, so the check below sees only starts made
		// after the second press.
		next(question);

		// back on the answered question, the user presses 继续 once more
		click(question.findViewById(R.id.symptom_question_next_button));
		// The refusal arrives as a toast after the press, not at once, so it is awaited.
		AppTestSupport.await(() -> "问题已过期，请重新选择症状".equals(ShadowToast.getTextOfLatestToast()));
		// The refused press starts no screen.
		assertNull(shadowOf(question).peekNextStartedActivity());
	}
}
