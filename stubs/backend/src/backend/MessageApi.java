/*
 * Backend stand-in (not the real server): the message area (JsonHandler's envelope, any host): a
 * user's messages (userMessages, readMessage, setMessageState, deleteNotice), the system notices
 * (systemMessages), the car verification a message names (getAuthCar), the push switch
 * (updateFunState, Store.User.fState), and the pages AgreementActivity shows for a message: a
 * bill's pay detail (m/free/n.htm), a system notice (info/free/sysmsg.htm, which marks it read for
 * the uCode it names) and a real-name result (certifyRealName/free/certifyResult.htm).
 *
 * A user's messages come from what happens in the other areas, which call add(uCode, type,
 * busiCode, title, description): PayApi when it makes a bill (addBill: PAY_MESSAGE) and when a
 * bill is paid (PAY_RESULT_MESSAGE; busiCode the conCode), CarApi when the back office passes or
 * rejects a car verification (BIND_PASS_MESSAGE / BIND_REJECT_MESSAGE, the bindCode) or a real-name
 * check (REALNAME_PASS_MESSAGE / REALNAME_REJECT_MESSAGE, the uCode). reviewTest(uCode, pass) is
 * the back office's answer to a no-card test application (CarApi.Application): testUserState "1"
 * or "2" and its message (BANK_AUTH_PASS / BANK_AUTH_REJECT). The unread count of a user's
 * messages is kept in CoreApi.Unread (the first number of getUnReadMessageCount).
 * System notices and the page size come from stubs/backend/message.json; a notice whose content is
 * a URL opens that page, any other shows on sysmsg.htm.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class MessageApi implements Api {

    /** A user's message, named as the app's SystemMessage reads it; readState N until read. */
    public static final class Message {
        public String id;
        public String busiCode;
        public String type;
        public String title;
        public String description;
        public String content = "";
        public String readState = "N";
        public String sendTime;
        public String sendTimeStr;
        transient String uCode;
        public transient boolean deleted;
    }

    /** The area's state: the messages (oldest first) and which notices each user has read. */
    public static final class Messages {
        final Data data = Data.load(new File(Backend.home(), "message.json"));
        final List<Message> all = new ArrayList<Message>();
        final Set<String> readNotices = new HashSet<String>();
        int count;
    }

    @Override
    public void register(Routes r) {
        r.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/userMessages.htm", this::userMessages);
        r.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/systemMessages.htm", this::systemMessages);
        r.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/readMessage.htm", this::read);
        r.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/setMessageState.htm", this::read);
        r.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/deleteNotice.htm", this::delete);
        r.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/getAuthCar.htm", this::authCar);
        r.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/updateFunState.htm", this::funState);
        r.get(Envelope.PLAIN, "/m/free/n.htm", this::payDetail);
        r.get(Envelope.PLAIN, "/zpay/info/free/sysmsg.htm", this::notice);
        r.get(Envelope.PLAIN, "/zpay/certifyRealName/free/certifyResult.htm", this::certifyResult);
    }

    // ---- for other areas and tests

    private static Messages state() {
        return Backend.state().area(Messages.class, Messages::new);
    }

    /** A new unread message to a user, sent now. */
    public static Message add(String uCode, String type, String busiCode, String title, String description) {
        Messages messages = state();
        synchronized (messages) {
            Date now = new Date();
            Message m = new Message();
            m.id = String.valueOf(++messages.count);
            m.uCode = uCode;
            m.type = type;
            m.busiCode = busiCode;
            m.title = title;
            m.description = description;
            m.sendTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(now);
            m.sendTimeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(now);
            messages.all.add(m);
            count(uCode);
            return m;
        }
    }

    /** A user's messages that are not deleted, newest first. */
    public static List<Message> messages(String uCode) {
        Messages messages = state();
        synchronized (messages) {
            List<Message> list = new ArrayList<Message>();
            for (Message m : messages.all) {
                if (m.uCode.equals(uCode) && !m.deleted) {
                    list.add(0, m);
                }
            }
            return list;
        }
    }

    /** The back office passes or rejects a user's no-card test application, which tells the user. */
    public static Message reviewTest(String uCode, boolean pass) {
        CarApi.Application application = CarApi.state().applications.get(uCode);
        application.state = pass ? "1" : "2";
        Backend.state().user(uCode).testUserState = application.state;
        return pass ? add(uCode, "BANK_AUTH_PASS", uCode, "审核通过", "恭喜您可以使用无卡通行功能")
                : add(uCode, "BANK_AUTH_REJECT", uCode, "审核未通过", "您不满足内测申请条件");
    }

    // ---- a user's messages

    /** uCode, pageNumber, tokenId: a page of the user's messages, newest first. */
    private Object userMessages(Request req) {
        Store.User user = session(req);
        return page(messages(user.uCode), req.field("pageNumber", "1"));
    }

    /** id, uCode, type U, tokenId (readMessage also code): the user's message is read. */
    private Object read(Request req) {
        Store.User user = session(req);
        Message m = message(user.uCode, req.field("id", ""));
        m.readState = "Y";
        count(user.uCode);
        return Reply.success("", null);
    }

    /** uCode, noticeId, tokenId: deletes the user's message. */
    private Object delete(Request req) {
        Store.User user = session(req);
        Message m = message(user.uCode, req.field("noticeId", ""));
        m.deleted = true;
        count(user.uCode);
        return Reply.success("删除成功", null);
    }

    /** uCode, pageNumber, tokenId, platform: a page of the notices of that platform, newest first. */
    private Object systemMessages(Request req) {
        Store.User user = session(req);
        String platform = req.field("platform", "");
        Messages messages = state();
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject notice : messages.data.list("notices")) {
            String to = Json.string(notice, "platform");
            if ("all".equals(to) || to.equals(platform)) {
                String id = Json.string(notice, "id");
                String sendTime = Json.string(notice, "sendTime");
                list.add(0, Json.obj("id", id, "busiCode", "", "type", "SYSTEM",
                        "title", Json.string(notice, "title"), "description", Json.string(notice, "description"),
                        "content", Json.string(notice, "content"),
                        "readState", messages.readNotices.contains(user.uCode + "/" + id) ? "Y" : "N",
                        "sendTime", sendTime, "sendTimeStr", sendTime.substring(0, 16)));
            }
        }
        return page(list, req.field("pageNumber", "1"));
    }

    /** id (a bindCode): the verification a car message names. */
    private Object authCar(Request req) {
        CarApi.Binding b = CarApi.state().bindings.get(req.field("id", ""));
        if (b == null) {
            throw new Failure("认证信息不存在");
        }
        return Json.obj("carPlateNo", b.carNo, "carPlateColor", b.carPlateColor, "carPhoto", b.carPhoto,
                "drivingLicensePhoto", b.drivingLicensePhoto, "drivingLicenseSubPage", b.drivingLicenseSubPage,
                "authDesc", b.authDesc, "date", b.authTime);
    }

    /** uCode, funState Y|N, tokenId: turns the user's push messages on or off. */
    private Object funState(Request req) {
        Store.User user = session(req);
        String state = req.field("funState", "");
        if (!"Y".equals(state) && !"N".equals(state)) {
            throw new Failure("参数错误");
        }
        user.fState = state;
        return Reply.success("修改成功", null);
    }

    // ---- pages

    /** account, page app_pay_detail, conCode: a bill and its payment. */
    private Object payDetail(Request req) {
        CoreApi.Trip row = TripApi.order(req.field("conCode", ""));
        if (!"app_pay_detail".equals(req.field("page")) || row == null) {
            return Reply.text(404, "404 no such bill");
        }
        PayApi.Bill bill = null;
        for (PayApi.Bill b : PayApi.bills(row.uCode)) {
            bill = b.conCode.equals(req.field("conCode")) ? b : bill;
        }
        boolean paid = !"NO_PAY".equals(bill.payState);
        return page("通行费支付", "车牌号：" + bill.carNo, "入口：" + bill.enterStationName,
                "出口：" + bill.outterStationName, "通行时间：" + bill.outterDateStr, "通行费：" + bill.conMoney + "元",
                paid ? "实付：" + bill.conTrueMoney + "元（" + bill.payDateStr + "）" : "状态：待支付");
    }

    /** id, uCode: a system notice, read by that user from now on. */
    private Object notice(Request req) {
        Messages messages = state();
        JsonObject notice = messages.data.first("notices", "id", req.field("id", ""));
        if (notice == null) {
            return Reply.text(404, "404 no such notice");
        }
        synchronized (messages) {
            messages.readNotices.add(req.field("uCode", "") + "/" + Json.string(notice, "id"));
        }
        return page(Json.string(notice, "title"), Json.string(notice, "sendTime"), Json.string(notice, "content"));
    }

    /** code (the uCode): the user's real-name check and its result. */
    private Object certifyResult(Request req) {
        CarApi.Certification c = CarApi.state().certifications.get(req.field("code", ""));
        if (c == null) {
            return Reply.text(404, "404 no such certification");
        }
        String result = "1".equals(c.state) ? "实名认证已通过" : "2".equals(c.state) ? "实名认证未通过：" + c.authDesc : "实名认证审核中";
        return page("认证通知", result, "姓名：" + c.realName, "审核时间：" + c.verifyTimeStr);
    }

    // ---- helpers

    private static Store.User session(Request req) {
        return Backend.state().session(req.field("uCode"), req.field("tokenId"));
    }

    private static Message message(String uCode, String id) {
        for (Message m : messages(uCode)) {
            if (m.id.equals(id)) {
                return m;
            }
        }
        throw new Failure("消息不存在");
    }

    /** Keeps the user's unread count (CoreApi.Unread, first number) in step with the messages. */
    private static void count(String uCode) {
        int unread = 0;
        for (Message m : messages(uCode)) {
            unread += "N".equals(m.readState) ? 1 : 0;
        }
        Backend.state().area(CoreApi.Unread.class, CoreApi.Unread::new).of(uCode)[0] = unread;
    }

    private static <T> List<T> page(List<T> all, String pageNumber) {
        int size = state().data.root().get("pageSize").getAsInt();
        int page;
        try {
            page = Math.max(1, Integer.parseInt(pageNumber.trim()));
        } catch (NumberFormatException e) {
            page = 1;
        }
        int from = Math.min(all.size(), (page - 1) * size);
        return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + size)));
    }

    private static Reply page(String title, String... lines) {
        StringBuilder body = new StringBuilder();
        for (String line : lines) {
            body.append("<p>").append(UpdateApi.escape(line)).append("</p>");
        }
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + UpdateApi.escape(title)
                + "</title></head><body><h3>" + UpdateApi.escape(title) + "</h3>" + body + "</body></html>");
    }
}
