/*
 * Tests the class feed screen against the shared test backend. Posts and comments are seeded
 * straight into the backend's Data; for posts, the files are stored the way the server keeps them.
 * The tests then browse, page and comment as a member, and post photos or a video as the owner.
 * For uploads, the DynamicService the screen starts is run by hand, and the test waits for the
 * server to hold the new post. Most tests first open the class home through
 * VoteListActivityTest.home before opening the feed; theFeedOpensBeforeTheClassHasSynced is the
 * case without that step.
 */
package io.dcloud.dzyx.activity;

import static io.dcloud.dzyx.TestBackend.click;
import static io.dcloud.dzyx.TestBackend.waitFor;
import static io.dcloud.dzyx.activity.Steps.app;
import static io.dcloud.dzyx.activity.Steps.next;
import static io.dcloud.dzyx.activity.Steps.open;
import static io.dcloud.dzyx.activity.Steps.tap;
import static io.dcloud.dzyx.activity.Steps.type;
import static io.dcloud.dzyx.activity.VoteListActivityTest.home;
import static io.dcloud.dzyx.activity.VoteListActivityTest.pullUp;
import static io.dcloud.dzyx.activity.VoteListActivityTest.returnTo;
import static io.dcloud.dzyx.activity.VoteListActivityTest.row;
import static io.dcloud.dzyx.activity.VoteListActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import backend.BackendServer;
import backend.Data;
import io.dcloud.dzyx.R;
import io.dcloud.dzyx.TestBackend;
import io.dcloud.dzyx.entity.Notice;
import io.dcloud.dzyx.service.DynamicService;
import io.dcloud.dzyx.util.CommonUtils;
import io.dcloud.dzyx.util.PrefUtils;

/** The class feed — browse with comments, post photos or a video, comment, watch. */
@RunWith(RobolectricTestRunner.class)
public class DynamicActivityTest {
	/**
	 * Each test gets its own instance, so owner and dcid are set by classOf at the start of each
	 * test that needs them.
	 */
	private BackendServer server;
	private long owner;
	private long dcid;

	@Before
	public void setUp() {
		server = TestBackend.get();
	}

	/** A class whose owner (王老师) has this phone. */
	private void classOf(String phone) {
		owner = server.register(phone, CommonUtils.md5("abc123"), "王老师");
		dcid = server.createClass(owner, "三年二班", "王老师");
	}

	private long member(String phone, String name) {
		long duid = server.register(phone, CommonUtils.md5("abc123"), name);
		// The member joins the class with their nickname as their class name and role 0.
		server.join(dcid, duid, name, 0);
		return duid;
	}

	private static void logIn(long duid) {
		PrefUtils.putLong2(app(), "duid", duid);
	}

	/** A post of the owner's made a day ago, with files as the server keeps them. */
	private long post(String content, String img, String video) {
		// Synchronized on the backend's Data, as the other direct edits here are, so the post is
		// complete before anything reads it.
		synchronized (server.data()) {
			Data.Notice n = server.data().notice(server.publish(dcid, owner, 2, "", content));
			// The post's creation time is parsed, moved back by 86,400,000 ms (one day) and
			// written again in Data.TIME format.
			n.ctime = new java.text.SimpleDateFormat(Data.TIME).format(new java.util.Date(Data.parse(n.ctime).getTime() - 86400000L));
			n.img = img;
			n.video = video;
			return n.dnid;
		}
	}

	/**
	 * A druid of 0 makes a plain comment, shown as "name：text". A non-zero druid makes a reply to
	 * that user, shown as "name回复other：text", as the browse test checks.
	 */
	private void comment(long dnid, long duid, long druid, String content) {
		Data d = server.data();
		synchronized (d) {
			Data.Comment c = new Data.Comment();
			c.ddcid = d.next();
			c.dnid = dnid;
			c.dcid = dcid;
			c.dsuid = duid;
			c.druid = druid;
			c.content = content;
			c.ctime = Data.now();
			d.comments.add(c);
		}
	}

