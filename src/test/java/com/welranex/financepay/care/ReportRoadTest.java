/*
 * Tests the road report screens under Robolectric. Covered are the report list opened at a set GPS
 * position, and a voice report that is recorded, confirmed, uploaded and played back. An
 * image-and-video report is built through the gallery, uploaded and previewed, and an empty report
 * and a session replaced elsewhere are both refused. openReports logs in and sets the location
 * before building the list activity, whose report screens then carry that position. Uploaded files
 * are fetched back from the paths stored in CareApi reports and compared byte for byte.
 */
package com.welranex.financepay.care;

import android.content.Context;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lorravo.RecoderActivity;
import com.welranex.financepay.R;
import com.welranex.financepay.activity.GalleryActivity;
import com.welranex.financepay.activity.PreviewActivity;
import com.welranex.financepay.activity.ReportRoadActivity;
import com.welranex.financepay.activity.UploadVideoImageActivity;
import com.welranex.financepay.entity.ChooseUploadParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;

import backend.CareApi;
import testing.AppHost;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Road reports: the list with play; a voice report recorded and uploaded; an image and video report. */
@RunWith(RobolectricTestRunner.class)
public class ReportRoadTest {

    /** Logged in, the device at a known position, the report list open. */
    private static ReportRoadActivity openReports() {
        Care.login();
        // GPS is enabled with a last known fix at 43.88, 125.35. The recorder later receives this
        // as the text 43.88,125.35.
        LocationManager lm = (LocationManager) AppHost.app().getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(43.88);
        here.setLongitude(125.35);
        here.setTime(System.currentTimeMillis());
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        ReportRoadActivity reports = Robolectric.buildActivity(ReportRoadActivity.class).setup().get();
        // A toast marks the empty list, which shows that the first load is done.
        AppHost.idleUntil("empty list", () -> "还没有路况信息！".equals(ShadowToast.getTextOfLatestToast()));
        return reports;
    }

    /**
     * The add button opens a popup window, and item is the id of the option clicked in it.
     */
    private static void popup(ReportRoadActivity reports, int item) {
        reports.findViewById(R.id.btn_add).performClick();
        PopupWindow popup = shadowOf(AppHost.app()).getLatestPopupWindow();
        popup.getContentView().findViewById(item).performClick();
    }

