/*
 * Walks the symptom checker's two full paths. The first runs from the body map through a symptom's
 * questions, the chosen symptoms, the ranked sicknesses and one sickness's detail to a
 * department's doctors. The second starts from the body-part list, drops a symptom, and clears the
 * selection. Each step waits with next for the screen the last one started and follows it, so
 * screens are built in the order a user meets them. answer, which the rules test also uses, ticks
 * an option and presses the question's button.
 */
package com.wellebex.lib.activity.registration.symptom;

import static com.wellebex.lib.activity.registration.symptom.SymptomScreens.click;
import static com.wellebex.lib.activity.registration.symptom.SymptomScreens.clickRight;
import static com.wellebex.lib.activity.registration.symptom.SymptomScreens.next;
import static com.wellebex.lib.activity.registration.symptom.SymptomScreens.row;
import static com.wellebex.lib.activity.registration.symptom.SymptomScreens.rows;
import static com.wellebex.lib.activity.registration.symptom.SymptomScreens.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.DepartmentRegisterActivity3;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientuikit.ui.widget.BodyPartView;
import com.wellebex.testsupport.AppTestSupport;
import com.wellebex.testsupport.RecordingHandler;

/** The symptom checker's jobs, screen by screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class SymptomCheckerJobsTest {

	@Before
	public void setUp() {
		AppTestSupport.freshApp();
		AppConfig.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void fromTheBodyMapToTheDoctorsOfADepartment() throws Exception {
		SymptomCheckerActivity checker = SymptomScreens.start();
		assertTrue(AppTestSupport.texts(checker).contains("智能导诊"));

		// The header's right button opens the settings dialog with age and sex.
		clickRight(checker);
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText age = dialog.findViewById(R.id.symptom_setting_age_edit);
		// 18 is shown before any age has been saved.
		assertEquals("18", age.getText().toString());
		// 17 is below the accepted ages, so a toast appears and the dialog stays open.
		age.setText("17");
		click(dialog.findViewById(R.id.symptom_setting_ok_button));
		assertEquals("请输入正确的年龄", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		age.setText("30");
		click(dialog.findViewById(R.id.symptom_setting_female_button));
		click(dialog.findViewById(R.id.symptom_setting_ok_button));
		assertFalse(dialog.isShowing());
		SharedPreferences sp = checker.getSharedPreferences("symptom_setting", 0);
		assertEquals(30, sp.getInt("age", 0));
		// The default of 1 given here would be returned if nothing were written, so reading 0
		// proves that the female choice was saved.
		assertEquals(0, sp.getInt("sex", 1));
		BodyPartView fore = checker.findViewById(R.id.symptom_checker_body_fore_image);
		// The saved sex switches the front figure to the female picture, checked through the
		// resource the bitmap was made from.
		assertEquals(R.drawable.female_fore, shadowOf(((BitmapDrawable) fore.getDrawable()).getBitmap()).getCreatedFromResId());

		// the chest of the female front image
		SymptomScreens.tapImage(fore, 100, 120);
		SymptomListActivity symptoms = next(checker);
		assertTrue(AppTestSupport.texts(symptoms).contains("胸部"));
		ListView list = symptoms.findViewById(R.id.symptom_list_list);
		// Each row's first text is followed by a newline, so the string lists the rows in adapter
		// order.
		assertEquals("咳嗽\n胸痛\n心悸\n", rows(list));

		tapRow(list, "胸痛");
		SymptomQuestionActivity question = next(symptoms);
		String shown = AppTestSupport.texts(question);
		// 问题1/2 shows that 胸痛 has two questions. The button reads 下一步 before the last question and
		// 继续 on it.
		assertTrue(shown, shown.contains("问题1/2") && shown.contains("胸痛在活动后是否加重？") && shown.contains("下一步"));
		answer(question, "是");
		// The second question does not appear at once, so the screen's text is awaited.
		AppTestSupport.await(() -> AppTestSupport.texts(question).contains("问题2/2"));
		assertTrue(AppTestSupport.texts(question).contains("是否伴有心慌？"));
		assertTrue(AppTestSupport.texts(question).contains("继续"));
		answer(question, "是");

		// "是" to palpitations selects 心悸 as well
		SymptomSelectedActivity selected = next(question);
		assertEquals("胸痛\n心悸\n", rows(selected.findViewById(R.id.symptom_selected_list)));

		click(selected.findViewById(R.id.symptom_selected_sickness_button));
		SicknessListActivity sicknesses = next(selected);
		ListView sickList = sicknesses.findViewById(R.id.sickness_list_list);
		// 冠心病 shares both symptoms, 肺炎 one; both are marked as warnings
		assertEquals("冠心病\n肺炎\n", rows(sickList));
		TextView first = sickList.getAdapter().getView(0, null, sickList).findViewById(R.id.item_symptom_list_name_text);
		// Compound drawable index 2 is the right side, and a drawable there is the warning mark.
		assertNotNull(first.getCompoundDrawables()[2]);

		tapRow(sickList, "冠心病");
		SicknessDetailActivity detail = next(sicknesses);
		shown = AppTestSupport.texts(detail);
		// The detail lists the departments joined by 、. The next screen lists those same two
		// departments.
		assertTrue(shown, shown.contains("冠心病") && shown.contains("冠状动脉粥样硬化") && shown.contains("内科、中医科")
				&& shown.contains("表现") && shown.contains("提示"));

		// isShown is true only when the button and all its parents are visible.
		assertTrue(detail.findViewById(R.id.startDepment).isShown());
		click(detail.findViewById(R.id.startDepment));
		DepartmentListSymptomActivity departments = next(detail);
		ListView depList = departments.findViewById(R.id.dep_list_view);
		// Each department carries its hospital in brackets. The search field is hidden because the
		// list comes from the sickness, not from a search.
		assertEquals("内科(云川市人民医院)\n中医科(云川市人民医院)\n", rows(depList));
		assertEquals(View.GONE, departments.findViewById(R.id.dep_list_search_edit).getVisibility());

		tapRow(depList, "中医科");
		// getNextStartedActivity takes the intent off the queue, so it is checked by hand and
		// started directly instead of through next.
		Intent doctors = shadowOf(departments).getNextStartedActivity();
		assertEquals(DepartmentRegisterActivity3.class.getName(), doctors.getComponent().getClassName());
		// The header sits under config.header, and the department is a JSON string in "data" that
		// is parsed a second time.
		JSONObject style = new JSONObject(doctors.getStringExtra("json"));
		assertEquals("科室医生", style.getJSONObject("config").getJSONObject("header").getString("title"));
		JSONObject data = new JSONObject(style.getString("data"));
		assertEquals("D06", data.getString("id"));
		assertEquals("中医科", data.getString("name"));
		assertEquals("H001", data.getString("hid"));
		// that department's doctors, as the booking screens list them
		DepartmentRegisterActivity3 experts = Robolectric.buildActivity(DepartmentRegisterActivity3.class, doctors).setup().get();
		// The doctors' screen loads its list after setup, so a doctor's name is awaited.
		AppTestSupport.await(() -> AppTestSupport.texts(experts).contains("周文"));
	}

	@Test
	public void fromTheBodyPartListDropASymptomAndStartAgain() throws Exception {
		// the "重新选择" buttons show with this flag on
		SymptomScreens.setDeleteQuestionFlag(true);
		SymptomCheckerActivity checker = SymptomScreens.start();
		click(checker.findViewById(R.id.symptom_checker_title_list_text));
		// The list view replaces the body map, whose layout is hidden.
		assertEquals(View.GONE, checker.findViewById(R.id.symptom_checker_body_layout).getVisibility());

		// 乏力 asks no question: it goes straight to the selected symptoms
		tapRow(checker.findViewById(R.id.symptom_checker_body_list), "全身");
		SymptomListActivity symptoms = next(checker);
		// 重新选择 appears only because the manifest flag was switched on above.
		assertTrue(AppTestSupport.texts(symptoms).contains("重新选择"));
		tapRow(symptoms.findViewById(R.id.symptom_list_list), "乏力");
		SymptomSelectedActivity selected = next(symptoms);
		assertEquals("乏力\n", rows(selected.findViewById(R.id.symptom_selected_list)));

		// the selected symptoms' right button goes back to the checker to add more
		clickRight(selected);
		// The checker reached this way is a new screen, so the test continues on the one it
		// followed.
		checker = next(selected);
		click(checker.findViewById(R.id.symptom_checker_title_list_text));
		tapRow(checker.findViewById(R.id.symptom_checker_body_list), "头部");
		symptoms = next(checker);
		tapRow(symptoms.findViewById(R.id.symptom_list_list), "头痛");
		SymptomQuestionActivity question = next(symptoms);
		answer(question, "一到七天");
		AppTestSupport.await(() -> AppTestSupport.texts(question).contains("问题2/2"));
		answer(question, "恶心呕吐");
		selected = next(question);
		ListView list = selected.findViewById(R.id.symptom_selected_list);
		// The 恶心呕吐 answer adds that symptom to the selection, after 乏力 and 头痛.
		assertEquals("乏力\n头痛\n恶心呕吐\n", rows(list));

		// The row is built from the adapter and its delete image clicked directly, so the row's
		// position in the list's children does not matter.
		View row = list.getAdapter().getView(row(list, "乏力"), null, list);
		click(row.findViewById(R.id.item_symptom_selected_delete_image));
		// The row is removed only after the delete completes, so the count is awaited.
		AppTestSupport.await(() -> list.getAdapter().getCount() == 2);
		assertEquals("头痛\n恶心呕吐\n", rows(list));

		// the server ranks without 乏力 now: 偏头痛 shares both symptoms
		click(selected.findViewById(R.id.symptom_selected_sickness_button));
		SicknessListActivity sicknesses = next(selected);
		// 偏头痛 ranks first because it matches both remaining symptoms. 乏力 no longer affects the
		// order.
		assertEquals("偏头痛\n上呼吸道感染\n急性胃肠炎\n", rows(sicknesses.findViewById(R.id.sickness_list_list)));

		// "重新选择" clears the selection and returns to the checker
		clickRight(sicknesses);
		checker = next(sicknesses);
		RecordingHandler handler = new RecordingHandler();
		// Sending request 1541 straight from the new checker shows the selection is empty: it
		// fails once and toasts 请先选择症状.
		CloudUtils.sendRequests(checker, true, new JSONObject().put("request_type", 1541), handler);
		AppTestSupport.await(handler::answered);
		assertEquals(1, handler.failures);
		assertEquals("请先选择症状", ShadowToast.getTextOfLatestToast());
	}

	/** Ticks the answer on the question screen and presses its button. */
	static void answer(SymptomQuestionActivity question, String option) {
		// Lets the list lay out its rows and spaces this tap from the last one.
		SymptomScreens.settle();
		ListView list = question.findViewById(R.id.symptom_question_list);
		// getChildAt counts from the first visible row, so it matches the adapter position only
		// while the list is scrolled to the top.
		View row = list.getChildAt(row(list, option));
		click(row.findViewById(R.id.item_symptom_question_select_check));
		click(question.findViewById(R.id.symptom_question_next_button));
	}
}
