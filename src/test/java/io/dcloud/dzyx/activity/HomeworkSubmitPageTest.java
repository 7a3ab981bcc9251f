/*
 * Checks what HomeworkSubmitActivity puts in its result intent when a recording or a photo is
 * dropped before release. Each test opens the submit screen directly with a fixed dnid, drives it
 * through js(...) calls, and reads videoPaths or imagePaths from the result the screen sets on
 * release. The photo test hands over the picker's and the preview's results itself, giving the
 * preview a parcel-copied intent and a calling activity as the system would.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.click;
import static io.dcloud.dzyx.activity.ClassItemSteps.js;
import static io.dcloud.dzyx.activity.ClassItemSteps.result;
import static io.dcloud.dzyx.activity.Steps.app;
import static io.dcloud.dzyx.activity.Steps.next;
import static io.dcloud.dzyx.activity.Steps.open;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lidong.photopicker.PhotoPickerActivity;
import com.lidong.photopicker.PhotoPreviewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import io.dcloud.dzyx.TestBackend;

/** A member's homework answer: recordings and photos on the submit page. */
@RunWith(RobolectricTestRunner.class)
public class HomeworkSubmitPageTest {

	@Before
	public void setUp() {
		// Gets the test backend before any screen is opened.
		TestBackend.get();
	}

	/** The submit screen as the homework details start it. */
	private static HomeworkSubmitActivity submitScreen() {
		return open(HomeworkSubmitActivity.class, new Intent().putExtra("dnid", 1L).putExtra("isPush", false));
	}

	@Test
	public void stoppingWhileTheMicrophoneIsAskedForAddsNoRecording() {
		HomeworkSubmitActivity submit = submitScreen();
		js(submit, "getSpeech");
		// Stopping with "2" right after asking for the microphone must leave the recording list
		// empty.
		js(submit, "stopSpeech", "2");
		js(submit, "release", "我背好了");
		assertEquals(Collections.emptyList(), shadowOf(submit).getResultIntent().getStringArrayListExtra("videoPaths"));
	}

	@Test
	public void aPhotoDeletedInThePreviewIsNotSubmitted() {
		HomeworkSubmitActivity submit = submitScreen();
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		js(submit, "getImg");
		Intent toPicker = next(PhotoPickerActivity.class);
		// Answers the picker's request with two chosen paths.
		shadowOf(submit).receiveResult(toPicker, Activity.RESULT_OK, new Intent()
				.putStringArrayListExtra(PhotoPickerActivity.EXTRA_RESULT, new ArrayList<>(Arrays.asList("/sdcard/a.jpg", "/sdcard/b.jpg"))));
		js(submit, "getPhoto", "0");
		Intent toPreview = next(PhotoPreviewActivity.class);
		ActivityController<PhotoPreviewActivity> controller = Robolectric.buildActivity(PhotoPreviewActivity.class, delivered(toPreview));
		shadowOf(controller.get()).setCallingActivity(submit.getComponentName());
		PhotoPreviewActivity preview = controller.setup().get();
		// Deletes the previewed photo, index 0 (a.jpg), then leaves, so the result must keep only
		// b.jpg.
		click(button(preview.getWindow().getDecorView(), "删除"));
		click(button(preview.getWindow().getDecorView(), "返回"));
		result(preview, submit, toPreview);
		js(submit, "release", "看图");
		// The list holds the remaining photo followed by the "paizhao" entry.
		assertEquals(Arrays.asList("/sdcard/b.jpg", "paizhao"), shadowOf(submit).getResultIntent().getStringArrayListExtra("imagePaths"));
	}

	/** The intent as the system hands it to the started screen: a copy, as through a parcel. */
	private static Intent delivered(Intent sent) {
		// A round trip through a parcel gives the preview its own extras, so its deletions reach
		// the submit screen only through the returned result; the read is rewound to position 0
		// before copying.
		Parcel parcel = Parcel.obtain();
		sent.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	private static Button button(View v, String label) {
		// Depth-first search by exact label; returns the first match, or null when no button in
		// the tree matches.
		if (v instanceof Button && label.equals(((Button) v).getText().toString())) {
			return (Button) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			Button b = button(((ViewGroup) v).getChildAt(i), label);
			if (b != null) {
				return b;
			}
		}
		return null;
	}
}
