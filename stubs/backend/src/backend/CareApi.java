/*
 * Backend stand-in (not the real server): invoices and delivery addresses, feedback and order
 * complaints, the customer-service FAQ, the emergency numbers and the road reports.
 *   JsonHandler's envelope: invoice/free/{getInvoice,checkApplyTimes,getInvoiceSize,saveInvoice,
 *   queryInvoice}, address/free/{query,add,edit,setDefault,delete,queryDefault},
 *   userIdea/free/{queryuserIdea,updateuserIdea}, notice/free/{titleView,titleChildView} and
 *   mobile/free/queryTel (FAQ and numbers from stubs/backend/care.json).
 *   HttpHelper's envelope (okhttp multipart): userIdea/free/adduserIdae (feedback ideaType 1 and
 *   complaints ideaType 0, with Img files), mobile/free/listSendRecordsBySendUser and
 *   mobile/free/addHighwayCondition (sc sound, vp video with its thumbnail, Img images).
 * Invoices are for the user's paid toll bills (PayApi.bills, payState PAY) that no application has
 * taken yet, by exit time. Uploaded files are kept and served at GET /zpay/care_file/{name}; the
 * answers name them with a full address on m.service.example. What a back office does (mailing and
 * finishing an invoice, answering feedback) is done through care(): mail, finish, answer.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CareApi implements Api {

    /** Invoice lines per page of getInvoice. */
    public static final int INVOICE_PAGE = 10;
    /** Invoice applications a user may make in one month. */
    public static final int APPLY_PER_MONTH = 2;
    /** Where uploaded files are served, below any host. */
    public static final String FILE_URL = "http://m.service.example/zpay/care_file/";

    /** An invoice application: state 1 applied, 3 mailed, 4 finished. */
    public static final class Apply {
        public String id;
        public String uCode;
        public String addressId;
        public String count;
        public String money;
        public String state = "1";
        public long createdAt;
        public String createTimeStr;
        public String completeTimeStr = "";
        public String logisticsId = "";
        public String logisticsName = "";
        public String logisticsMobile = "";
    }

    public static final class Address {
        public String id;
        public String uCode;
        public String name;
        public String mobile;
        public String area;
        public String address;
        public String zipCode;
        public String isDefault;
    }

    /** A feedback (ideaType 1) or an order complaint (ideaType 0). */
    public static final class Idea {
        public String id;
        public String ideaUser;
        public String ideaType;
        public String conCode;
        public String idea;
        public String ideaTimeStr;
        public String dealState = "0";
        public String deaTimeStr = "";
        public String dealMessage = "";
        public String userResult = "";
        public List<String> imagePath = new ArrayList<String>();
    }

    /** A road report: type 0 text, 1 video/images, 2 text with video/images, 3 voice. */
    public static final class Report {
        public String sendUser;
        public String address;
        public String addressPoint;
        public String sendTime;
        public int type;
        public String content = "";
        public String videoPath = "";
        public List<String> imagePath = new ArrayList<String>();
        public String soundPath = "";
        public String soundSize = "";
        public String videoSize = "";
    }

    /** The area's state. */
    public static final class Care {
        final Data data = Data.load(new File(Backend.home(), "care.json"));
        /** The bills that applications took: conCode to application id. */
        public final Map<String, String> invoiced = new HashMap<String, String>();
        public final List<Apply> applies = new ArrayList<Apply>();
        public final List<Address> addresses = new ArrayList<Address>();
        public final List<Idea> ideas = new ArrayList<Idea>();
        public final List<Report> reports = new ArrayList<Report>();
        public final Map<String, Request.FilePart> files = new HashMap<String, Request.FilePart>();
        private int ids;

        synchronized String nextId(String prefix) {
            return prefix + (++ids);
        }

        /** The back office mails an application's invoices. */
        public synchronized void mail(String applyId, String logisticsName, String logisticsId, String logisticsMobile) {
            Apply apply = apply(applyId);
            apply.state = "3";
            apply.logisticsName = logisticsName;
            apply.logisticsId = logisticsId;
            apply.logisticsMobile = logisticsMobile;
        }

        /** The invoices of an application have arrived. */
        public synchronized void finish(String applyId) {
            Apply apply = apply(applyId);
            apply.state = "4";
            apply.completeTimeStr = time(System.currentTimeMillis());
        }

        /** The back office answers a feedback. */
        public synchronized void answer(String ideaId, String message) {
            for (Idea idea : ideas) {
                if (idea.id.equals(ideaId)) {
                    idea.dealState = "1";
                    idea.dealMessage = message;
                    idea.deaTimeStr = time(System.currentTimeMillis());
                    return;
                }
            }
            throw new IllegalArgumentException("no idea " + ideaId);
        }

        private Apply apply(String id) {
            for (Apply apply : applies) {
                if (apply.id.equals(id)) {
                    return apply;
                }
            }
            throw new IllegalArgumentException("no application " + id);
        }
    }

    public static Care care() {
        return Backend.state().area(Care.class, Care::new);
    }

    @Override
    public void register(Routes routes) {
        routes.add(Envelope.JSON_HANDLER, "/zpay/invoice/free/getInvoice.htm", this::getInvoice);
        routes.add(Envelope.JSON_HANDLER, "/zpay/invoice/free/checkApplyTimes.htm", this::checkApplyTimes);
        routes.add(Envelope.JSON_HANDLER, "/zpay/invoice/free/getInvoiceSize.htm", this::getInvoiceSize);
        routes.add(Envelope.JSON_HANDLER, "/zpay/invoice/free/saveInvoice.htm", this::saveInvoice);
        routes.add(Envelope.JSON_HANDLER, "/zpay/invoice/free/queryInvoice.htm", this::queryInvoice);
        routes.add(Envelope.JSON_HANDLER, "/zpay/address/free/query.htm", this::queryAddress);
        routes.add(Envelope.JSON_HANDLER, "/zpay/address/free/add.htm", this::addAddress);
        routes.add(Envelope.JSON_HANDLER, "/zpay/address/free/edit.htm", this::editAddress);
        routes.add(Envelope.JSON_HANDLER, "/zpay/address/free/setDefault.htm", this::setDefault);
        routes.add(Envelope.JSON_HANDLER, "/zpay/address/free/delete.htm", this::deleteAddress);
        routes.add(Envelope.JSON_HANDLER, "/zpay/address/free/queryDefault.htm", this::queryDefault);
        routes.add(Envelope.HTTP_HELPER, "/zpay/userIdea/free/adduserIdae.htm", this::addIdea);
        routes.add(Envelope.JSON_HANDLER, "/zpay/userIdea/free/queryuserIdea.htm", this::queryIdeas);
        routes.add(Envelope.JSON_HANDLER, "/zpay/userIdea/free/updateuserIdea.htm", this::updateIdea);
        routes.add(Envelope.JSON_HANDLER, "/zpay/notice/free/titleView.htm", this::titleView);
        routes.add(Envelope.JSON_HANDLER, "/zpay/notice/free/titleChildView.htm", this::titleChildView);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/queryTel.htm", this::queryTel);
        routes.add(Envelope.HTTP_HELPER, "/zpay/mobile/free/listSendRecordsBySendUser.htm", this::listReports);
        routes.add(Envelope.HTTP_HELPER, "/zpay/mobile/free/addHighwayCondition.htm", this::addReport);
        routes.get(Envelope.PLAIN, "/zpay/care_file/{name}", this::file);
    }

    // ---- invoices

    /** uCode, pageNum, tokenId: {month: [invoice lines]} of the bills not yet applied for, newest first; {} past the end. */
    private Object getInvoice(Request req) {
        Store.User user = session(req);
        int page = Math.max(1, Integer.parseInt(req.field("pageNum", "1").trim()));
        List<PayApi.Bill> open = openBills(user.uCode);
        JsonObject value = new JsonObject();
        for (int i = (page - 1) * INVOICE_PAGE; i < Math.min(open.size(), page * INVOICE_PAGE); i++) {
            PayApi.Bill bill = open.get(i);
            String month = bill.outterDateStr.substring(0, 4) + "年" + bill.outterDateStr.substring(5, 7) + "月";
            if (!value.has(month)) {
                value.add(month, new JsonArray());
            }
            value.getAsJsonArray(month).add(Json.obj("carType", carType(bill), "enterStationName", bill.enterStationName,
                    "outStationName", bill.outterStationName, "fee", bill.conTrueMoney, "createTimeStr", bill.outterDateStr));
        }
        return value;
    }

    /** uCode, tokenId: refused once the month's applications are used up. */
    private Object checkApplyTimes(Request req) {
        Store.User user = session(req);
        checkMonth(user.uCode);
        return Reply.success("每月最多可申请" + APPLY_PER_MONTH + "次发票", null);
    }

    /** uCode, tokenId: "count,amount" of the bills not yet applied for. */
    private Object getInvoiceSize(Request req) {
        Store.User user = session(req);
        List<PayApi.Bill> open = openBills(user.uCode);
        return open.size() + "," + amount(open);
    }

    /** uCode, num, money, addressId, tokenId: applies for every bill not yet applied for. */
    private Object saveInvoice(Request req) {
        Store.User user = session(req);
        Care care = care();
        synchronized (care) {
            Address address = address(user.uCode, req.field("addressId"));
            if (address == null) {
                throw new Failure("请选择收货地址");
            }
            checkMonth(user.uCode);
            List<PayApi.Bill> open = openBills(user.uCode);
            if (open.isEmpty()) {
                throw new Failure("暂无可申请的发票");
            }
            Apply apply = new Apply();
            apply.id = care.nextId("I");
            apply.uCode = user.uCode;
            apply.addressId = address.id;
            apply.count = String.valueOf(open.size());
            apply.money = amount(open);
            apply.createdAt = System.currentTimeMillis();
            apply.createTimeStr = time(apply.createdAt);
            for (PayApi.Bill bill : open) {
                care.invoiced.put(bill.conCode, apply.id);
            }
            care.applies.add(apply);
            return Reply.success("提交成功", null);
        }
    }

    /** uCode, state 1|3|4, tokenId: the user's applications in that state, newest first. */
    private Object queryInvoice(Request req) {
        Store.User user = session(req);
        String state = req.field("state", "");
        List<JsonObject> list = new ArrayList<JsonObject>();
        Care care = care();
        synchronized (care) {
            for (Apply apply : care.applies) {
                if (apply.uCode.equals(user.uCode) && apply.state.equals(state)) {
                    list.add(0, Json.obj("count", apply.count, "money", apply.money, "createTimeStr", apply.createTimeStr,
                            "completeTimeStr", apply.completeTimeStr, "logisticsId", apply.logisticsId,
                            "logisticsName", apply.logisticsName, "logisticsMobile", apply.logisticsMobile));
                }
            }
        }
        return list;
    }

    private static List<PayApi.Bill> openBills(String uCode) {
        Care care = care();
        List<PayApi.Bill> open = new ArrayList<PayApi.Bill>();
        synchronized (care) {
            for (PayApi.Bill bill : PayApi.bills(uCode)) {
                if ("PAY".equals(bill.payState) && !care.invoiced.containsKey(bill.conCode)) {
                    open.add(bill);
                }
            }
        }
        open.sort((a, b) -> b.outterDateStr.compareTo(a.outterDateStr));
        return open;
    }

    /** The class of the bill's car as its verification names it ("" when not verified). */
    private static String carType(PayApi.Bill bill) {
        for (CarApi.Car car : CarApi.cars(bill.uCode)) {
            if (car.carNo.equals(bill.carNo)) {
                String type = Json.string(CarApi.row(car), "carTypeName");
                return type == null ? "" : type;
            }
        }
        return "";
    }

    private static void checkMonth(String uCode) {
        String month = new SimpleDateFormat("yyyyMM", Locale.CHINA).format(new Date());
        int count = 0;
        Care care = care();
        synchronized (care) {
            for (Apply apply : care.applies) {
                if (apply.uCode.equals(uCode)
                        && month.equals(new SimpleDateFormat("yyyyMM", Locale.CHINA).format(new Date(apply.createdAt)))) {
                    count++;
                }
            }
        }
        if (count >= APPLY_PER_MONTH) {
            throw new Failure("您当月的申请次数已达到上线" + APPLY_PER_MONTH + "次");
        }
    }

    private static String amount(List<PayApi.Bill> bills) {
        long cents = 0;
        for (PayApi.Bill bill : bills) {
            cents += Math.round(Double.parseDouble(bill.conTrueMoney) * 100);
        }
        return String.format(Locale.ROOT, "%d.%02d", cents / 100, cents % 100);
    }

    // ---- addresses

    /** uCode, tokenId: the user's addresses. */
    private Object queryAddress(Request req) {
        Store.User user = session(req);
        List<JsonObject> list = new ArrayList<JsonObject>();
        Care care = care();
        synchronized (care) {
            for (Address address : care.addresses) {
                if (address.uCode.equals(user.uCode)) {
                    list.add(json(address));
                }
            }
        }
        return list;
    }

    /** uCode, name, address, zipCode, mobile, area, tokenId: the first address is the default. */
    private Object addAddress(Request req) {
        Store.User user = session(req);
        Care care = care();
        synchronized (care) {
            Address address = new Address();
            address.id = care.nextId("A");
            address.uCode = user.uCode;
            fill(address, req);
            address.isDefault = defaultAddress(user.uCode) == null ? "Y" : "N";
            care.addresses.add(address);
            return Reply.success("添加成功", null);
        }
    }

    /** id, uCode, name, address, zipCode, mobile, area, tokenId. */
    private Object editAddress(Request req) {
        Store.User user = session(req);
        synchronized (care()) {
            Address address = owned(user, req.field("id"));
            fill(address, req);
            return Reply.success("修改成功", null);
        }
    }

    /** uCode, isDefault=Y, id, tokenId. */
    private Object setDefault(Request req) {
        Store.User user = session(req);
        Care care = care();
        synchronized (care) {
            Address chosen = owned(user, req.field("id"));
            for (Address address : care.addresses) {
                if (address.uCode.equals(user.uCode)) {
                    address.isDefault = "N";
                }
            }
            chosen.isDefault = "Y".equals(req.field("isDefault")) ? "Y" : "N";
            return Reply.success("设置成功", null);
        }
    }

    /** id, tokenId, uCode, isDefault. */
    private Object deleteAddress(Request req) {
        Store.User user = session(req);
        Care care = care();
        synchronized (care) {
            care.addresses.remove(owned(user, req.field("id")));
            return Reply.success("删除成功", null);
        }
    }

    /** uCode, tokenId: the default address, or null. */
    private Object queryDefault(Request req) {
        Store.User user = session(req);
        synchronized (care()) {
            Address address = defaultAddress(user.uCode);
            return address == null ? null : json(address);
        }
    }

    private static void fill(Address address, Request req) {
        address.name = required(req, "name", "收件人不能为空");
        address.mobile = required(req, "mobile", "请输入手机号");
        address.area = required(req, "area", "地区不能为空");
        address.address = required(req, "address", "地址不能为空");
        address.zipCode = req.field("zipCode", "");
    }

    private static Address owned(Store.User user, String id) {
        Address address = address(user.uCode, id);
        if (address == null) {
            throw new Failure("地址不存在");
        }
        return address;
    }

    private static Address address(String uCode, String id) {
        for (Address address : care().addresses) {
            if (address.uCode.equals(uCode) && address.id.equals(id)) {
                return address;
            }
        }
        return null;
    }

    private static Address defaultAddress(String uCode) {
        for (Address address : care().addresses) {
            if (address.uCode.equals(uCode) && "Y".equals(address.isDefault)) {
                return address;
            }
        }
        return null;
    }

    private static JsonObject json(Address a) {
        return Json.obj("id", a.id, "name", a.name, "mobile", a.mobile, "area", a.area, "address", a.address,
                "zipCode", a.zipCode, "isDefault", a.isDefault);
    }

    // ---- feedback and complaints

    /** Multipart ideaTime, idea, ideaUser, tokenId, ideaType, conCode, Img files. */
    private Object addIdea(Request req) {
        Store.User user = byMobile(req.field("ideaUser"), req.field("tokenId"));
        Care care = care();
        synchronized (care) {
            Idea idea = new Idea();
            idea.id = care.nextId("F");
            idea.ideaUser = user.mobile;
            idea.ideaType = req.field("ideaType", "1");
            idea.conCode = req.field("conCode", "");
            idea.idea = required(req, "idea", "意见不能为空");
            String time = req.field("ideaTime", "");
            idea.ideaTimeStr = time.isEmpty() ? time(System.currentTimeMillis()) : time;
            for (Request.FilePart img : req.files("Img")) {
                idea.imagePath.add(keep(care, img, ".jpg"));
            }
            care.ideas.add(idea);
            return Reply.success("提交成功", null);
        }
    }

    /** ideaUser, tokenId: the user's feedback and complaints. */
    private Object queryIdeas(Request req) {
        Store.User user = byMobile(req.field("ideaUser"), req.field("tokenId"));
        List<Idea> list = new ArrayList<Idea>();
        Care care = care();
        synchronized (care) {
            for (Idea idea : care.ideas) {
                if (idea.ideaUser.equals(user.mobile)) {
                    list.add(idea);
                }
            }
            return Json.tree(list);
        }
    }

    /** id, userResult, tokenId: the user rates the answer. */
    private Object updateIdea(Request req) {
        Care care = care();
        synchronized (care) {
            for (Idea idea : care.ideas) {
                if (idea.id.equals(req.field("id"))) {
                    byMobile(idea.ideaUser, req.field("tokenId"));
                    if (!"1".equals(idea.dealState)) {
                        throw new Failure("该反馈尚未处理");
                    }
                    idea.userResult = required(req, "userResult", "请选择评价");
                    return Reply.success("评价成功", null);
                }
            }
        }
        throw new Failure("反馈不存在");
    }

    // ---- FAQ and numbers

    /** uCode: the FAQ topics. */
    private Object titleView(Request req) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject topic : care().data.list("faq")) {
            list.add(problem(topic));
        }
        return list;
    }

    /** uCode, pCode: the questions of a topic. */
    private Object titleChildView(Request req) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonObject topic = care().data.first("faq", "code", req.field("pCode", ""));
        if (topic != null && topic.has("children")) {
            for (JsonElement child : topic.getAsJsonArray("children")) {
                list.add(problem(child.getAsJsonObject()));
            }
        }
        return list;
    }

    private static JsonObject problem(JsonObject o) {
        return Json.obj("code", Json.string(o, "code"), "tName", Json.string(o, "tName"), "tText", o.get("tText"));
    }

    /** province, telType ALART|SERVICE|SAFE, condition: the numbers of that kind, nationwide and the province's own. */
    private Object queryTel(Request req) {
        String province = req.field("province", "");
        String condition = req.field("condition", "");
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject tel : care().data.where("tels", "telType", req.field("telType", ""))) {
            String own = Json.string(tel, "province");
            String name = Json.string(tel, "callName");
            if ((own == null || own.isEmpty() || own.equals(province)) && name.contains(condition)) {
                list.add(Json.obj("callName", name, "callNumber", Json.string(tel, "callNumber")));
            }
        }
        return list;
    }

    // ---- road reports

    /** sendUser, tokenId: the user's reports, oldest first. */
    private Object listReports(Request req) {
        Store.User user = byMobile(req.field("sendUser"), req.field("tokenId"));
        List<JsonObject> list = new ArrayList<JsonObject>();
        Care care = care();
        synchronized (care) {
            for (Report r : care.reports) {
                if (r.sendUser.equals(user.mobile)) {
                    list.add(Json.obj("address", r.address, "sendTime", r.sendTime, "type", r.type,
                            "content", r.content, "videoPath", r.videoPath, "imagePath", r.imagePath,
                            "soundPath", r.soundPath));
                }
            }
        }
        return list;
    }

    /** Multipart sendUser, content, address, addressPoint, tokenId, soundSize + sc, videoSize + thumbnail + vp, Img. */
    private Object addReport(Request req) {
        Store.User user = byMobile(req.field("sendUser"), req.field("tokenId"));
        Care care = care();
        synchronized (care) {
            Report r = new Report();
            r.sendUser = user.mobile;
            r.address = req.field("address", "未知位置");
            r.addressPoint = req.field("addressPoint", "");
            r.sendTime = time(System.currentTimeMillis());
            r.content = req.field("content", "");
            Request.FilePart sound = req.file("sc");
            Request.FilePart video = req.file("vp");
            List<Request.FilePart> images = req.files("Img");
            if (sound != null) {
                r.type = 3;
                r.soundPath = keep(care, sound, ".amr");
                r.soundSize = req.field("soundSize", "");
            } else if (video == null && images.isEmpty()) {
                if (r.content.isEmpty()) {
                    throw new Failure("请输入路况内容或添加图片视频");
                }
                r.type = 0;
            } else {
                r.type = r.content.isEmpty() ? 1 : 2;
                if (video != null) {
                    r.videoPath = keep(care, video, ".mp4");
                    r.videoSize = req.field("videoSize", "");
                    Request.FilePart thumbnail = req.file("thumbnail");
                    if (thumbnail != null) {
                        // served beside the video, with .jpg for its extension
                        String name = r.videoPath.substring(FILE_URL.length(), r.videoPath.lastIndexOf('.')) + ".jpg";
                        care.files.put(name, thumbnail);
                    }
                }
                for (Request.FilePart img : images) {
                    r.imagePath.add(keep(care, img, ".jpg"));
                }
            }
            care.reports.add(r);
            return Reply.success("上传成功", null);
        }
    }

    // ---- files

    private Object file(Request req) {
        Request.FilePart file = care().files.get(req.pathVar("name"));
        if (file == null) {
            return Reply.text(404, "no such file");
        }
        String name = req.pathVar("name");
        String type = name.endsWith(".amr") ? "audio/amr" : name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".png") ? "image/png" : "image/jpeg";
        return Reply.file(type, file.data);
    }

    /** Keeps an uploaded file and returns the address it is served at. */
    private static String keep(Care care, Request.FilePart part, String defaultExtension) {
        String fileName = part.fileName == null ? "" : part.fileName;
        String extension = fileName.lastIndexOf('.') >= 0 ? fileName.substring(fileName.lastIndexOf('.')) : defaultExtension;
        String name = care.nextId("f") + "_" + System.currentTimeMillis() + extension;
        care.files.put(name, part);
        return FILE_URL + name;
    }

    // ---- helpers

    private static Store.User session(Request req) {
        return Backend.state().session(req.field("uCode"), req.field("tokenId"));
    }

    /** The user of an HttpHelper request, named by mobile number; its tokenId must be the session's. */
    private static Store.User byMobile(String mobile, String tokenId) {
        Store.User user = Backend.state().userByMobile(mobile);
        if (user == null) {
            throw new Failure("请先登录账号");
        }
        return Backend.state().session(user.uCode, tokenId);
    }

    private static String required(Request req, String name, String message) {
        String value = req.field(name, "").trim();
        if (value.isEmpty()) {
            throw new Failure(message);
        }
        return value;
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(millis));
    }
}