	/** The newest item the server holds. */
	private Data.Notice lastPost() {
		synchronized (server.data()) {
			List<Data.Notice> all = server.data().notices;
			// Newest means last appended; an empty notice list would throw here.
			return all.get(all.size() - 1);
		}
	}

	private static byte[] png() {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The 4×3 size matters: when this image is used as a video cover, the video screen must
		// get width 4 and height 3.
		Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		return out.toByteArray();
	}

	/** A file the app can read, as the album or the camera leaves it. */
	private static String file(String name, byte[] bytes) throws Exception {
		// Written under the app's external files dir, so the picker result and the camera path
		// point at files that exist.
		File f = new File(app().getExternalFilesDir(null), name);
		f.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(f)) {
			out.write(bytes);
		}
		return f.getPath();
	}

	private String stored(String name, byte[] bytes) {
		synchronized (server.data()) {
			// The stored name gets the "files/" prefix, which is the form a post's img and video
			// fields hold. Several images are joined with commas.
			return "files/" + server.data().storeFile(name, null, bytes).name;
		}
	}

	/** The class feed as NoticeMenuActivity opens it (or the live feed, with the post's dnid). */
	private DynamicActivity feed(Intent intent, int count) {
		DynamicActivity feed = open(DynamicActivity.class, intent);
		// The feed is ready only once an adapter exists and shows exactly count posts, so 0 also
		// waits for the adapter.
		waitFor(count + " posts", () -> posts(feed).getAdapter() != null && posts(feed).getAdapter().getCount() == count);
		return feed;
	}

	private Intent feedOf(int isadmin) {
		// isadmin follows the class list's values: 0 member, 1 admin, 2 owner.
		return new Intent().putExtra("dcid", dcid).putExtra("isadmin", isadmin);
	}

	private static ListView posts(Activity feed) {
		return (ListView) feed.findViewById(R.id.list_dynamic);
	}

	/** The comments under a post as it shows them. */
	private static List<String> comments(View post) {
		ListView list = (ListView) post.findViewById(R.id.dcList);
		List<String> out = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View c = row(list, i);
			out.add(text(c, R.id.text_comment_name) + text(c, R.id.text_comment_content));
		}
		return out;
	}

	/** The position of the post in the feed. */
	private static int position(ListView posts, long dnid) {
		for (int i = 0; i < posts.getAdapter().getCount(); i++) {
			// Feed items are Notice entities, whose getId is the server's dnid.
			if (((Notice) posts.getAdapter().getItem(i)).getId() == dnid) {
				return i;
			}
		}
		// Returns -1 when the post is not in the list.
		return -1;
	}

	/** Runs the upload service the feed started, as the system would. */
	private static void runStartedService() {
		Intent upload = shadowOf(app()).getNextStartedService();
		// Other services the app started are skipped until the one for DynamicService; if none is
		// pending the loop cannot stop cleanly.
		while (!DynamicService.class.getName().equals(upload.getComponent().getClassName())) {
			upload = shadowOf(app()).getNextStartedService();
		}
		// Only create and one start command (flags 0, startId 1) are delivered; unlike
		// ClassItemSteps.runService, this does not wait for the service to stop itself.
		Robolectric.buildService(DynamicService.class, upload).create().startCommand(0, 1);
	}

	@Test
	public void browseTheFeedWithTheCommentsOfCachedAndOlderPosts() {
		classOf("13710000101");
		long mum = member("13710000102", "小红的妈妈");
		long[] posts = new long[13];
		for (int i = 1; i <= 12; i++) {
			// Every post is backdated a day, and the last one published is the newest, so 动态12
			// heads the feed.
			posts[i] = post("动态" + i, "", "");
		}
		comment(posts[3], mum, 0, "真好看");
		comment(posts[3], owner, mum, "谢谢");
		comment(posts[1], mum, 0, "第一条");
		logIn(member("13710000103", "小明的爸爸"));
		home(dcid, 0);
		// The first page holds 10 posts, 动态12 down to 动态3. Row 9 is therefore 动态3, which carries
		// both seeded comments.
		DynamicActivity feed = feed(feedOf(0), 10);
		ListView list = posts(feed);
		assertEquals("动态12", text(row(list, 0), R.id.text_promulgator_content));
		assertEquals("王老师", text(row(list, 0), R.id.text_promulgator_name));
		waitFor("the comments of a cached post", () -> comments(row(list, 9)).size() == 2);
		assertEquals(Arrays.asList("小红的妈妈：真好看", "王老师回复小红的妈妈：谢谢"), comments(row(list, 9)));

		pullUp(feed, list);
		// Pulling up loads the two older posts, so the list reaches 12 and row 11 is 动态1, with its
		// single comment.
		waitFor("12 posts", () -> list.getAdapter().getCount() == 12);
		assertEquals("动态1", text(row(list, 11), R.id.text_promulgator_content));
		assertEquals(Arrays.asList("小红的妈妈：第一条"), comments(row(list, 11)));
	}

	@Test
	public void openedFromAPostInTheLiveFeedTheFeedScrollsToIt() {
		classOf("13710000104");
		long[] posts = new long[11];
		for (int i = 1; i <= 10; i++) {
			posts[i] = post("动态" + i, "", "");
		}
		logIn(member("13710000105", "小明的爸爸"));
		ListView live = home(dcid, 0);
		int inLive = -1;
		for (int i = 0; i < live.getAdapter().getCount(); i++) {
			if (((Notice) live.getAdapter().getItem(i)).getId() == posts[4]) {
				inLive = i;
			}
		}
		// The row for 动态4 is found by dnid in the live feed and tapped, so the feed is started
		// with that post's dnid.
		live.performItemClick(null, inLive, 0);
		Intent toFeed = next(DynamicActivity.class);
		synchronized (server.data()) {
			// the cached feed, laid out before the server answers
			ListView list = posts(open(DynamicActivity.class, toFeed));
			// The main looper is drained while the backend data is still locked, so the scroll
			// position is checked on the layout before any server reply.
			shadowOf(Looper.getMainLooper()).idle();
			// The first visible row must be the tapped post's position in the feed.
			assertEquals(position(list, posts[4]), list.getFirstVisiblePosition());
		}
	}

	@Test
	public void postPhotosFromTheAlbumAndAVideoFromTheCamera() throws Exception {
		classOf("13710000106");
		comment(post("春游照片", "", ""), owner, 0, "大家看看");
		logIn(owner);
		home(dcid, 2);
		DynamicActivity feed = feed(feedOf(2), 1);
		// The seeded comment must have loaded before posting, so later checks can tell the old
		// post from the new one.
		waitFor("the older post's comment", () -> comments(row(posts(feed), 0)).size() == 1);
		Toolbar toolbar = (Toolbar) feed.findViewById(R.id.toolbar);
		assertTrue(toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0));
		click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_album));
		Intent toAlbum = shadowOf(app()).getNextStartedActivity();
		ArrayList<String> photos = new ArrayList<>(Arrays.asList(file("a.png", png()), file("b.png", png())));
		// The album's reply is faked: RESULT_OK with two local PNG paths under select_result, and
		// the feed then opens the compose screen.
		shadowOf(feed).receiveResult(toAlbum, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", photos));
		Intent toCompose = next(SelectPictureActivity.class);
		SelectPictureActivity compose = open(SelectPictureActivity.class, toCompose);
		type(compose, R.id.et_context, "运动会");
		((Toolbar) compose.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0);
		returnTo(feed, compose, toCompose);
		// The post is sent only when the upload service runs; the test waits on the server's
		// newest post for the typed text.
		runStartedService();
		waitFor("the post sent", () -> "运动会".equals(lastPost().content));
		// Two photos make two comma-separated entries in the server's img field.
		assertEquals(2, lastPost().img.split(",").length);
		ListView list = posts(feed);
		waitFor("the post in the feed", () -> ((Notice) list.getAdapter().getItem(0)).getId() == lastPost().dnid);
		View post = row(list, 0);
		assertEquals("运动会", text(post, R.id.text_promulgator_content));
		assertEquals(2, ((ViewGroup) post.findViewById(R.id.nineGrid)).getChildCount());
		// The new post at row 0 has no comments, while the older post moves to row 1 with its
		// comment unchanged.
		assertEquals(Arrays.asList(Arrays.asList(), Arrays.asList("王老师：大家看看")), Arrays.asList(comments(post), comments(row(list, 1))));

		// Storage, camera and audio permissions are granted before shooting, so the camera screen
		// can open.
		shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
		toolbar.getMenu().performIdentifierAction(R.id.action_edit, 0);
		click(shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.pop_shoot));
		Intent toCamera = next(MyCameraActivity.class);
		MyCameraActivity camera = open(MyCameraActivity.class, toCamera);
		// A small file with fixed bytes is placed where the camera would leave its clip, and its
		// path is typed into the camera screen.
		String clip = file("clip.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
		type(camera, R.id.edit_path, clip);
		tap(camera, R.id.button_choose);
		returnTo(feed, camera, toCamera);
		toCompose = next(SelectPictureActivity.class);
		// The chosen clip's path must reach the compose screen as videoPath.
		assertEquals(clip, toCompose.getStringExtra("videoPath"));
		compose = open(SelectPictureActivity.class, toCompose);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, ((ViewGroup) compose.findViewById(R.id.gridView)).getChildAt(0).findViewById(R.id.rel_video).getVisibility());
		// A frame is registered for the clip so a cover bitmap can be read from it when the video
		// is posted.
		ShadowMediaMetadataRetriever.addFrame(clip, 1, Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888));
		((Toolbar) compose.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_edit, 0);
		returnTo(feed, compose, toCompose);
		runStartedService();
		waitFor("the video sent", () -> !lastPost().video.isEmpty());
		// A video post carries one img entry, the cover, beside its video file.
		assertEquals(1, lastPost().img.split(",").length);
		waitFor("the video in the feed", () -> ((Notice) list.getAdapter().getItem(0)).getId() == lastPost().dnid);
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.rel_video).getVisibility());
	}

	@Test
	public void commentOnAPostAndReplyToAComment() {
		classOf("13710000107");
		long dnid = post("春游照片", "", "");
		comment(dnid, owner, 0, "大家看看");
		long me = member("13710000108", "小明的爸爸");
		logIn(me);
		home(dcid, 0);
		DynamicActivity feed = feed(feedOf(0), 1);
		waitFor("the comment", () -> comments(row(posts(feed), 0)).size() == 1);
		View post = row(posts(feed), 0);
		click(post.findViewById(R.id.text_comment));
		assertEquals(View.VISIBLE, feed.findViewById(R.id.comment_view).getVisibility());
		type(feed, R.id.edit, "拍得真好");
		tap(feed, R.id.submit);
		waitFor("my comment", () -> comments(post).size() == 2);
		assertEquals("小明的爸爸：拍得真好", comments(post).get(1));

		ListView list = (ListView) post.findViewById(R.id.dcList);
		list.performItemClick(row(list, 0), 0, 0);
		assertEquals("回复王老师", ((TextView) feed.findViewById(R.id.edit)).getHint().toString());
		type(feed, R.id.edit, "谢谢老师");
		tap(feed, R.id.submit);
		waitFor("my reply", () -> comments(post).size() == 3);
		assertEquals("小明的爸爸回复王老师：谢谢老师", comments(post).get(2));
		synchronized (server.data()) {
			Data.Comment reply = server.data().comments.get(server.data().comments.size() - 1);
			assertEquals(dnid + " " + me + " " + owner + " 谢谢老师", reply.dnid + " " + reply.dsuid + " " + reply.druid + " " + reply.content);
		}
	}

	@Test
	public void watchAVideoAndViewThePhotosOfAPost() {
		classOf("13710000109");
		long photos = post("照片", stored("p1.png", png()) + "," + stored("p2.png", png()), "");
		post("视频", stored("cover.png", png()), stored("v.mp4", new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}));
		logIn(member("13710000110", "小明的爸爸"));
		home(dcid, 0);
		DynamicActivity feed = feed(feedOf(0), 2);
		// Row 0 is the video post, because it was published after the photo post.
		click(row(posts(feed), 0).findViewById(R.id.rel_video));
		Intent toVideo = next(VideoActivity.class);
		assertTrue(toVideo.getStringExtra("videoPath").endsWith(".mp4"));
		// The width and height extras come from the 4×3 cover image.
		assertEquals(4 + "x" + 3, toVideo.getIntExtra("width", 0) + "x" + toVideo.getIntExtra("height", 0));
		VideoActivity video = open(VideoActivity.class, toVideo);
		assertEquals(View.VISIBLE, video.findViewById(R.id.img_cover).getVisibility());
		// Tapping the cover must start playback of the same videoPath in the screen's VideoView.
		tap(video, R.id.img_cover);
		ShadowVideoView player = shadowOf((android.widget.VideoView) video.findViewById(R.id.video_view));
		assertEquals(toVideo.getStringExtra("videoPath"), player.getVideoURIString());
		assertEquals(ShadowVideoView.START, player.getCurrentVideoState());

		View post = row(posts(feed), 1);
		// Tapping the second thumbnail opens the preview at index 1.
		click(((ViewGroup) post.findViewById(R.id.nineGrid)).getChildAt(1));
		Intent preview = next(com.lidong.photopicker.PhotoPreviewActivity.class);
		assertEquals(1, preview.getIntExtra("extra_current_item", -1));
		synchronized (server.data()) {
			// The preview's photo list, joined with commas, must equal the server's URLs for the
			// post's img field.
			assertEquals(server.urls(server.data().notice(photos).img), String.join(",", preview.getStringArrayListExtra("extra_photos")));
		}
	}

	@Test
	public void theFeedOpensBeforeTheClassHasSynced() {
		classOf("13710000113");
		logIn(member("13710000114", "小明的爸爸"));
		// The class home is not opened first, yet the feed must still get an adapter showing zero
		// posts.
		feed(feedOf(0), 0);
	}

	@Test
	public void submitWithNothingTypedSendsNoComment() {
		classOf("13710000115");
		long dnid = post("春游照片", "", "");
		logIn(member("13710000116", "小明的爸爸"));
		home(dcid, 0);
		DynamicActivity feed = feed(feedOf(0), 1);
		View post = row(posts(feed), 0);
		click(post.findViewById(R.id.text_comment));
		// Submitting with nothing typed must leave the comment box open; the server check below
		// shows that only the later 好 was stored.
		tap(feed, R.id.submit);
		assertEquals(View.VISIBLE, feed.findViewById(R.id.comment_view).getVisibility());
		type(feed, R.id.edit, "好");
		tap(feed, R.id.submit);
		waitFor("my comment", () -> comments(post).size() == 1);
		synchronized (server.data()) {
			// Only comments on this post are collected, so comments on other posts cannot affect
			// the check.
			assertEquals(Arrays.asList("好"), server.data().comments.stream().filter(c -> c.dnid == dnid).map(c -> c.content).collect(java.util.stream.Collectors.toList()));
		}
	}

	@Test
	public void onlyAdminsMayPost() {
		classOf("13710000111");
		logIn(member("13710000112", "小明的爸爸"));
		home(dcid, 0);
		// A member's feed has no post action in the toolbar menu at all.
		assertNull(((Toolbar) feed(feedOf(0), 0).findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_edit));
		logIn(owner);
		// The owner, opened with isadmin 1, gets a visible post action.
		assertTrue(((Toolbar) feed(feedOf(1), 0).findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_edit).isVisible());
	}
}
