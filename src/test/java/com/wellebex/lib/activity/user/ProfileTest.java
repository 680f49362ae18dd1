/*
 * These tests sign in a new account on the stub server and open the profile screen the way the
 * personal centre does, with the server's profile reply as its data. Edits go through child
 * screens started for a result; Screens.forResult runs the child, waits for it to finish and hands
 * its result back to the profile screen. The checks cover what the screen shows, the user record
 * in the server's store and what UserManager keeps. The avatar test registers an activity that
 * takes the crop intent and writes the picked and cropped pictures itself, then decodes the
 * uploaded bytes to compare size and colour.
 */
package com.wellebex.lib.activity.user;

import static com.wellebex.lib.activity.user.Screens.tap;
import static com.wellebex.lib.activity.user.Screens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import com.google.gson.JsonObject;
import com.wellebex.lib.R;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.testsupport.AppTestSupport;
import com.wellebex.testsupport.RecordingHandler;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.Base64;

import javax.imageio.ImageIO;

import stubserver.StubServer;

/** Viewing and editing the profile: nickname, sex, phone and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private StubServer server;
	private Activity home;
	/**
	 * The signed-in user's record from the server's store; it is set by signIn and is null before
	 * that.
	 */
	private JsonObject user;

	@Before
	public void setUp() {
		server = AppTestSupport.freshApp();
		home = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private void signIn(String phone) {
		// newAccount sets sex 1 and a nickname of "用户" plus the phone's last four digits, for
		// example 用户0101 for 13911110101.
		Screens.newAccount(server, phone, "pw");
		Screens.signInAs(home, phone, "pw");
		user = server.findUserByUsername(phone);
	}

	/** The profile screen as the personal centre opens it, with the profile (516) as its data. */
	private UserPersonalActivity openProfile() throws Exception {
		RecordingHandler profile = new RecordingHandler();
		// Request 516 is sent on the home activity and the reply is waited for; its JSON becomes
		// the screen's "data" extra.
		CloudUtils.sendRequests(home, false, new JSONObject().put("request_type", 516), profile);
		AppTestSupport.await(profile::answered);
		return Screens.start(UserPersonalActivity.class, 1, "个人信息", null, profile.json.toString());
	}

	/**
	 * Fails with a ClassCastException if the view with that id is not a TextView.
	 */
	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Test
	public void editNicknameSexAndPhone() throws Exception {
		signIn("13911110101");
		UserPersonalActivity profile = openProfile();
		// Sex 1, set by newAccount, shows as 男.
		assertEquals("男", text(profile, R.id.user_personal_sex_text));

		tap(profile.findViewById(R.id.user_personal_nickname_layout));
		// The nickname row starts ModifyActivity for a result; its field opens with the current
		// nickname.
		Screens.<ModifyActivity>forResult(profile, modify -> {
			assertEquals("用户0101", text(modify, R.id.modify_content_edit));
			type(modify, R.id.modify_content_edit, "老王");
			// The header's right button saves the new nickname.
			tap(modify.findViewById(R.id.header_right_button));
		});
		// Waits because the profile screen updates only after the server answers.
		AppTestSupport.await(() -> text(profile, R.id.user_personal_nickname_text).equals("老王"));
		assertEquals("老王", user.get("nickname").getAsString());

		tap(profile.findViewById(R.id.user_personal_sex_layout));
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sex_woman_button).performClick();
		AppTestSupport.await(() -> text(profile, R.id.user_personal_sex_text).equals("女"));
		// Choosing 女 stores sex 0 on the server, against the 1 newAccount set.
		assertEquals(0, user.get("sex").getAsInt());
		ImageView avatar = profile.findViewById(R.id.user_personal_image_view);
		// The avatar's background changes to the woman picture when no avatar image is set.
		assertEquals(R.drawable.user_woman, shadowOf(avatar.getBackground()).getCreatedFromResId());

		tap(profile.findViewById(R.id.user_personal_phone_layout));
		Screens.<ModifyPhoneActivity>forResult(profile, modify -> {
			type(modify, R.id.modify_phone_phone_edit, "13911110199");
			tap(modify.findViewById(R.id.modify_phone_getcode_button));
			AppTestSupport.await(() -> server.smsCode("13911110199") != null);
			// This time the real code is read from the server, so the change is accepted.
			type(modify, R.id.modify_phone_code, server.smsCode("13911110199"));
			tap(modify.findViewById(R.id.modify_phone_commit_button));
		});
		// The new phone shows on the screen, is kept by the server and is kept by UserManager on
		// the device.
		assertEquals("13911110199", text(profile, R.id.user_personal_phone_text));
		assertEquals("13911110199", user.get("phone").getAsString());
		assertEquals("13911110199", UserManager.getPhone(home));
	}

	@Test
	public void uploadAnAvatarAndSeeItBack() throws Exception {
		signIn("13911110102");
		// External storage is marked as mounted before the avatar flow starts.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ComponentName cropper = new ComponentName("com.example.gallery", "com.example.gallery.Crop");
		shadowOf(home.getPackageManager()).addActivityIfNotPresent(cropper);
		shadowOf(home.getPackageManager()).addIntentFilterForActivity(cropper, new IntentFilter("com.android.camera.action.CROP", "image/*"));
		UserPersonalActivity profile = openProfile();

		tap(profile.findViewById(R.id.my_avatar));
		// The first item of the avatar dialog picks an image with ACTION_GET_CONTENT.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent pick = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// A 400×300 picture in one colour stands for the picked file.
		File picked = picture(new File(home.getCacheDir(), "picked.png"), 400, 300, 0xFF2E7D32);
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

		// After the pick the screen starts the crop, naming in EXTRA_OUTPUT where the cropped file
		// goes.
		Intent crop = shadowOf(profile).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		Uri output = crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// The test writes the 180×180 cropped picture where the cropper would have written it.
		picture(new File(output.getPath()), 180, 180, 0xFF2E7D32);
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent());
		// Waits until the server's avatars store holds an entry under the user's id.
		AppTestSupport.await(() -> server.store().byId("avatars", user.get("id").getAsString()) != null);

		// The stored avatar is Base64 text, decoded here to the image bytes.
		byte[] uploaded = Base64.getDecoder().decode(server.store().byId("avatars", user.get("id").getAsString()).get("data").getAsString());
		BufferedImage image = ImageIO.read(new ByteArrayInputStream(uploaded));
		// A width of 180, not 400, shows that the cropped file was uploaded and not the picked
		// one.
		assertEquals(180, image.getWidth());
		assertEquals(0xFF2E7D32, image.getRGB(90, 90));

		// A newly opened profile screen shows the avatar again; the wait allows for it to be
		// loaded after the screen opens.
		UserPersonalActivity again = openProfile();
		ImageView avatar = again.findViewById(R.id.user_personal_image_view);
		AppTestSupport.await(() -> avatar.getDrawable() instanceof BitmapDrawable);
		Bitmap shown = ((BitmapDrawable) avatar.getDrawable()).getBitmap();
		assertEquals(180, shown.getWidth());
		assertEquals(0xFF2E7D32, shown.getPixel(90, 90));
	}

	/**
	 * Fills every pixel with one colour and writes a PNG, making the parent folders first; the
	 * assertion fails if no PNG writer is found.
	 */
	private static File picture(File file, int width, int height, int argb) throws Exception {
		file.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				image.setRGB(x, y, argb);
			}
		}
		assertTrue(ImageIO.write(image, "png", file));
		return file;
	}
}
