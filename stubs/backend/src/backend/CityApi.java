/*
 * Backend stand-in (not the real server): the city services and the second-bridge monthly ticket
 * (com.cynofen, JsonHandler's envelope, under /svm/ on the several hosts the screens name).
 *
 * Cities: provinces, their cities and each city's services come from stubs/backend/city.json
 * (names without 市; a name is matched with or without it). setDefaultCity puts a city first in the
 * user's common cities (three at most), which queryCommonCity lists.
 *
 * Monthly ticket: a ticket card (city.json ticketCards) belongs to one plate and is paid up to its
 * lastMonth. A user may recharge it for a car of their list (CarApi) that is verified (bind state 1,
 * or 5 through its owner) and carries the card's plate, for at most twelve months paid ahead of the
 * current month (queryQuaByCar). The order (a POST to ticketProcedure, whose GET is the procedure
 * page) is an unpaid Order with a trade number and the text handed to Alipay. Alipay's payment
 * notice (alipayPaid(tradeNo), called by whoever plays Alipay: a test) marks it paid, moves the
 * card's lastMonth on and leaves the user a MONTH_TICKET_RECHARGE_MESSAGE (MessageApi) naming the
 * bill. queryTradeNo answers whether it is paid; updateIsConfirm records that the user has seen the
 * result (an order left unpaid is closed then). Paid orders are the bills: queryRechargeList pages
 * them, newest first, grouped by month; queryRecharge and queryRechargeByTradeNo give one.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class CityApi implements Api {

    private static final String CITY = "/svm/city/free/";
    private static final String TP = "/svm/tp/free/";
    private static final String TR = "/svm/tr/free/";
    private static final int PAGE_SIZE = 10;
    /** Months a card may be paid ahead, the current one included. */
    private static final int MAX_MONTHS = 12;

    /** A monthly-ticket order; paid, it is a bill. */
    public static final class Order {
        public String id;
        public String tradeNo;
        public String uCode;
        public String carNo;
        public String carColor;
        public String cardNo;
        public String typeId;
        public String title;
        public int month;
        public String unitPrice;
        public int price;
        public String method;
        public String serviceId;
        public Date createTime;
        /** The card's expiry once this order is paid ("" before). */
        public String expMonth = "";
        public boolean paid;
        public boolean confirmed;
        /** Left unpaid by the user: it can no longer be paid. */
        public boolean closed;
    }

    /** The area's state: common cities, the cards' paid months, the orders. */
    public static final class Tickets {
        public final Data data;
        /** uCode -> common city names, the last chosen first. */
        public final Map<String, List<String>> commonCities = new LinkedHashMap<String, List<String>>();
        /** cardNo -> last month paid ("yyyy-MM"). */
        public final Map<String, String> lastMonths = new LinkedHashMap<String, String>();
        public final List<Order> orders = new ArrayList<Order>();
        private int orderCount;

        Tickets() {
            data = Data.load(new File(Backend.home(), "city.json"));
            for (JsonObject card : data.list("ticketCards")) {
                lastMonths.put(Json.string(card, "cardNo"), Json.string(card, "lastMonth"));
            }
        }

        public synchronized Order order(String tradeNo) {
            for (Order order : orders) {
                if (order.tradeNo.equals(tradeNo)) {
                    return order;
                }
            }
            return null;
        }

        /** Alipay's payment notice for an order: paid, the card's months move on. */
        public synchronized boolean alipayPaid(String tradeNo) {
            Order order = order(tradeNo);
            if (order == null || order.paid || order.closed) {
                return false;
            }
            String last = addMonths(firstUnpaid(lastMonths.get(order.cardNo)), order.month - 1);
            lastMonths.put(order.cardNo, last);
            order.expMonth = expiry(last);
            order.paid = true;
            MessageApi.add(order.uCode, "MONTH_TICKET_RECHARGE_MESSAGE", order.id, "月票充值成功",
                    "月票卡" + order.cardNo + "已充值" + order.month + "个月，有效期至" + order.expMonth);
            return true;
        }
    }

    @Override
    public void register(Routes r) {
        r.add(Envelope.JSON_HANDLER, CITY + "queryCommonCity.htm", this::commonCities);
        r.add(Envelope.JSON_HANDLER, CITY + "queryCity.htm", this::cities);
        r.add(Envelope.JSON_HANDLER, CITY + "setDefaultCity.htm", this::setDefaultCity);
        r.add(Envelope.JSON_HANDLER, CITY + "queryCityService.htm", this::cityServices);
        r.add(Envelope.JSON_HANDLER, TP + "queryDefaultCar.htm", this::defaultCar);
        r.add(Envelope.JSON_HANDLER, TP + "queryQuaByCar.htm", this::qualification);
        r.add(Envelope.JSON_HANDLER, TR + "queryCar.htm", this::hasVerifiedCar);
        r.get(Envelope.PLAIN, TR + "ticketProcedure.htm", this::procedurePage);
        r.post(Envelope.JSON_HANDLER, TR + "ticketProcedure.htm", this::order);
        r.add(Envelope.JSON_HANDLER, TR + "queryTradeNo.htm", this::tradeState);
        r.add(Envelope.JSON_HANDLER, TR + "updateIsConfirm.htm", this::confirm);
        r.add(Envelope.JSON_HANDLER, TR + "queryRechargeList.htm", this::bills);
        r.add(Envelope.JSON_HANDLER, TR + "queryRecharge.htm", this::billById);
        r.add(Envelope.JSON_HANDLER, TR + "queryRechargeByTradeNo.htm", this::billByTradeNo);
    }

    public static Tickets tickets() {
        return Backend.state().area(Tickets.class, Tickets::new);
    }

    // ---- cities

    /** uCode[, tokenId]: the user's common cities. */
    private Object commonCities(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        List<JsonObject> value = new ArrayList<JsonObject>();
        for (String city : common(user.uCode)) {
            value.add(Json.obj("city", city));
        }
        return value;
    }

    /**
     * provinceId, selectText: the cities of a province whose name holds the text; without a
     * province, the provinces whose name holds it (all of them for no text), else the cities.
     */
    private Object cities(Request request) {
        String provinceId = request.field("provinceId", "").trim();
        String text = request.field("selectText", "").trim();
        List<JsonObject> value = new ArrayList<JsonObject>();
        for (JsonObject province : tickets().data.list("provinces")) {
            if (provinceId.isEmpty() && Json.string(province, "name").contains(text)) {
                value.add(place(province, "0"));
            }
        }
        if (!value.isEmpty()) {
            return value;
        }
        for (JsonObject province : tickets().data.list("provinces")) {
            if (provinceId.isEmpty() || provinceId.equals(Json.string(province, "id"))) {
                for (JsonObject city : list(province, "cities")) {
                    if (Json.string(city, "name").contains(text)) {
                        value.add(place(city, "1"));
                    }
                }
            }
        }
        return value;
    }

    /** city, uCode[, tokenId]: the city becomes the user's first common city. */
    private Object setDefaultCity(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        JsonObject city = city(request.field("city", ""));
        if (city == null) {
            throw new Failure("该城市暂未开通城市服务");
        }
        List<String> common = common(user.uCode);
        common.remove(Json.string(city, "name"));
        common.add(0, Json.string(city, "name"));
        while (common.size() > 3) {
            common.remove(common.size() - 1);
        }
        return Reply.success("设置成功", null);
    }

    /** cityName, selectText: the city's services whose title holds the text. */
    private Object cityServices(Request request) {
        JsonObject city = city(request.field("cityName", ""));
        String text = request.field("selectText", "").trim();
        List<JsonObject> value = new ArrayList<JsonObject>();
        if (city != null) {
            for (JsonObject service : list(city, "services")) {
                if (Json.string(service, "title").contains(text)) {
                    value.add(service);
                }
            }
        }
        return value;
    }

    // ---- cars and qualification

    /** carNo "", carColor "", uCode, tokenId: the car in use, else the first verified car, or null. */
    private Object defaultCar(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        CarApi.Car car = CarApi.carInUse(user.uCode);
        if (car == null || !verified(car)) {
            car = null;
            for (CarApi.Car each : CarApi.cars(user.uCode)) {
                if (car == null && verified(each)) {
                    car = each;
                }
            }
        }
        return car == null ? null : Json.obj("carPlateNo", car.carNo, "carPlateColor", car.carPlateColor);
    }

    /** uCode: "Y" when the user has a verified car. */
    private Object hasVerifiedCar(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        for (CarApi.Car car : CarApi.cars(user.uCode)) {
            if (verified(car)) {
                return "Y";
            }
        }
        return "N";
    }

    /** carNo, carColor, uCode, cardNo, tokenId: whether the card can be recharged for the car. */
    private Object qualification(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        JsonObject value = qualify(user, request.field("carNo", ""), request.field("carColor", ""),
                request.field("cardNo", "").trim());
        String message = Json.string(value, "message");
        value.remove("message");
        return Reply.success(message, value);
    }

    /**
     * The qualification answer (qualification Y/N and the card's fields, every one present) with
     * the reason of an N in "message".
     */
    private JsonObject qualify(Store.User user, String carNo, String carColor, String cardNo) {
        CarApi.Car car = CarApi.state().find(user.uCode, carNo, carColor);
        JsonObject card = null;
        for (JsonObject each : tickets().data.list("ticketCards")) {
            if (cardNo.equals(Json.string(each, "cardNo"))) {
                card = each;
            }
        }
        String message = "";
        if (car == null || !verified(car)) {
            message = "该车辆未通过认证，请先认证车辆";
        } else if (card == null) {
            message = "月票卡号不存在";
        } else if (!carNo.equals(Json.string(card, "carNo")) || !carColor.equals(Json.string(card, "carColor"))) {
            message = "该月票卡不属于此车辆";
        }
        JsonObject type = card == null ? null : tickets().data.first("ticketTypes", "typeId", Json.string(card, "typeId"));
        String last = card == null ? "" : tickets().lastMonths.get(cardNo);
        int rechargeable = card == null ? 0 : MAX_MONTHS - monthsAhead(last);
        if (message.isEmpty() && rechargeable <= 0) {
            message = "该月票卡已预充" + MAX_MONTHS + "个月，暂不能充值";
        }
        return Json.obj(
                "qualification", message.isEmpty() ? "Y" : "N",
                "message", message,
                "unitPrice", type == null ? "" : Json.string(type, "unitPrice"),
                "cardNo", cardNo,
                "lastMonth", last,
                "typeId", type == null ? "" : Json.string(type, "typeId"),
                "type", type == null ? "" : Json.string(type, "type"),
                "carId", car == null ? "" : car.id,
                "cloud", car == null ? "" : Json.string(CarApi.row(car), "isCloud"),
                "rechargeableMonth", Math.max(rechargeable, 0),
                "expMonth", card == null ? "" : expiry(last));
    }

    // ---- orders and bills

    private Object procedurePage(Request request) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>申办流程</title></head><body>"
                + "<h3>南京二桥月票申办流程</h3>"
                + "<p>1. 车主持行驶证、身份证到南京二桥收费站服务窗口申请月票卡，登记车牌。</p>"
                + "<p>2. 收费站开通月票功能后，在本应用认证该车辆。</p>"
                + "<p>3. 在城市服务中输入月票卡号，选择月数，在线充值。</p>"
                + "</body></html>");
    }

    /**
     * carNo, carColor, cardNo, month, price, unitPrice, typeId, carId, id (the service), method,
     * uCode, tokenId: an unpaid order; value {tradeNo, orderInfo (what Alipay is handed)}.
     */
    private Object order(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        String cardNo = request.field("cardNo", "").trim();
        JsonObject qualification = qualify(user, request.field("carNo", ""), request.field("carColor", ""), cardNo);
        if ("N".equals(Json.string(qualification, "qualification"))) {
            throw new Failure(Json.string(qualification, "message"));
        }
        int month = number(request.field("month"));
        int rechargeable = qualification.get("rechargeableMonth").getAsInt();
        if (month < 1 || month > rechargeable) {
            throw new Failure("最多可充值" + rechargeable + "个月");
        }
        String unitPrice = Json.string(qualification, "unitPrice");
        int price = (int) (Double.parseDouble(unitPrice) * month);
        if (number(request.field("price")) != price) {
            throw new Failure("订单金额有误，请重新选择");
        }
        Tickets tickets = tickets();
        synchronized (tickets) {
            Order order = new Order();
            order.id = String.valueOf(++tickets.orderCount);
            order.createTime = new Date();
            order.tradeNo = "TR" + new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA).format(order.createTime)
                    + String.format(Locale.ROOT, "%04d", tickets.orderCount);
            order.uCode = user.uCode;
            order.carNo = request.field("carNo");
            order.carColor = request.field("carColor");
            order.cardNo = cardNo;
            order.typeId = Json.string(qualification, "typeId");
            order.month = month;
            order.unitPrice = unitPrice;
            order.price = price;
            order.method = request.field("method", "ALIPAY");
            order.serviceId = request.field("id", "");
            order.title = serviceTitle(order.serviceId, Json.string(qualification, "type"));
            tickets.orders.add(order);
            String orderInfo = "out_trade_no=" + order.tradeNo + "&total_amount=" + price
                    + "&subject=" + order.title + "&body=" + cardNo + "," + month;
            return Json.obj("tradeNo", order.tradeNo, "orderInfo", orderInfo);
        }
    }

    /** tradeNo, uCode, tokenId: "Y" once Alipay has paid the order. */
    private Object tradeState(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        return ownOrder(user, request.field("tradeNo")).paid ? "Y" : "N";
    }

    /** carNo, carColor, id (the trade number), isPay, tokenId, uCode: the user has seen the result. */
    private Object confirm(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        Order order = ownOrder(user, request.field("id"));
        synchronized (tickets()) {
            order.confirmed = true;
            if (!order.paid) {
                order.closed = true;
            }
        }
        return Reply.success("", null);
    }

    /** uCode, pageNum, tokenId: a page of the user's bills {month: [{id, createTimeStr, price, title}]}, or null. */
    private Object bills(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        List<Order> paid = new ArrayList<Order>();
        for (Order order : tickets().orders) {
            if (order.paid && order.uCode.equals(user.uCode)) {
                paid.add(0, order);
            }
        }
        int from = (Math.max(number(request.field("pageNum")), 1) - 1) * PAGE_SIZE;
        if (from >= paid.size()) {
            return null;
        }
        JsonObject value = new JsonObject();
        SimpleDateFormat group = new SimpleDateFormat("yyyy年MM月", Locale.CHINA);
        for (Order order : paid.subList(from, Math.min(from + PAGE_SIZE, paid.size()))) {
            String name = group.format(order.createTime);
            if (!value.has(name)) {
                value.add(name, new com.google.gson.JsonArray());
            }
            value.getAsJsonArray(name).add(Json.obj("id", order.id, "createTimeStr", time(order.createTime),
                    "price", String.valueOf(order.price), "title", order.title));
        }
        return value;
    }

    /** id, tokenId: one bill. */
    private Object billById(Request request) {
        for (Order order : tickets().orders) {
            if (order.paid && order.id.equals(request.field("id"))) {
                Backend.state().session(order.uCode, request.field("tokenId"));
                return bill(order);
            }
        }
        throw new Failure("账单不存在");
    }

    /** tradeNo, uCode, tokenId: one bill. */
    private Object billByTradeNo(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        Order order = ownOrder(user, request.field("tradeNo"));
        if (!order.paid) {
            throw new Failure("订单未支付");
        }
        return bill(order);
    }

    private static JsonObject bill(Order order) {
        return Json.obj("price", String.valueOf(order.price), "title", order.title, "ticketMoney", null,
                "month", String.valueOf(order.month), "expMonth", order.expMonth, "carPlateNo", order.carNo,
                "cardNo", order.cardNo, "unitPrice", order.unitPrice, "createTimeStr", time(order.createTime),
                "tradeNo", order.tradeNo, "method", order.method);
    }

    private static Order ownOrder(Store.User user, String tradeNo) {
        Order order = tickets().order(tradeNo);
        if (order == null || !order.uCode.equals(user.uCode)) {
            throw new Failure("订单不存在");
        }
        return order;
    }

    // ---- helpers

    private static boolean verified(CarApi.Car car) {
        String state = CarApi.state().bindState(car);
        return "1".equals(state) || "5".equals(state);
    }

    private static List<String> common(String uCode) {
        Tickets tickets = tickets();
        List<String> list = tickets.commonCities.get(uCode);
        if (list == null) {
            list = new ArrayList<String>();
            tickets.commonCities.put(uCode, list);
        }
        return list;
    }

    /** The city of this name (with or without 市), or null. */
    private static JsonObject city(String name) {
        String bare = name.trim().replace("市", "");
        for (JsonObject province : tickets().data.list("provinces")) {
            for (JsonObject city : list(province, "cities")) {
                if (!bare.isEmpty() && bare.equals(Json.string(city, "name"))) {
                    return city;
                }
            }
        }
        return null;
    }

    private static String serviceTitle(String serviceId, String fallback) {
        for (JsonObject province : tickets().data.list("provinces")) {
            for (JsonObject city : list(province, "cities")) {
                for (JsonObject service : list(city, "services")) {
                    if (serviceId.equals(Json.string(service, "id"))) {
                        return Json.string(service, "title");
                    }
                }
            }
        }
        return fallback;
    }

    private static JsonObject place(JsonObject place, String type) {
        return Json.obj("id", Json.string(place, "id"), "name", Json.string(place, "name"), "type", type);
    }

    private static List<JsonObject> list(JsonObject parent, String name) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        if (parent.has(name)) {
            for (com.google.gson.JsonElement element : parent.getAsJsonArray(name)) {
                list.add(element.getAsJsonObject());
            }
        }
        return list;
    }

    private static int number(String text) {
        try {
            return (int) Double.parseDouble(text == null ? "" : text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static String currentMonth() {
        return new SimpleDateFormat("yyyy-MM", Locale.ROOT).format(new Date());
    }

    /** The first month not yet paid: the one after the last paid, or the current one if that is later. */
    private static String firstUnpaid(String last) {
        String next = addMonths(last, 1);
        String current = currentMonth();
        return next.compareTo(current) > 0 ? next : current;
    }

    /** Months paid from the current one on (0 when the card has run out). */
    private static int monthsAhead(String last) {
        String current = currentMonth();
        int months = 0;
        for (String m = current; m.compareTo(last) <= 0 && months <= MAX_MONTHS; m = addMonths(m, 1)) {
            months++;
        }
        return months;
    }

    private static String addMonths(String month, int count) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM", Locale.ROOT).parse(month));
            calendar.add(Calendar.MONTH, count);
            return new SimpleDateFormat("yyyy-MM", Locale.ROOT).format(calendar.getTime());
        } catch (java.text.ParseException e) {
            throw new IllegalStateException("bad month " + month, e);
        }
    }

    /** The last day of a month ("yyyy-MM-dd"). */
    private static String expiry(String month) {
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(new SimpleDateFormat("yyyy-MM", Locale.ROOT).parse(month));
            calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
            return new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).format(calendar.getTime());
        } catch (java.text.ParseException e) {
            throw new IllegalStateException("bad month " + month, e);
        }
    }

    private static String time(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(date);
    }
}
