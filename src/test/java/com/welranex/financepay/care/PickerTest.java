/*
 * Exercises the media pickers under Robolectric. Photos are chosen against a limit of three and
 * the choice is edited in a preview; gallery items are previewed where only one video may be
 * ticked. The tests also cover the tiles that hold chosen media, and the viewer and player for a
 * report's media. Device media come from HostMedia, installed in each test. Screens are chained by
 * clicks: Care.open takes the screen a click started, and after a screen finishes, Care.deliver is
 * called so its result reaches the screen that started it. Each round trip is driven by hand in
 * that order.
 */
package com.welranex.financepay.care;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.FeedbackActivity;
import com.welranex.financepay.activity.GalleryActivity;
import com.welranex.financepay.activity.PhotoActivity;
import com.welranex.financepay.activity.PlayActivity;
import com.welranex.financepay.activity.PreviewActivity;
import com.welranex.financepay.activity.PreviewUploadActivity;
import com.welranex.financepay.activity.UploadVideoImageActivity;
import com.welranex.financepay.adapter.FeedbackImageAdapter;
import com.welranex.financepay.adapter.NewBinderPlanTwoAdapter;
import com.welranex.financepay.adapter.UploadVideoImageAdapter;
import com.welranex.financepay.entity.ChooseUploadParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The photo pickers and their previews, the preview of a report's media and the video player. */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /**
     * Clicks the checkbox on one grid row, which adds that item to the choice or removes it.
     */
    private static void tick(Activity picker, int position) {
        RecyclerView grid = picker.findViewById(R.id.rv_gallery);
        Care.row(picker, grid, position).findViewById(R.id.cb_item).performClick();
    }

    /**
     * Builds one media entry. In these tests type 1 is a video, 2 an image, and 0 the add tile
     * with no path.
     */
    private static ChooseUploadParam param(int type, String path) {
        ChooseUploadParam param = new ChooseUploadParam();
        param.setType(type);
        param.setPath(path);
        return param;
    }

    /**
     * Four photos against a limit of three, then the choice is edited and sent from the preview.
     */
    @Test
    public void photoPickerKeepsToTheLimitAndItsPreviewEditsTheChoice() {
        Care.login();
        HostMedia media = HostMedia.install();
        for (int i = 0; i < 4; i++) {
            // Red channel 0, 60, 120 and 180 makes each of the four images differ.
            media.addImage("p" + i + ".jpg", Color.rgb(60 * i, 0, 0));
        }
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        RecyclerView tiles = feedback.findViewById(R.id.rv_feedback);
        // Tile 0 is the add tile. It opens a dialog whose gallery option starts the photo picker.
        Care.row(feedback, tiles, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_gallery).performClick();
        PhotoActivity photos = Care.open(feedback, PhotoActivity.class);
        AppHost.idleUntil("scan", () -> ((RecyclerView) photos.findViewById(R.id.rv_gallery)).getAdapter() != null);
        assertEquals("选取图片", Care.text(photos, R.id.toolbar_titles));
        // The fourth tick goes past the limit. It is refused with a toast, and both counters stay
        // at three.
        for (int i = 0; i < 4; i++) {
            tick(photos, i);
        }
        assertEquals("最多只允许上传3张图片", ShadowToast.getTextOfLatestToast());
        assertEquals("添加(3/3)", Care.text(photos, R.id.btn_send_gird));
        assertEquals("预览(3)", Care.text(photos, R.id.tv_preview));

        // the preview pages through the choice; unticking one and going back keeps two
        photos.findViewById(R.id.tv_preview).performClick();
        PreviewUploadActivity preview = Care.open(photos, PreviewUploadActivity.class);
        // The title reads position over chosen count, so page index 1 reads 2/3.
        assertEquals("1/3", Care.text(preview, R.id.toolbar_titless));
        preview.<ViewPager>findViewById(R.id.vp_gallery).setCurrentItem(1);
        assertEquals("2/3", Care.text(preview, R.id.toolbar_titless));
        // Unticking the current page drops it from the choice, so the send label falls to 2/3.
        preview.findViewById(R.id.cb).performClick();
        assertEquals("添加(2/3)", Care.text(preview, R.id.btn_preview_send));
        // Going up finishes the preview. Its result must be delivered before the picker shows the
        // edited count.
        Care.navigateUp(preview, R.id.tb);
        Care.deliver(photos, preview);
        assertEquals("添加(2/3)", Care.text(photos, R.id.btn_send_gird));

        // sent from the preview, the choice goes through the picker to the feedback screen
        photos.findViewById(R.id.tv_preview).performClick();
        PreviewUploadActivity again = Care.open(photos, PreviewUploadActivity.class);
        // Sending from the preview finishes the preview and then the picker, and the picker passes
        // the two images on to the feedback screen.
        again.findViewById(R.id.btn_preview_send).performClick();
        Care.deliver(photos, again);
        assertTrue(photos.isFinishing());
        Care.deliver(feedback, photos);
        assertEquals(2, ((FeedbackImageAdapter) tiles.getAdapter()).getImgCount());
    }

    /**
     * One image and two videos. The preview lets at most one video be ticked, and the gallery
     * returns that one.
     */
    @Test
    public void galleryPreviewAllowsOneVideoAndReturnsTheChoice() throws Exception {
        Care.login();
        HostMedia media = HostMedia.install();
        media.addImage("a.jpg", Color.GRAY);
        media.addVideo("v1.mp4", "first".getBytes(StandardCharsets.UTF_8));
        media.addVideo("v2.mp4", "second".getBytes(StandardCharsets.UTF_8));
        Intent start = new Intent(AppHost.app(), GalleryActivity.class).putExtra("maxLeftCount", 9);
        GalleryActivity gallery = Robolectric.buildActivity(GalleryActivity.class, start).setup().get();
        RecyclerView grid = gallery.findViewById(R.id.rv_gallery);
        // Waits until the scan has listed all three media.
        AppHost.idleUntil("scan", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);

        // tapping a picture previews everything from there
        Care.row(gallery, grid, 1).performClick();
        PreviewUploadActivity preview = Care.open(gallery, PreviewUploadActivity.class);
        assertEquals("2/3", Care.text(preview, R.id.toolbar_titless));
        // The item at index 1 is the first video, and ticking it uses the one video allowed.
        preview.findViewById(R.id.cb).performClick();
        ViewPager pager = preview.findViewById(R.id.vp_gallery);
        pager.setCurrentItem(2);
        pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.iv_playTag).performClick();
        Intent play = AppHost.nextStarted();
        assertEquals("content|video/*", play.getData().getScheme() + "|" + play.getType());
        // Ticking the second video is refused with a toast, and its checkbox is left unticked.
        preview.findViewById(R.id.cb).performClick();
        assertEquals("只允许上传一个视频！", ShadowToast.getTextOfLatestToast());
        assertFalse(((android.widget.CheckBox) preview.findViewById(R.id.cb)).isChecked());
        Care.navigateUp(preview, R.id.tb);
        Care.deliver(gallery, preview);
        // Back in the gallery, the single choice counts against the maximum of 9 passed as
        // maxLeftCount.
        assertEquals("发送(1/9)", Care.text(gallery, R.id.btn_send_gird));
        gallery.findViewById(R.id.btn_send_gird).performClick();
        ArrayList<ChooseUploadParam> chosen = shadowOf(gallery).getResultIntent().getParcelableArrayListExtra("data");
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        // The returned entry is the first video, type 1. Its path is compared by file name only,
        // because the directory comes from HostMedia.
        assertEquals("1|v1.mp4", chosen.get(0).getType() + "|" + chosen.get(0).getPath().replaceAll(".*/", ""));
    }

    /**
     * Ten images are offered to the upload tiles, and a tap on the plan-two adapter's add tile is
     * reported as TYPE_ADD.
     */
    @Test
    public void uploadTilesKeepTheNinthMediaAndThePlanTwoTilesBuildEachKind() {
        Care.login();
        UploadVideoImageActivity upload = Robolectric.buildActivity(UploadVideoImageActivity.class).setup().get();
        RecyclerView tiles = upload.findViewById(R.id.rv_upload);
        UploadVideoImageAdapter adapter = (UploadVideoImageAdapter) tiles.getAdapter();
        ArrayList<ChooseUploadParam> images = new ArrayList<>();
        for (int i = 1; i <= 10; i++) {
            images.add(param(2, "/DCIM/" + i + ".jpg"));
        }
        adapter.addItems(images);
        // Index 8 holds the ninth image given.
        assertEquals("/DCIM/9.jpg", adapter.getParams().get(8).getPath());

        NewBinderPlanTwoAdapter planTwo = new NewBinderPlanTwoAdapter(upload, new ArrayList<>(Arrays.asList(
                param(2, "/DCIM/1.jpg"), param(1, "/DCIM/v.mp4"), param(0, null))));
        int[] tapped = {-1};
        planTwo.setOnItemClickListener((position, type, param) -> tapped[0] = type);
        tiles.setAdapter(planTwo);
        // Row 2 is the entry with type 0 and no path, and the click listener receives the add type
        // for it.
        Care.row(upload, tiles, 2).performClick();
        assertEquals(NewBinderPlanTwoAdapter.TYPE_ADD, tapped[0]);
    }

    /**
     * The report viewer opened on a video page, then the player screen for that video.
     */
    @Test
    public void reportMediaPreviewPlaysTheVideoAndThePlayerResizes() throws Exception {
        Care.login();
        ArrayList<ChooseUploadParam> media = new ArrayList<>();
        media.add(param(1, "http://m.service.example/zpay/care_file/f1.mp4"));
        media.add(param(2, "http://m.service.example/zpay/care_file/f2.jpg"));
        Intent intent = new Intent(AppHost.app(), PreviewActivity.class);
        intent.putParcelableArrayListExtra("data", media);
        intent.putExtra("initPosition", 0);
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, Care.parcelled(intent)).setup().get();
        Care.layout(preview);
        ViewPager pager = preview.findViewById(R.id.vp_preview);
        View page = pager.getChildAt(0);
        page.findViewById(R.id.iv_playTag).performClick();
        Intent view = AppHost.nextStarted();
        assertEquals(Intent.ACTION_VIEW + " " + media.get(0).getPath() + " video/*",
                view.getAction() + " " + view.getDataString() + " " + view.getType());
        // Tapping the picture hides the toolbar.
        page.findViewById(R.id.pv).performClick();
        assertFalse(Care.shown(preview, R.id.tb));
        // Page index 1 of two media sets the toolbar title to 2/2.
        pager.setCurrentItem(1);
        assertEquals("2/2", ((androidx.appcompat.widget.Toolbar) preview.findViewById(R.id.tb)).getTitle().toString());

        PlayActivity play = Robolectric.buildActivity(PlayActivity.class,
                new Intent(AppHost.app(), PlayActivity.class).putExtra("path", media.get(0).getPath())).setup().get();
        VideoView video = play.findViewById(R.id.vv);
        assertEquals(media.get(0).getPath(), shadowOf(video).getVideoPath());
        // the host's player has the stream ready
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media.get(0).getPath()), new ShadowMediaPlayer.MediaInfo(5000, 0));
        MediaPlayer player = new MediaPlayer();
        player.setDataSource(media.get(0).getPath());
        player.prepare();
        // Calls the screen's own prepared listener with this player. The listener starts playback,
        // which the next assertion checks.
        shadowOf(video).getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying());
        int height = video.getLayoutParams().height;
        // The size button toggles the video's height: one click changes it, and a second click
        // restores it.
        play.findViewById(R.id.btn_maxSize).performClick();
        assertTrue(video.getLayoutParams().height != height);
        play.findViewById(R.id.btn_maxSize).performClick();
        assertEquals(height, video.getLayoutParams().height);
    }
}
