/*
 * Drives the feedback and complaint screens under Robolectric, using Care for login, view lookup
 * and result hand-back, and HostMedia as the media provider that the gallery reads. One test goes
 * from the main screen to feedback, adds two gallery photos and one cropped camera photo, sends,
 * and checks the stored idea and the records list. Another seeds two ideas, answers one, and
 * checks the list order, the rating buttons and that a rating persists. The last two check
 * refusals (empty text, a replaced token) and complaints sent from a payment record. Activities
 * started for result are brought up with Care.open and answered with Care.deliver, in that order.
 */
package com.welranex.financepay.care;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.ComplainActivity;
import com.welranex.financepay.adapter.FeedbackImageAdapter;
import com.welranex.financepay.activity.FeedbackActivity;
import com.welranex.financepay.activity.FeedbackDetailActivity;
import com.welranex.financepay.activity.FeedbackDetailsActivity;
import com.welranex.financepay.activity.MainActivity;
import com.welranex.financepay.activity.PayInfoActivity;
import com.welranex.financepay.activity.PhotoActivity;
import com.welranex.financepay.activity.SimpleCropViewActivity;
import com.welranex.financepay.activity.SystemActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Arrays;

import backend.CareApi;
import testing.AppHost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback with photos, the records and their rating; order complaints. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

    /**
     * The add tile is the adapter's last item; Care.row lays out the window first so the
     * RecyclerView has created that holder before the click.
     */
    private static void tapAddTile(FeedbackActivity feedback) {
        RecyclerView tiles = feedback.findViewById(R.id.rv_feedback);
        Care.row(feedback, tiles, tiles.getAdapter().getItemCount() - 1).performClick();
    }

    @Test
    public void feedbackWithGalleryAndCameraPhotosIsSent() {
        MainActivity main = Care.start();
        // The provider is installed before the images are added, because addImage inserts its rows
        // there; the two pictures become rows 1 and 2.
        HostMedia media = HostMedia.install();
        media.addImage("a.jpg", Color.RED);
        media.addImage("b.jpg", Color.GREEN);
        main.findViewById(R.id.radio_button1).performClick();
        Care.idle();
        main.findViewById(R.id.rl_setting).performClick();
        Care.follow(SystemActivity.class).get().findViewById(R.id.rl_feedback).performClick();
        FeedbackActivity feedback = Care.follow(FeedbackActivity.class).get();
        ((EditText) feedback.findViewById(R.id.et_feedcontent)).setText("收费站排队太久");
        // The counter shows the characters typed against a limit of 200; this seven-character text
        // gives 7/200.
        assertEquals("7/200", Care.text(feedback, R.id.textnumber));

        // two photos from the gallery picker
        tapAddTile(feedback);
        // The add tile opens a dialog, and choosing the gallery starts PhotoActivity for result;
        // Care.open brings it up with the parcelled intent and remembers that intent for deliver.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_gallery).performClick();
        PhotoActivity photos = Care.open(feedback, PhotoActivity.class);
        RecyclerView grid = photos.findViewById(R.id.rv_gallery);
        // The gallery's adapter stays null until its media scan completes, so the test idles until
        // it is set.
        AppHost.idleUntil("scan", () -> grid.getAdapter() != null);
        for (int i = 0; i < 2; i++) {
            Care.row(photos, grid, i).findViewById(R.id.cb_item).performClick();
        }
        // The button counts the picked photos against the limit of three.
        assertEquals("添加(2/3)", Care.text(photos, R.id.btn_send_gird));
        photos.findViewById(R.id.btn_send_gird).performClick();
        // The result goes back to feedback, where two photos plus the add tile make three items.
        Care.deliver(feedback, photos);
        assertEquals(3, ((RecyclerView) feedback.findViewById(R.id.rv_feedback)).getAdapter().getItemCount());

        // a third from the camera, cropped
        tapAddTile(feedback);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_camera).performClick();
        // The capture intent's EXTRA_OUTPUT is a uri the app got by inserting into HostMedia.
        // media.path maps its id back to the file, so the test writes a real JPEG there, as a
        // camera would, and then returns RESULT_OK with no data.
        Intent capture = Care.startedForResult(feedback, i -> MediaStore.ACTION_IMAGE_CAPTURE.equals(i.getAction()));
        HostMedia.writeJpeg(new File(media.path((Uri) capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT))), Color.BLUE);
        shadowOf(feedback).receiveResult(capture, Activity.RESULT_OK, null);
        // The OK result makes feedback start the crop screen for result. Done finishes that screen
        // asynchronously, so the test waits for isFinishing before delivering.
        SimpleCropViewActivity crop = Care.open(feedback, SimpleCropViewActivity.class);
        crop.findViewById(R.id.btn_done).performClick();
        AppHost.idleUntil("cropped", crop::isFinishing);
        Care.deliver(feedback, crop);
        // three photos: the add tile is gone
        FeedbackImageAdapter tiles = (FeedbackImageAdapter) ((RecyclerView) feedback.findViewById(R.id.rv_feedback)).getAdapter();
        // At three images the add tile is dropped, so the image count and the item count are both
        // 3.
        assertEquals("3/3", tiles.getImgCount() + "/" + tiles.getItemCount());

        feedback.findViewById(R.id.btn_feedback).performClick();
        FeedbackDetailActivity records = Care.follow(FeedbackDetailActivity.class).get();
        // Sending opens the records and shows the upload toast. The stored idea has type 1, the
        // typed text, the user's mobile and three image paths.
        assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
        CareApi.Idea idea = CareApi.care().ideas.get(0);
        assertEquals("1|收费站排队太久|" + Care.MOBILE + "|3", idea.ideaType + "|" + idea.idea + "|" + idea.ideaUser + "|" + idea.imagePath.size());
        // The input is cleared after a successful send.
        assertEquals("", Care.text(feedback, R.id.et_feedcontent));
        ListView list = records.findViewById(R.id.swipe_target);
        // Records load asynchronously; exactly one row must appear, the idea just sent.
        AppHost.idleUntil("records", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
    }

    @Test
    public void recordDetailShowsTheAnswerAndTakesARating() {
        Care.login();
        // Ids are F plus the text length, so the 5-character idea is F5 and the 9-character one
        // F9; the longer text also gets the later time.
        for (String text : new String[]{"第一条意见", "希望增加开发票入口"}) {
            CareApi.Idea idea = new CareApi.Idea();
            idea.id = "F" + text.length();
            idea.ideaUser = Care.MOBILE;
            idea.ideaType = "1";
            idea.idea = text;
            idea.ideaTimeStr = text.length() > 5 ? "2024-03-02 09:00:00" : "2024-03-01 09:00:00";
            idea.imagePath.add(CareApi.FILE_URL + "none.jpg");
            CareApi.care().ideas.add(idea);
        }
        // Only F9, the later idea, is answered.
        CareApi.care().answer("F9", "已在“我的”中增加发票入口");
        Robolectric.buildActivity(FeedbackActivity.class).setup().get().findViewById(R.id.toolbar_mingxi).performClick();
        FeedbackDetailActivity records = Care.follow(FeedbackDetailActivity.class).get();
        ListView list = records.findViewById(R.id.swipe_target);
        AppHost.idleUntil("records", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // Laying out the window makes the ListView create its rows, which Care.texts needs to read
        // them.
        Care.layout(records);
        // newest first, answered ones marked
        assertEquals(Arrays.asList("2024-03-02 09:00:00", "已回复", "希望增加开发票入口", "2024-03-01 09:00:00", "第一条意见"),
                Care.texts(list));

        // Row 0 is the newer, answered idea, so its detail shows the answer and both rating
        // buttons.
        Care.tapRow(list, 0);
        FeedbackDetailsActivity detail = Care.open(records, FeedbackDetailsActivity.class);
        assertTrue(Care.texts(detail.getWindow().getDecorView()).containsAll(Arrays.asList(
                "希望增加开发票入口", "已在“我的”中增加发票入口", "有用", "没用")));
        detail.findViewById(R.id.butn_isuse).performClick();
        // The wait covers the rating stored on ideas.get(1), the answered idea, the detail still
        // being open, and a dialog that was shown and has closed again.
        AppHost.idleUntil("rated", () -> "对我有用".equals(CareApi.care().ideas.get(1).userResult) && !detail.isFinishing()
                && ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
        // Once a rating is given, the other button no longer takes clicks.
        assertTrue(!detail.findViewById(R.id.butn_nouse).isClickable());
        AppHost.requested("POST https://m.payapp.example/zpay/userIdea/free/updateuserIdea.htm");
        // Back finishes the detail, and deliver returns its result so records receives it before
        // the row is tapped again.
        detail.onBackPressed();
        Care.deliver(records, detail);
        // opened again, the record shows its rating and no buttons to rate
        Care.tapRow(list, 0);
        FeedbackDetailsActivity again = Care.open(records, FeedbackDetailsActivity.class);
        assertTrue(!again.findViewById(R.id.butn_isuse).isClickable());

        // an unanswered record cannot be rated
        Care.tapRow(list, 1);
        // Row 1 is the unanswered idea; its rating block is hidden.
        FeedbackDetailsActivity open = Care.open(records, FeedbackDetailsActivity.class);
        assertTrue(!Care.shown(open, R.id.rl_butns));
    }

    @Test
    public void feedbackIsRefusedWithoutTextOrWithAStaleSession() {
        Care.login();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        // The send button is enabled by hand so the click reaches the empty-text check, which
        // refuses with a toast.
        feedback.findViewById(R.id.btn_feedback).setEnabled(true);
        feedback.findViewById(R.id.btn_feedback).performClick();
        assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());

        // With a changed stored token the server treats the session as replaced. The app shows a
        // dialog, which awaitConfirm reads and confirms, and no idea is stored.
        Care.user().tokenId = "logged-in-elsewhere";
        ((EditText) feedback.findViewById(R.id.et_feedcontent)).setText("建议");
        feedback.findViewById(R.id.btn_feedback).performClick();
        assertEquals("您的账号已在另一台设备登录请重新登录", Care.awaitConfirm());
        assertTrue(CareApi.care().ideas.isEmpty());
    }

    @Test
    public void complaintInWordsOrWithAReasonIsSent() {
        Care.login();
        // PayInfoActivity gets the extras a payment record passes; its feedback row starts
        // ComplainActivity with that record.
        Intent intent = new Intent(AppHost.app(), PayInfoActivity.class); // as the payment records open it
        for (String[] extra : new String[][]{{"enterStation", "长春西"}, {"outterStation", "吉林"}, {"code", "C20240301001"},
                {"date", "2024-03-01 10:00:00"}, {"conMoney", "25.50"}, {"carNo", "吉A12345"}, {"conDiscountMoney", "0.00"},
                {"conTrueMoney", "25.50"}, {"tradeType", "USER_ACCOUNT"}, {"payState", "PAID"}}) {
            intent.putExtra(extra[0], extra[1]);
        }
        Robolectric.buildActivity(PayInfoActivity.class, intent).setup().get().findViewById(R.id.rl_feedback).performClick();
        ComplainActivity complain = Care.follow(ComplainActivity.class).get();
        View send = complain.findViewById(R.id.btn_feedback);
        send.setEnabled(true);
        send.performClick();
        assertEquals("意见不能为空", ShadowToast.getTextOfLatestToast());

        complain.findViewById(R.id.out).performClick();
        ((EditText) complain.findViewById(R.id.et_feedcontent)).setText("出站时显示扣费两次");
        // Nine characters typed give 9/200.
        assertEquals("9/200", Care.text(complain, R.id.textnumber));
        send.performClick();
        // The wait also needs the send button enabled again before the next send.
        AppHost.idleUntil("sent", () -> CareApi.care().ideas.size() == 1 && send.isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(Care.texts(dialog.getWindow().getDecorView()).contains("您的投诉将会在1-3个工作日内为您处理，感谢您对我们工作的支持！"));
        AppHost.requested("POST https://m.payservice.example/zpay/userIdea/free/adduserIdae.htm");

        // Picking this reason and sending again stores the reason's own text, as the second idea
        // shows.
        complain.findViewById(R.id.rl_why).performClick();
        send.performClick();
        AppHost.idleUntil("sent", () -> CareApi.care().ideas.size() == 2 && send.isEnabled());
        CareApi.Idea words = CareApi.care().ideas.get(0);
        CareApi.Idea reason = CareApi.care().ideas.get(1);
        // Both complaints have type 0 and carry the payment record's code as conCode.
        assertEquals("0|C20240301001|出站时显示扣费两次", words.ideaType + "|" + words.conCode + "|" + words.idea);
        assertEquals("0|C20240301001|未通行，被扣费", reason.ideaType + "|" + reason.conCode + "|" + reason.idea);
        // Tapping the dialog's message link starts MainActivity.
        dialog.findViewById(R.id.tv_message_message).performClick();
        assertEquals(MainActivity.class.getName(), AppHost.nextStarted().getComponent().getClassName());
    }
}
