/*
 * Opens message details from the message centre for a logged-in user. Car bindings are seeded
 * through CarApi with photo paths, then rejected or approved, which adds their messages. Opening
 * each message builds MessagePayItemActivity from the started intent and waits for the car to load
 * before checking the title, colour boxes and rejection block. A second test seeds a no-card
 * application, rejects its review, and checks the authorisation screen's texts.
 */
package com.welranex.financepay.message;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.welranex.financepay.R;
import com.welranex.financepay.activity.MessageAuthActivity;
import com.welranex.financepay.activity.MessagePayItemActivity;
import com.welranex.financepay.activity.NewMessageReceiedActivity;
import com.welranex.financepay.fragment.MessagePayFramgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import backend.CarApi;
import backend.MessageApi;
import backend.Store;
import testing.AppHost;

import static com.welranex.financepay.message.MessageHost.started;
import static com.welranex.financepay.message.MessageHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Job 2: a car-verification message and a no-card (bank) authorisation message, opened from the centre. */
@RunWith(RobolectricTestRunner.class)
public class MessageDetailTest {
    private Store.User user;

    @Before
    public void setUp() {
        user = MessageHost.login();
    }

    /**
     * Creates a binding whose three photo paths come from its bindCode. A bindCode X gives
     * car_img/X_cp.jpg, car_img/X_dlp.jpg and car_img/X_dlsp.jpg.
     */
    private static CarApi.Binding verification(Store.User user, String carNo, String color) {
        CarApi.Binding b = CarApi.state().newBinding(user.uCode, carNo, color);
        b.carPhoto = "car_img/" + b.bindCode + "_cp.jpg";
        b.drivingLicensePhoto = "car_img/" + b.bindCode + "_dlp.jpg";
        b.drivingLicenseSubPage = "car_img/" + b.bindCode + "_dlsp.jpg";
        return b;
    }

    /**
     * Taps the row of the given type, then builds and sets up the started screen so it loads its
     * data.
     */
    private static MessagePayItemActivity open(ListView list, String type) {
        MessageHost.tap(list, type);
        return Robolectric.buildActivity(MessagePayItemActivity.class, started(MessagePayItemActivity.class)).setup().get();
    }

    @Test
    public void aCarVerificationMessageShowsTheCarAndWhyItWasRejected() {
        CarApi.Binding rejected = verification(user, "吉A12345", "blue");
        CarApi.state().reject(rejected.bindCode, "行驶证照片不清晰");
        CarApi.Binding passed = verification(user, "吉B54321", "yellow");
        CarApi.state().approve(passed.bindCode, "1");
        NewMessageReceiedActivity centre = MessageHost.centre();
        ListView list = MessageHost.list(centre, MessagePayFramgent.class);
        // Each review adds one message, so two rows are expected.
        MessageHost.awaitRows(list, 2);

        MessagePayItemActivity item = open(list, "BIND_REJECT_MESSAGE");
        AppHost.idleUntil("the car", () -> "吉A12345".equals(text(item, R.id.tv_carNo3)));
        assertEquals("认证驳回", text(item, R.id.toolbar_title));
        // The blue box is checked to match the binding's colour, and the other colour is left
        // unchecked.
        assertTrue(((CheckBox) item.findViewById(R.id.tv_blue3)).isChecked());
        assertFalse(((CheckBox) item.findViewById(R.id.tv_yellow3)).isChecked());
        assertEquals(View.VISIBLE, item.findViewById(R.id.ll_authss).getVisibility());
        // The reason is shown with a prefix, and the time shown is the binding's authTime.
        assertEquals("驳回原因：行驶证照片不清晰", text(item, R.id.tv_authDescs));
        assertEquals(rejected.authTime, text(item, R.id.tv_authTimes));

        MessagePayItemActivity pass = open(list, "BIND_PASS_MESSAGE");
        AppHost.idleUntil("the car", () -> "吉B54321".equals(text(pass, R.id.tv_carNo3)));
        assertEquals("认证通过", text(pass, R.id.toolbar_title));
        assertTrue(((CheckBox) pass.findViewById(R.id.tv_yellow3)).isChecked());
        // An approved binding hides the rejection block entirely.
        assertEquals(View.GONE, pass.findViewById(R.id.ll_authss).getVisibility());
        // Opening both messages has marked every message of this user read.
        for (MessageApi.Message m : MessageApi.messages(user.uCode)) {
            assertEquals("Y", m.readState);
        }
    }

    @Test
    public void theNoCardApplicationsReviewTellsTheUser() {
        CarApi.Application application = new CarApi.Application();
        application.uCode = user.uCode;
        // The application has to be stored before reviewTest. A failed review sets the user's
        // testUserState to "2" and adds one message.
        CarApi.state().applications.put(user.uCode, application);
        MessageApi.reviewTest(user.uCode, false);
        assertEquals("2", user.testUserState);
        NewMessageReceiedActivity centre = MessageHost.centre();
        ListView list = MessageHost.list(centre, MessagePayFramgent.class);
        MessageHost.awaitRows(list, 1);
        assertEquals("审核未通过", MessageHost.item(list, 0).getTitle());

        // The bank-auth reject message opens MessageAuthActivity, which is built from the started
        // intent to read its texts.
        MessageHost.tap(list, "BANK_AUTH_REJECT");
        MessageAuthActivity auth = Robolectric.buildActivity(MessageAuthActivity.class,
                started(MessageAuthActivity.class)).setup().get();
        assertEquals("审核未通过", text(auth, R.id.toolbar_title));
        assertEquals("审核未通过", text(auth, R.id.text_title));
        assertEquals("您不满足内测申请条件", text(auth, R.id.text_content));
    }
}