    /**
     * Reads a whole URL into memory. The loop stops when read returns -1 at the end of the stream.
     */
    private static byte[] fetch(String url) throws IOException {
        InputStream in = new URL(url).openStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    /**
     * Voice report: record, stop, confirm the upload, then play it from the list until it ends.
     */
    @Test
    public void voiceReportIsRecordedUploadedAndPlayed() throws IOException {
        ReportRoadActivity reports = openReports();
        AppHost.requested("POST https://m.app.example/zpay/mobile/free/listSendRecordsBySendUser.htm");
        popup(reports, R.id.btn_speech);
        RecoderActivity recorder = Care.open(reports, RecoderActivity.class);
        // The recorder gets the address text and the position as lat,lng in its extras.
        assertEquals("未知位置", recorder.getIntent().getStringExtra("address"));
        assertEquals("43.88,125.35", recorder.getIntent().getStringExtra("addressPoint"));

        // The first click starts recording and relabels the button to stop.
        recorder.findViewById(R.id.button_recoder).performClick();
        assertEquals("点击结束", Care.text(recorder, R.id.button_recoder));
        // the microphone fills the file the recorder was given
        MediaRecorder mic = ReflectionHelpers.getField(recorder, "mMediaRecorder");
        // These bytes, written to the recorder's output path, become the recorded file and are
        // compared with the upload later.
        byte[] voice = "#!AMR\n voice of the road".getBytes(StandardCharsets.UTF_8);
        FileOutputStream out = new FileOutputStream(shadowOf(mic).getOutputPath());
        out.write(voice);
        out.close();
        // One second of recording. The second click then stops it and asks whether to upload.
        AppHost.idle(1000);
        recorder.findViewById(R.id.button_recoder).performClick();
        assertEquals("是否上传", Care.confirm());
        AppHost.idleUntil("uploaded", recorder::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        CareApi.Report report = CareApi.care().reports.get(0);
        // Type 3 marks the voice report, and the sender is the logged-in mobile number.
        assertEquals("3|未知位置|" + Care.MOBILE, report.type + "|" + report.address + "|" + report.sendUser);
        assertArrayEquals(voice, fetch(report.soundPath));

        // Delivering the recorder's result makes the list reload with the new report.
        Care.deliver(reports, recorder);
        RecyclerView list = reports.findViewById(R.id.rv_report_road);
        AppHost.idleUntil("report listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        TextView play = Care.row(reports, list, 0).findViewById(R.id.temp);
        assertEquals("点击播放", play.getText().toString());
        // MediaInfo(3000, 100) gives a 3000 ms clip with 100 ms of preparation.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(reports, Uri.parse(report.soundPath)),
                new ShadowMediaPlayer.MediaInfo(3000, 100));
        play.performClick();
        // While playing, the row shows progress over the 3000 ms length.
        AppHost.idleUntil("playing", () -> Care.texts(Care.row(reports, list, 0)).contains("0/3000")
                || Care.texts(Care.row(reports, list, 0)).stream().anyMatch(t -> t.endsWith("/3000")));
        // 4000 ms covers the 100 ms preparation and the 3000 ms clip, after which the label
        // returns to play.
        AppHost.idle(4000);
        assertTrue(Care.texts(Care.row(reports, list, 0)).contains("点击播放"));
    }

    /**
     * Image and video report: text plus one photo and one video from the gallery, uploaded, then
     * previewed from the list.
     */
    @Test
    public void imageAndVideoReportIsUploadedAndPreviewed() throws IOException {
        ReportRoadActivity reports = openReports();
        HostMedia media = HostMedia.install();
        File photo = media.addImage("road.jpg", Color.GRAY);
        media.addVideo("jam.mp4", "video of the jam".getBytes(StandardCharsets.UTF_8));
        popup(reports, R.id.btn_video_img);
        UploadVideoImageActivity upload = Care.open(reports, UploadVideoImageActivity.class);
        // With this position the address text is the unknown-location label.
        assertEquals("未知位置", Care.text(upload, R.id.tv_report_address));
        ((EditText) upload.findViewById(R.id.et_report_content)).setText("长春西出口拥堵");

        RecyclerView tiles = upload.findViewById(R.id.rv_upload);
        // Tile 0 opens the gallery.
        Care.row(upload, tiles, 0).performClick();
        GalleryActivity gallery = Care.open(upload, GalleryActivity.class);
        RecyclerView grid = gallery.findViewById(R.id.rv_gallery);
        AppHost.idleUntil("scan", () -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 2);
        for (int i = 0; i < 2; i++) {
            Care.row(gallery, grid, i).findViewById(R.id.cb_item).performClick();
        }
        // Both media are ticked, out of 9 allowed.
        assertEquals("发送(2/9)", Care.text(gallery, R.id.btn_send_gird));
        gallery.findViewById(R.id.btn_send_gird).performClick();
        Care.deliver(upload, gallery);
        // Three tiles after the choice: the two media and one more.
        assertEquals(3, tiles.getAdapter().getItemCount());

        upload.findViewById(R.id.btn_upload).performClick();
        AppHost.idleUntil("uploaded", upload::isFinishing);
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        CareApi.Report report = CareApi.care().reports.get(0);
        // Type 2 with the typed content and one image path. The video is stored apart, under
        // videoPath.
        assertEquals("2|长春西出口拥堵|1", report.type + "|" + report.content + "|" + report.imagePath.size());
        assertArrayEquals("video of the jam".getBytes(StandardCharsets.UTF_8), fetch(report.videoPath));
        assertTrue(fetch(report.imagePath.get(0)).length > 0);

        Care.deliver(reports, upload);
        RecyclerView list = reports.findViewById(R.id.rv_report_road);
        AppHost.idleUntil("report listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1);
        assertTrue(Care.texts(Care.row(reports, list, 0)).contains("长春西出口拥堵"));
        RecyclerView items = Care.row(reports, list, 0).findViewById(R.id.rv_video_img);
        // Item 1 in the report's media row is the image. The viewer gets the video first and the
        // image second, and opens at initPosition 1.
        Care.row(reports, items, 1).performClick();
        android.content.Intent preview = AppHost.nextStarted();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        ArrayList<ChooseUploadParam> shown = Care.parcelled(preview).getParcelableArrayListExtra("data");
        assertEquals(Arrays.asList(report.videoPath, report.imagePath.get(0)),
                Arrays.asList(shown.get(0).getPath(), shown.get(1).getPath()));
        assertEquals(1, preview.getIntExtra("initPosition", -1));
        // The picked photo is still on the device after the upload.
        assertTrue(photo.exists());
    }

    /**
     * An empty report is refused. Then a changed token on the user makes the next list load ask
     * for a new login.
     */
    @Test
    public void emptyReportIsRefusedAndAStaleSessionAsksToLogIn() {
        ReportRoadActivity reports = openReports();
        popup(reports, R.id.btn_video_img);
        UploadVideoImageActivity upload = Care.open(reports, UploadVideoImageActivity.class);
        upload.findViewById(R.id.btn_upload).performClick();
        assertEquals("请输入路况内容或添加图片视频", ShadowToast.getTextOfLatestToast());

        Care.user().tokenId = "logged-in-elsewhere";
        ReportRoadActivity again = Robolectric.buildActivity(ReportRoadActivity.class).setup().get();
        assertEquals("您的账号已在另一台设备登录请重新登录", Care.awaitConfirm());
        // The login screen is started with NEW_TASK and CLEAR_TASK, so the old task's screens are
        // dropped.
        assertEquals(android.content.Intent.FLAG_ACTIVITY_NEW_TASK | android.content.Intent.FLAG_ACTIVITY_CLEAR_TASK, AppHost.nextStarted().getFlags());
        assertTrue(again != null);
    }
}
