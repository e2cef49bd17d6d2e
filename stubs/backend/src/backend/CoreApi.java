/*
 * Backend stand-in (not the real server): what the main screen's Home tab and the account screens read
 * besides the account endpoints (AccountApi): the banners (notices) with their pages and images, the
 * trip list of queryInfo, the unread-message count, whether appointments are offered (isUserInfo),
 * the car in use (UseCar), the default pay type, the coupon order rule (configTicket), and the plain
 * pages AgreementActivity shows (user agreement, contact us). Banners, pages and the appointment
 * switch come from stubs/backend/core.json.
 *
 * Shared state that other areas write (each an area object, Backend.state().area(X.class, X::new)):
 *   Trips      the user's trips and cars as queryInfo lists them (newest first);
 *   CarsInUse  the car each user has chosen to use (uCode -> {carNo, carPlateColor, carType});
 *   Unread     unread counts per user: personal messages and system notices ("a;b" of the count).
 * The default pay type is Store.User.defaultPayType; the coupon rule Store.User.uSortCriteria and
 * isUseTicket.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class CoreApi implements Api {

    /** Rows of queryInfo, one page. */
    private static final int PAGE_SIZE = 7;

    /** Trips and car rows of the Home list, newest first. */
    public static final class Trips {
        private final List<Trip> all = new ArrayList<Trip>();
        private int count;

        /** Adds a row at the top of its user's list and gives it an id. */
        public synchronized Trip add(Trip trip) {
            trip.id = String.valueOf(++count);
            all.add(0, trip);
            return trip;
        }

        /** The rows of a user (by uCode), newest first. */
        public synchronized List<Trip> of(String uCode) {
            List<Trip> list = new ArrayList<Trip>();
            for (Trip trip : all) {
                if (trip.uCode.equals(uCode)) {
                    list.add(trip);
                }
            }
            return list;
        }

        /** The row with this id, or null. */
        public synchronized Trip byId(String id) {
            for (Trip trip : all) {
                if (trip.id.equals(id)) {
                    return trip;
                }
            }
            return null;
        }
    }

    /**
     * One row of the Home list, named as the app's Message reads it. infoType picks the row
     * (appointment, enter, out, recharge, wait); detail is the JSON the row shows (CardInfo:
     * carNo, enterStationName, outStationName, fee, appointmentTime, outStationTime, payMethod ...).
     */
    public static final class Trip {
        public String id;
        public String uCode;
        public String carNo;
        public String carColor;
        /** open, enter, out or close. */
        public String state;
        public String currentState;
        /** The car's relation to the user: MY_BIND, BINDED, NO_CAR, TEM_CAR. */
        public String carState;
        /** The owner's uCode when the car is bound by another user. */
        public String bindUCode;
        public String infoType;
        public JsonObject detail = new JsonObject();

        /** Whether the trip is still open (not out, not closed). */
        public boolean open() {
            return !"out".equals(currentState) && !"close".equals(currentState)
                    && !"out".equals(state) && !"close".equals(state);
        }
    }

    /** The car each user uses now. */
    public static final class CarsInUse {
        public final Map<String, JsonObject> byUCode = new HashMap<String, JsonObject>();

        public synchronized void use(String uCode, String carNo, String carPlateColor, String carType) {
            byUCode.put(uCode, Json.obj("carNo", carNo, "carPlateColor", carPlateColor, "carType", carType));
        }

        public synchronized void clear(String uCode) {
            byUCode.remove(uCode);
        }

        public synchronized JsonObject of(String uCode) {
            return byUCode.get(uCode);
        }
    }

    /** Unread counts per user. */
    public static final class Unread {
        public final Map<String, int[]> byUCode = new HashMap<String, int[]>();

        /** {personal messages, system notices} of a user (a live array). */
        public synchronized int[] of(String uCode) {
            int[] counts = byUCode.get(uCode);
            if (counts == null) {
                counts = new int[2];
                byUCode.put(uCode, counts);
            }
            return counts;
        }
    }

    @Override
    public void register(Routes routes) {
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/notices.htm", this::notices);
        routes.get(Envelope.PLAIN, "/zpay/notice/free/view.htm", this::notice);
        routes.get(Envelope.PLAIN, "/zpay/notice_img/{name}", this::noticeImage);
        routes.add(Envelope.JSON_HANDLER, "/zpay/useinfo/free/queryInfo.htm", this::queryInfo);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/getUnReadMessageCount.htm", this::unread);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/isUserInfo.htm", this::isUserInfo);
        routes.add(Envelope.JSON_HANDLER, "/zpay/tempCar/free/UseCar.htm", this::useCar);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mpay/free/getDefaultPayType.htm", this::defaultPayType);
        routes.add(Envelope.JSON_HANDLER, "/zpay/ticket/free/configTicket.htm", this::configTicket);
        routes.get(Envelope.PLAIN, "/zpay/info/free/{page}", this::page);
    }

    /** The catalogue of this area (core.json), read once per store. */
    private static final class Catalogue {
        final Data data = Data.load(new File(Backend.home(), "core.json"));
    }

    private static Data core() {
        return Backend.state().area(Catalogue.class, Catalogue::new).data;
    }

    /** No fields: the banners shown now (those of core.json marked shown). */
    private Object notices(Request request) {
        JsonArray banners = new JsonArray();
        for (JsonObject notice : core().list("notices")) {
            if (!"no".equals(Json.string(notice, "banner"))) {
                banners.add(Json.obj("id", Json.string(notice, "id"),
                        "title", Json.string(notice, "title"),
                        "imageAddress", "notice_img/" + Json.string(notice, "id") + ".png",
                        "linkType", Json.string(notice, "linkType"),
                        "urlAddress", Json.string(notice, "urlAddress")));
            }
        }
        return banners;
    }

    /** id: a notice's page. */
    private Object notice(Request request) {
        JsonObject notice = core().first("notices", "id", request.field("id", ""));
        if (notice == null) {
            return Reply.text(404, "404 no such notice");
        }
        return Reply.html(page(Json.string(notice, "title"), Json.string(notice, "content")));
    }

    /** A banner's picture: a plain block in the notice's colour. */
    private Object noticeImage(Request request) throws IOException {
        String name = request.pathVar("name");
        JsonObject notice = core().first("notices", "id", name.replaceFirst("\\.png$", ""));
        if (notice == null) {
            return Reply.text(404, "no such image");
        }
        BufferedImage image = new BufferedImage(64, 24, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.decode(Json.string(notice, "color")).getRGB();
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Reply.file("image/png", png.toByteArray());
    }

    /**
     * uCode, pageNum (from 1), tokenId: a page of the user's rows; message "Y" while a trip is
     * open, else "N" (the list then offers to book again with the listed cars).
     */
    private Object queryInfo(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        int page;
        try {
            page = Math.max(1, Integer.parseInt(request.field("pageNum", "1").trim()));
        } catch (NumberFormatException e) {
            throw new Failure("页码错误");
        }
        List<Trip> trips = Backend.state().area(Trips.class, Trips::new).of(user.uCode);
        boolean open = false;
        for (Trip trip : trips) {
            open |= "appointment".equals(trip.infoType) && trip.open();
        }
        JsonArray value = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < trips.size() && i < page * PAGE_SIZE; i++) {
            Trip trip = trips.get(i);
            value.add(Json.obj("id", trip.id, "carColor", trip.carColor, "state", trip.state,
                    "carNo", trip.carNo, "detail", Json.GSON.toJson(trip.detail), "uCode", trip.uCode,
                    "bindUCode", trip.bindUCode, "carState", trip.carState,
                    "currentState", trip.currentState, "infoType", trip.infoType));
        }
        return Reply.success(open ? "Y" : "N", value);
    }

    /** uCode, tokenId, platform: "personal;system" unread counts. */
    private Object unread(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        int[] counts = Backend.state().area(Unread.class, Unread::new).of(user.uCode);
        return counts[0] + ";" + counts[1];
    }

    /** No fields: "1" when appointments are offered, else "0". */
    private Object isUserInfo(Request request) {
        return Json.string(core().root(), "appointment");
    }

    /** tokenId, uCode: the car in use, or empty fields when none. */
    private Object useCar(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        JsonObject car = Backend.state().area(CarsInUse.class, CarsInUse::new).of(user.uCode);
        return car != null ? car : Json.obj("carNo", "", "carPlateColor", "", "carType", "");
    }

    /** uCode, tokenId: the default pay type ("" when none is set). */
    private Object defaultPayType(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        return user.defaultPayType == null ? "" : user.defaultPayType;
    }

    /** uCode, uSortCriteria: 0 by time, 1 by amount, 2 use no coupon. */
    private Object configTicket(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        String criteria = request.field("uSortCriteria", "").trim();
        if ("2".equals(criteria)) {
            user.isUseTicket = "0";
        } else if ("0".equals(criteria) || "1".equals(criteria)) {
            user.uSortCriteria = criteria;
            user.isUseTicket = "1";
        } else {
            throw new Failure("规则错误");
        }
        return Reply.success("设置成功", null);
    }

    /** The plain pages under info/free/ (agreement.htm, linkus.htm ...) from core.json "pages". */
    private Object page(Request request) {
        JsonObject pages = core().object("pages");
        String name = request.pathVar("page");
        JsonObject page = pages.has(name) ? pages.getAsJsonObject(name) : null;
        if (page == null) {
            return Reply.text(404, "404 no such page");
        }
        return Reply.html(page(Json.string(page, "title"), Json.string(page, "content")));
    }

    private static String page(String title, String content) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + UpdateApi.escape(title)
                + "</title></head><body><h3>" + UpdateApi.escape(title) + "</h3><p>"
                + UpdateApi.escape(content) + "</p></body></html>";
    }
}
