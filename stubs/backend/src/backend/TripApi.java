/*
 * Backend stand-in (not the real server): the trip endpoints (JsonHandler's envelope): the open trip
 * (currentOpenUseInfo), booking a trip (addInfo), cancelling it (closeUseInfo), the car that pays
 * online (queryCloudCars), a scanned station code (scanStation), a scanned pay QR's order
 * (getPayState) and the user's pay code (getPayCode). Whether a car may be booked (isSubscribeCar)
 * and the owner's SMS code (checkMsg) are CarApi's: an open trip holds its car there.
 *
 * Trips are rows of CoreApi.Trips, the list that queryInfo shows on Home: a trip is an
 * "appointment" row whose state goes appointment -> enter -> out (or close when cancelled); entering
 * adds an "enter" row (its id is the trip's enterId), leaving adds an "out" row, the exit record,
 * whose detail.conCode is the order that getPayState checks. A scan with no open trip opens one.
 *
 * A station code is Base64(DES("b|" + stationCode [+ "|" + lane], HttpUrlUtil.key)) (stationCode of
 * data.json "stations"); a scan sent with a location ("lng,lat") must be near the station. A car's
 * user is the one who uses it (CoreApi.CarsInUse), else the one whose login car (orderCarNo) it is;
 * its owner is its passed verification (CarApi): a trip row's carState is MY_BIND, BINDED (bindUCode
 * the owner) or TEM_CAR (no owner).
 * A pay code is valid for PAY_CODE_MILLIS after it is issued; payCode(code) is what a toll lane's
 * scan check asks.
 */
package backend;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class TripApi implements Api {

    /** How long an issued pay code is accepted (the app draws a new one every 180 s). */
    public static final long PAY_CODE_MILLIS = 180 * 1000L;
    /** How far from a station (metres) a scan with a location is accepted. */
    public static final double SCAN_RADIUS_METRES = 2000;

    /** Issued pay codes and the orders' pay state. */
    public static final class Codes {
        public final Map<String, PayCode> byCode = new HashMap<String, PayCode>();
        /** conCodes of the orders that are paid. */
        public final Map<String, Boolean> paid = new HashMap<String, Boolean>();
        int orders;
    }

    /** A pay code: whose, for which car, when issued. */
    public static final class PayCode {
        public String code;
        public String uCode;
        public String plateNo;
        public String plateColor;
        public long issuedAt;
    }

    @Override
    public void register(Routes routes) {
        routes.add(Envelope.JSON_HANDLER, "/zpay/useinfo/free/currentOpenUseInfo.htm", this::currentOpenUseInfo);
        routes.add(Envelope.JSON_HANDLER, "/zpay/useinfo/free/addInfo.htm", this::addInfo);
        routes.add(Envelope.JSON_HANDLER, "/zpay/useinfo/free/closeUseInfo.htm", this::closeUseInfo);
        routes.add(Envelope.JSON_HANDLER, "/zpay/tempCar/free/queryCloudCars.htm", this::queryCloudCars);
        routes.add(Envelope.JSON_HANDLER, "/zpay/card/free/scanStation.htm", this::scanStation);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mpay/free/getPayState.htm", this::getPayState);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mpay/free/getPayCode.htm", this::getPayCode);
    }

    // ---- endpoints

    /** uCode: the open trip {id, state, enterStation, outStation, enterId}, or null. */
    private Object currentOpenUseInfo(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        CoreApi.Trip trip = openTrip(user.uCode);
        if (trip == null) {
            return null;
        }
        return Json.obj("id", trip.id, "state", trip.state,
                "enterStation", text(Json.string(trip.detail, "enterStationName")),
                "outStation", text(Json.string(trip.detail, "outStationName")),
                "enterId", text(Json.string(trip.detail, "enterId")));
    }

    /**
     * uCode, carNo, carColor, carType, enterStationName, enterStationNo, outStationName,
     * outStationCode, bridgeStationID, carWeight, appointment, fee, state IN_USE, appointmentId,
     * tokenId: books a trip for a car that a user uses or owns, or that is in the user's list.
     */
    private Object addInfo(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        String carNo = request.field("carNo", "").trim();
        String carColor = request.field("carColor", "").trim();
        String enterName = request.field("enterStationName", "").trim();
        String outName = request.field("outStationName", "").trim();
        if (carNo.isEmpty() || enterName.isEmpty() || outName.isEmpty()) {
            throw new Failure("预约信息不完整");
        }
        if (user(carNo, carColor) == null && owner(carNo, carColor) == null
                && CarApi.state().find(user.uCode, carNo, carColor) == null) {
            throw new Failure("该车辆不存在");
        }
        if (openTrip(user.uCode) != null) {
            throw new Failure("您还有未结束的行程");
        }
        if (openTripOfCar(carNo, carColor) != null) {
            throw new Failure("该车辆已预约通行");
        }
        JsonObject detail = Json.obj("carNo", carNo, "carColor", carColor,
                "carType", request.field("carType", ""), "carWeight", request.field("carWeight", ""),
                "enterStationName", enterName, "enterStationNo", request.field("enterStationNo", ""),
                "enterStationCoord", coord(request.field("enterStationNo")),
                "outStationName", outName, "outStationCode", request.field("outStationCode", ""),
                "outStationCoord", coord(request.field("outStationCode")),
                "bridgeStationID", request.field("bridgeStationID", ""), "fee", request.field("fee", ""),
                "appointmentTime", now(), "enterId", "");
        book(user, carNo, carColor, "appointment", detail);
        return Reply.success("预约成功", null);
    }

    /** id ("tripId" or "tripId,enterId"), state close, tokenId: cancels an open trip. */
    private Object closeUseInfo(Request request) {
        CoreApi.Trips trips = trips();
        String[] ids = request.field("id", "").split(",");
        CoreApi.Trip trip = trips.byId(ids[0].trim());
        if (trip == null || !"appointment".equals(trip.infoType)) {
            throw new Failure("预约不存在");
        }
        Backend.state().session(trip.uCode, request.field("tokenId"));
        if (!"close".equals(request.field("state"))) {
            throw new Failure("状态错误");
        }
        if (!trip.open()) {
            throw new Failure("该预约已结束");
        }
        setState(trip, "close");
        CoreApi.Trip enter = trips.byId(text(Json.string(trip.detail, "enterId")));
        if (enter != null) {
            enter.state = "close";
            enter.currentState = "close";
        }
        return Reply.success("取消成功", null);
    }

    /** uCode: the car that pays online {isCloud Y|N, carNo, carType, carPlateColor}. */
    private Object queryCloudCars(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        JsonObject car = carOf(user);
        if (car == null) {
            return Json.obj("isCloud", "N", "carNo", "", "carType", "", "carPlateColor", "");
        }
        return Json.obj("isCloud", "Y", "carNo", Json.string(car, "carNo"),
                "carType", text(Json.string(car, "carType")), "carPlateColor", Json.string(car, "carPlateColor"));
    }

    /**
     * carNo, plateColor, carType, scanInfo (a station code), location ("lng,lat" or ""):
     * {resultCode enterok|outok|enterfail, resultMessage}.
     */
    private Object scanStation(Request request) {
        return scan(request.field("carNo", "").trim(), request.field("plateColor", "").trim(),
                request.field("carType", ""), request.field("scanInfo", "").trim(), request.field("location", "").trim());
    }

    /** A car's scan of a station code (scanStation): enters, leaves, or is refused with a message. */
    public static JsonObject scan(String carNo, String carColor, String carType, String scanInfo, String location) {
        String plain = Des.decrypt(scanInfo, Envelope.JSON_HANDLER.key);
        if (plain == null || !plain.startsWith("b|")) {
            throw new Failure("无效二维码");
        }
        String[] parts = plain.split("\\|");
        JsonObject station = parts.length > 1 ? Backend.data().first("stations", "stationCode", parts[1]) : null;
        if (station == null) {
            return result("enterfail", "收费站不存在");
        }
        if (!location.isEmpty() && !(distance(location, Json.string(station, "stationCoord")) <= SCAN_RADIUS_METRES)) {
            return result("enterfail", "请在收费站附近扫码");
        }
        Store.User user = user(carNo, carColor);
        if (user == null) {
            return result("enterfail", "该车辆未开通扫码通行");
        }
        String lane = parts.length > 2 ? parts[2] : "";
        CoreApi.Trip trip = openTrip(user.uCode);
        if (trip == null) {
            JsonObject detail = Json.obj("carNo", carNo, "carColor", carColor,
                    "carType", carType, "carWeight", "",
                    "enterStationName", "", "enterStationNo", "", "enterStationCoord", "",
                    "outStationName", "", "outStationCode", "", "outStationCoord", "",
                    "bridgeStationID", "", "fee", "", "appointmentTime", now(), "enterId", "");
            trip = book(user, carNo, carColor, "appointment", detail);
        } else if (!carNo.equals(trip.carNo)) {
            return result("enterfail", "您有其他车辆的行程未结束");
        }
        if ("appointment".equals(trip.state)) {
            enter(trip, station, lane);
            return result("enterok", "进站成功");
        }
        leave(user, trip, station);
        return result("outok", "出站成功");
    }

    /** conCode: success while the order is to be paid. */
    private Object getPayState(Request request) {
        String conCode = request.field("conCode", "").trim();
        if (order(conCode) == null) {
            throw new Failure("订单不存在");
        }
        if (paid(conCode)) {
            throw new Failure("订单已支付");
        }
        return Reply.success("待支付", null);
    }

    /** uCode, tokenId [, plateNo, plateColor]: a new pay code, which replaces the user's last one. */
    private Object getPayCode(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        Codes codes = codes();
        synchronized (codes) {
            codes.byCode.values().removeIf(old -> old.uCode.equals(user.uCode));
            PayCode code = new PayCode();
            do {
                code.code = "28" + Backend.state().randomCode("0123456789", 16);
            } while (codes.byCode.containsKey(code.code));
            code.uCode = user.uCode;
            code.plateNo = request.field("plateNo", "").trim();
            code.plateColor = request.field("plateColor", "").trim();
            code.issuedAt = System.currentTimeMillis();
            codes.byCode.put(code.code, code);
            return code.code;
        }
    }

    // ---- what other areas and a toll lane ask

    /** A toll lane's scan check: the pay code if it is the current, unexpired one, else null. */
    public static PayCode payCode(String code) {
        Codes codes = codes();
        synchronized (codes) {
            PayCode payCode = code == null ? null : codes.byCode.get(code.trim());
            if (payCode == null || System.currentTimeMillis() - payCode.issuedAt > PAY_CODE_MILLIS) {
                return null;
            }
            return payCode;
        }
    }

    /** The exit record (an "out" row) of an order, or null. */
    public static CoreApi.Trip order(String conCode) {
        for (CoreApi.Trip row : allTrips()) {
            if ("out".equals(row.infoType) && conCode != null && conCode.equals(Json.string(row.detail, "conCode"))) {
                return row;
            }
        }
        return null;
    }

    /** Whether an order is paid; setPaid marks it (the payment areas). */
    public static boolean paid(String conCode) {
        Codes codes = codes();
        synchronized (codes) {
            return Boolean.TRUE.equals(codes.paid.get(conCode));
        }
    }

    public static void setPaid(String conCode, boolean paid) {
        Codes codes = codes();
        synchronized (codes) {
            codes.paid.put(conCode, paid);
        }
    }

    /** The user's open trip (an appointment row not out or closed), or null. */
    public static CoreApi.Trip openTrip(String uCode) {
        for (CoreApi.Trip row : trips().of(uCode)) {
            if ("appointment".equals(row.infoType) && row.open()) {
                return row;
            }
        }
        return null;
    }

    /**
     * A trip booked between two stations of data.json for a user's car (as the booking that the
     * fee forecast makes elsewhere; tests seed with it), or null when the user or car has one open.
     */
    public static CoreApi.Trip book(String uCode, String carNo, String carColor, String enterStationCode,
                                    String outStationCode, String fee) {
        Store.User user = Backend.state().user(uCode);
        JsonObject enter = Backend.data().first("stations", "stationCode", enterStationCode);
        JsonObject out = Backend.data().first("stations", "stationCode", outStationCode);
        if (user == null || enter == null || out == null || openTrip(uCode) != null || openTripOfCar(carNo, carColor) != null) {
            return null;
        }
        JsonObject detail = Json.obj("carNo", carNo, "carColor", carColor, "carType", "", "carWeight", "",
                "enterStationName", Json.string(enter, "stationName"), "enterStationNo", enterStationCode,
                "enterStationCoord", Json.string(enter, "stationCoord"),
                "outStationName", Json.string(out, "stationName"), "outStationCode", outStationCode,
                "outStationCoord", Json.string(out, "stationCoord"),
                "bridgeStationID", "", "fee", fee, "appointmentTime", now(), "enterId", "");
        return book(user, carNo, carColor, "appointment", detail);
    }

    /** The station code a station's QR holds (what a toll lane shows). */
    public static String stationCode(String stationCode, String lane) {
        return Des.encrypt("b|" + stationCode + (lane == null || lane.isEmpty() ? "" : "|" + lane),
                Envelope.JSON_HANDLER.key);
    }

    // ---- trips

    /** Adds a trip's appointment row for a user's car. */
    private static CoreApi.Trip book(Store.User user, String carNo, String carColor, String state, JsonObject detail) {
        Store.User owner = owner(carNo, carColor);
        CoreApi.Trip trip = new CoreApi.Trip();
        trip.uCode = user.uCode;
        trip.carNo = carNo;
        trip.carColor = carColor;
        trip.infoType = "appointment";
        trip.carState = owner == null ? "TEM_CAR" : owner.uCode.equals(user.uCode) ? "MY_BIND" : "BINDED";
        trip.bindUCode = owner == null ? "" : owner.uCode;
        trip.detail = detail;
        setState(trip, state);
        return trips().add(trip);
    }

    /** The trip enters at a station: an "enter" row, the trip's state enter. */
    private static void enter(CoreApi.Trip trip, JsonObject station, String lane) {
        JsonObject detail = trip.detail;
        detail.addProperty("enterStationName", Json.string(station, "stationName"));
        detail.addProperty("enterStationNo", Json.string(station, "stationCode"));
        detail.addProperty("enterStationCoord", Json.string(station, "stationCoord"));
        detail.addProperty("esTime", now());
        detail.addProperty("esLane", lane);
        CoreApi.Trip row = new CoreApi.Trip();
        row.uCode = trip.uCode;
        row.carNo = trip.carNo;
        row.carColor = trip.carColor;
        row.infoType = "enter";
        row.carState = trip.carState;
        row.bindUCode = trip.bindUCode;
        row.detail = Json.obj("carNo", trip.carNo, "carColor", trip.carColor,
                "enterStationName", Json.string(station, "stationName"),
                "enterStationNo", Json.string(station, "stationCode"), "esTime", now(), "esLane", lane);
        setState(row, "enter");
        trips().add(row);
        detail.addProperty("enterId", row.id);
        setState(trip, "enter");
    }

    /** The trip leaves at a station: an "out" row (the exit record and its order), state out. */
    private static void leave(Store.User user, CoreApi.Trip trip, JsonObject station) {
        JsonObject detail = trip.detail;
        String fee = text(Json.string(detail, "fee"));
        if (fee.isEmpty() || !Json.string(station, "stationCode").equals(Json.string(detail, "outStationCode"))) {
            double km = distance(text(Json.string(detail, "enterStationCoord")), Json.string(station, "stationCoord")) / 1000;
            fee = String.format("%.2f", (double) Math.max(5, Math.round(km * 0.45)));
        }
        detail.addProperty("outStationName", Json.string(station, "stationName"));
        detail.addProperty("outStationCode", Json.string(station, "stationCode"));
        detail.addProperty("outStationCoord", Json.string(station, "stationCoord"));
        detail.addProperty("outStationTime", now());
        detail.addProperty("fee", fee);
        Codes codes = codes();
        String conCode;
        synchronized (codes) {
            conCode = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++codes.orders);
        }
        detail.addProperty("conCode", conCode);
        CoreApi.Trip row = new CoreApi.Trip();
        row.uCode = trip.uCode;
        row.carNo = trip.carNo;
        row.carColor = trip.carColor;
        row.infoType = "out";
        row.carState = trip.carState;
        row.bindUCode = trip.bindUCode;
        row.detail = Json.obj("conCode", conCode, "carNo", trip.carNo, "carColor", trip.carColor,
                "enterStationName", Json.string(detail, "enterStationName"),
                "outStationName", Json.string(station, "stationName"),
                "outStationCode", Json.string(station, "stationCode"), "outStationTime", now(), "fee", fee,
                "payMethod", user.defaultPayType == null || user.defaultPayType.isEmpty() ? "USER_ACCOUNT" : user.defaultPayType);
        setState(row, "out");
        trips().add(row);
        CoreApi.Trip enter = trips().byId(text(Json.string(detail, "enterId")));
        if (enter != null) {
            setState(enter, "close");
        }
        setState(trip, "out");
    }

    private static void setState(CoreApi.Trip trip, String state) {
        trip.state = state;
        trip.currentState = state;
        if ("appointment".equals(trip.infoType)) {
            trip.detail.addProperty("currentState", state);
        }
    }

    private static CoreApi.Trip openTripOfCar(String carNo, String carColor) {
        for (CoreApi.Trip row : allTrips()) {
            if ("appointment".equals(row.infoType) && row.open() && carNo.equals(row.carNo)
                    && (carColor.isEmpty() || carColor.equals(row.carColor))) {
                return row;
            }
        }
        return null;
    }

    // ---- cars

    /** The car a user uses {carNo, carPlateColor, carType}: the car in use, else the login car; or null. */
    private static JsonObject carOf(Store.User user) {
        JsonObject car = Backend.state().area(CoreApi.CarsInUse.class, CoreApi.CarsInUse::new).of(user.uCode);
        if (car != null && !text(Json.string(car, "carNo")).isEmpty()) {
            return car;
        }
        if (user.orderCarNo != null && !user.orderCarNo.isEmpty()) {
            return Json.obj("carNo", user.orderCarNo, "carPlateColor", text(user.orderCarColor), "carType", "");
        }
        return null;
    }

    /** The user of a car: the one who uses it now (CoreApi.CarsInUse), else the one whose login car it is; or null. */
    private static Store.User user(String carNo, String carColor) {
        Store store = Backend.state();
        CoreApi.CarsInUse inUse = store.area(CoreApi.CarsInUse.class, CoreApi.CarsInUse::new);
        for (Store.User user : store.users()) {
            JsonObject car = inUse.of(user.uCode);
            if (car != null && carNo.equals(Json.string(car, "carNo"))
                    && (carColor.isEmpty() || carColor.equals(Json.string(car, "carPlateColor")))) {
                return user;
            }
        }
        for (Store.User user : store.users()) {
            if (carNo.equals(user.orderCarNo) && (carColor.isEmpty() || carColor.equals(user.orderCarColor))) {
                return user;
            }
        }
        return null;
    }

    /** The owner of a car (its passed verification, CarApi), or null. */
    private static Store.User owner(String carNo, String carColor) {
        CarApi.Binding owner = CarApi.state().owner(carNo, carColor);
        return owner == null ? null : Backend.state().user(owner.uCode);
    }

    // ---- helpers

    private static CoreApi.Trips trips() {
        return Backend.state().area(CoreApi.Trips.class, CoreApi.Trips::new);
    }

    private static List<CoreApi.Trip> allTrips() {
        List<CoreApi.Trip> all = new ArrayList<CoreApi.Trip>();
        for (Store.User user : Backend.state().users()) {
            all.addAll(trips().of(user.uCode));
        }
        return all;
    }

    private static Codes codes() {
        return Backend.state().area(Codes.class, Codes::new);
    }

    private static JsonObject result(String code, String message) {
        return Json.obj("resultCode", code, "resultMessage", message);
    }

    /** A station's coordinate "lng,lat" by its code ("" when unknown). */
    private static String coord(String stationCode) {
        JsonObject station = stationCode == null ? null : Backend.data().first("stations", "stationCode", stationCode.trim());
        return station == null ? "" : Json.string(station, "stationCoord");
    }

    /** Metres between two "lng,lat" points; NaN when one cannot be read. */
    static double distance(String a, String b) {
        try {
            String[] p = a.split(",");
            String[] q = b.split(",");
            double lat1 = Math.toRadians(Double.parseDouble(p[1].trim()));
            double lat2 = Math.toRadians(Double.parseDouble(q[1].trim()));
            double dLat = lat2 - lat1;
            double dLng = Math.toRadians(Double.parseDouble(q[0].trim()) - Double.parseDouble(p[0].trim()));
            double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                    + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
            return 2 * 6371000 * Math.asin(Math.sqrt(h));
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
