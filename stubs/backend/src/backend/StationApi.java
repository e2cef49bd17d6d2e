/*
 * Backend stand-in (not the real server): the stations area (JsonHandler's envelope): the stations of
 * a province and city (stations, getOpenStations), the fee forecast (isNSNet, calcMoney, and the
 * stations and bridges that CarApi's allConditions lists beside the car types), the service outlets
 * (travelserviceview), the entry reports of the background location and the toll-lane beacons
 * (correctionAdd, correctionDel, blueToothEnter) and the location trace (addTraceGps).
 *
 * Stations are data.json "stations"; the fare networks, beacons and outlets are stubs/backend/
 * station.json. Province and city names match with or without their 省/市 suffix.
 * State: StationApi.Positions (Backend.state().area): the entry reports ("corrections", a report
 * stays active until correctionDel removes it), the beacon entries, and each user's trace.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class StationApi implements Api {

    private static final double EARTH_RADIUS = 6378137;

    /** An entry report: a car reported at a station by the location or a lane's beacon. */
    public static final class Correction {
        public String uCode;
        public String carNo;
        public String plateColor;
        public String stationCode;
        public String majorId;
        public String minorId;
        public String dbm;
        public long time;
        /** Set by correctionDel. */
        public boolean deleted;
    }

    /** A toll-lane beacon that a user's phone passed. */
    public static final class BeaconEntry {
        public String uCode;
        public int majorId;
        public int minorId;
        /** The station of the beacon's major ("" when none is known). */
        public String stationCode;
        public String location;
        public long time;
    }

    /** The state of this area. */
    public static final class Positions {
        public final List<Correction> corrections = new ArrayList<Correction>();
        public final List<BeaconEntry> beaconEntries = new ArrayList<BeaconEntry>();
        /** uCode -> the positions it reported, {longitude, latitude}, oldest first. */
        public final Map<String, List<double[]>> traces = new HashMap<String, List<double[]>>();

        /** The reports of a user that correctionDel has not removed. */
        public synchronized List<Correction> active(String uCode) {
            List<Correction> list = new ArrayList<Correction>();
            for (Correction c : corrections) {
                if (c.uCode.equals(uCode) && !c.deleted) {
                    list.add(c);
                }
            }
            return list;
        }
    }

    /** The catalogue of this area (station.json), read once per store. */
    private static final class Catalogue {
        final Data data = Data.load(new File(Backend.home(), "station.json"));
    }

    @Override
    public void register(Routes routes) {
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/stations.htm", this::stations);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/getOpenStations.htm", this::openStations);
        routes.onHost("m.payment.example").add(Envelope.JSON_HANDLER, "/zpay/mobile/free/getOpenStations.htm", this::openStationsByCity);
        routes.add(Envelope.JSON_HANDLER, "/zpay/fc/free/isNSNet.htm", this::isNSNet);
        routes.add(Envelope.JSON_HANDLER, "/zpay/fc/free/calcMoney.htm", this::calcMoney);
        routes.add(Envelope.JSON_HANDLER, "/zpay/travelservice/free/travelserviceview.htm", this::travelService);
        routes.add(Envelope.JSON_HANDLER, "/zpay/carNoAlgorithm/free/correctionAdd.htm", this::correctionAdd);
        routes.add(Envelope.JSON_HANDLER, "/zpay/carNoAlgorithm/free/correctionDel.htm", this::correctionDel);
        routes.add(Envelope.JSON_HANDLER, "/zpay/btp/free/blueToothEnter.htm", this::blueToothEnter);
        routes.add(Envelope.JSON_HANDLER, "/zpay/yq/gps/addTraceGps.htm", this::addTraceGps);
    }

    private static Data catalogue() {
        return Backend.state().area(Catalogue.class, Catalogue::new).data;
    }

    public static Positions positions() {
        return Backend.state().area(Positions.class, Positions::new);
    }

    // ---- stations

    /** provinceName, stationCity: [{"city": the city's stations, "all": the province's}]. */
    private Object stations(Request request) {
        return grouped(request, false);
    }

    /** As stations, with the open stations only (getOpenStations on m.payment.example, read by NoCardActivity). */
    private Object openStationsByCity(Request request) {
        return grouped(request, true);
    }

    private static JsonArray grouped(Request request, boolean openOnly) {
        String province = request.field("provinceName", "");
        String city = request.field("stationCity", "");
        JsonArray inCity = new JsonArray();
        JsonArray all = new JsonArray();
        for (JsonObject station : Backend.data().list("stations")) {
            if (!sameName(province, Json.string(station, "provinceName"))
                    || openOnly && !"open".equals(Json.string(station, "stationType"))) {
                continue;
            }
            all.add(station);
            if (sameName(city, Json.string(station, "stationCity"))) {
                inCity.add(station);
            }
        }
        JsonArray value = new JsonArray();
        value.add(Json.obj("city", inCity, "all", all));
        return value;
    }

    /** provinceName, stationCity: the open stations of the province (of the city, when given). */
    private Object openStations(Request request) {
        String province = request.field("provinceName", "");
        String city = request.field("stationCity", "").trim();
        JsonArray value = new JsonArray();
        for (JsonObject station : Backend.data().list("stations")) {
            if ("open".equals(Json.string(station, "stationType"))
                    && sameName(province, Json.string(station, "provinceName"))
                    && (city.isEmpty() || sameName(city, Json.string(station, "stationCity")))) {
                value.add(station);
            }
        }
        return value;
    }

    /** Names equal without their 省/市 suffix; an empty name matches nothing. */
    static boolean sameName(String asked, String name) {
        String a = bare(asked);
        return !a.isEmpty() && a.equals(bare(name));
    }

    private static String bare(String name) {
        String s = name == null ? "" : name.trim();
        while (s.endsWith("省") || s.endsWith("市")) {
            s = s.substring(0, s.length() - 1);
        }
        return s;
    }

    // ---- fee forecast

    private static JsonObject network(String prov) {
        return prov == null ? null : catalogue().first("fareNetworks", "prov", prov.trim());
    }

    /** The stations of network prov whose name holds stationName (allConditions "stations"). */
    public static JsonArray conditionStations(String prov, String stationName) {
        JsonArray list = new JsonArray();
        JsonObject network = network(prov);
        if (network == null) {
            return list;
        }
        String name = stationName == null ? "" : stationName.trim();
        for (JsonObject station : Backend.data().list("stations")) {
            if (sameName(Json.string(network, "provinceName"), Json.string(station, "provinceName"))
                    && Json.string(station, "stationName").contains(name)) {
                list.add(station);
            }
        }
        return list;
    }

    /** The river passages of network prov (allConditions "bridges"). */
    public static JsonArray bridges(String prov) {
        JsonArray list = new JsonArray();
        JsonObject network = network(prov);
        if (network != null) {
            for (JsonElement bridge : network.getAsJsonArray("bridges")) {
                JsonObject b = bridge.getAsJsonObject();
                list.add(Json.obj("dicValueId", Json.string(b, "dicValueId"),
                        "dicValueLabel", Json.string(b, "dicValueLabel"),
                        "dicValueOrder", b.get("dicValueOrder").getAsInt()));
            }
        }
        return list;
    }

    /** The network that holds a station, or null. */
    private static JsonObject networkOf(String stationCode) {
        for (JsonObject network : catalogue().list("fareNetworks")) {
            if (network.getAsJsonObject("banks").has(stationCode)) {
                return network;
            }
        }
        return null;
    }

    private static JsonObject station(String code) {
        JsonObject station = code == null ? null : Backend.data().first("stations", "stationCode", code.trim());
        if (station == null || networkOf(code.trim()) == null) {
            throw new Failure("站点不存在");
        }
        return station;
    }

    private static String bank(JsonObject network, String stationCode) {
        return Json.string(network.getAsJsonObject("banks"), stationCode);
    }

    /** enterStation, exitStation (codes): "S2N" or "N2S" when the trip crosses the river, else "NO". */
    private Object isNSNet(Request request) {
        JsonObject enter = station(request.field("enterStation"));
        JsonObject exit = station(request.field("exitStation"));
        String enterCode = Json.string(enter, "stationCode");
        String exitCode = Json.string(exit, "stationCode");
        JsonObject network = networkOf(enterCode);
        if (network != networkOf(exitCode)) {
            return "NO";
        }
        String from = bank(network, enterCode);
        String to = bank(network, exitCode);
        return from.equals(to) ? "NO" : from + "2" + to;
    }

    /**
     * enterStationCode, exitStationCode, vehicleClass, computeStation (the bridge, when the trip
     * crosses the river), totalWeight, totalLimitWeight, flagStation, rebateType: the fee in yuan.
     */
    private Object calcMoney(Request request) {
        JsonObject enter = station(request.field("enterStationCode"));
        JsonObject exit = station(request.field("exitStationCode"));
        String enterCode = Json.string(enter, "stationCode");
        String exitCode = Json.string(exit, "stationCode");
        if (enterCode.equals(exitCode)) {
            throw new Failure("入口站与出口站相同");
        }
        JsonObject network = networkOf(enterCode);
        if (network != networkOf(exitCode)) {
            throw new Failure("两站不在同一路网");
        }
        JsonObject factors = network.getAsJsonObject("classFactors");
        String vehicleClass = request.field("vehicleClass", "").trim();
        if (!factors.has(vehicleClass)) {
            throw new Failure("请选择车型");
        }
        double factor = factors.get(vehicleClass).getAsDouble();
        double toll = 0;
        if (!bank(network, enterCode).equals(bank(network, exitCode))) {
            JsonObject bridge = null;
            for (JsonElement b : network.getAsJsonArray("bridges")) {
                if (Json.string(b.getAsJsonObject(), "dicValueId").equals(request.field("computeStation", "").trim())) {
                    bridge = b.getAsJsonObject();
                }
            }
            if (bridge == null) {
                throw new Failure("请选择过江通道");
            }
            toll = bridge.get("toll").getAsDouble();
        }
        long km = Math.round(distance(Json.string(enter, "stationCoord"), Json.string(exit, "stationCoord"))
                / 1000 * network.get("roadFactor").getAsDouble());
        double fee = km * network.get("perKm").getAsDouble() * factor + toll * factor;
        return BigDecimal.valueOf(fee).setScale(0, RoundingMode.HALF_UP).toPlainString();
    }

    /** Metres between two "lng,lat" points. */
    static double distance(String from, String to) {
        String[] a = from.split(",");
        String[] b = to.split(",");
        double lat1 = Math.toRadians(Double.parseDouble(a[1]));
        double lat2 = Math.toRadians(Double.parseDouble(b[1]));
        double dLat = lat1 - lat2;
        double dLng = Math.toRadians(Double.parseDouble(a[0])) - Math.toRadians(Double.parseDouble(b[0]));
        return 2 * EARTH_RADIUS * Math.asin(Math.sqrt(Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2)));
    }

    // ---- service outlets

    /** area, pointType: the outlets [{name, tel, coord, url}]. */
    private Object travelService(Request request) {
        String area = request.field("area", "").trim();
        String type = request.field("pointType", "").trim();
        JsonArray value = new JsonArray();
        for (JsonObject point : catalogue().where("servicePoints", "area", area)) {
            if (type.equals(Json.string(point, "pointType"))) {
                value.add(Json.obj("name", Json.string(point, "name"), "tel", Json.string(point, "tel"),
                        "coord", Json.string(point, "coord"), "url", Json.string(point, "url")));
            }
        }
        return value;
    }

    // ---- entry reports, beacons, trace

    private static Store.User user(Request request) {
        Store.User user = Backend.state().user(request.field("uCode"));
        if (user == null) {
            throw new Failure("请先登录账号");
        }
        return user;
    }

    /** carNo, uCode, majorId, minorId, stationCode, plateColor, dbm: reports the car at a station. */
    private Object correctionAdd(Request request) {
        Store.User user = user(request);
        String stationCode = request.field("stationCode", "").trim();
        if (!stationCode.isEmpty() && Backend.data().first("stations", "stationCode", stationCode) == null) {
            throw new Failure("站点不存在");
        }
        Correction c = new Correction();
        c.uCode = user.uCode;
        c.carNo = request.field("carNo", "").trim();
        c.plateColor = request.field("plateColor", "").trim();
        c.stationCode = stationCode;
        c.majorId = request.field("majorId", "").trim();
        c.minorId = request.field("minorId", "").trim();
        c.dbm = request.field("dbm", "").trim();
        c.time = System.currentTimeMillis();
        Positions positions = positions();
        synchronized (positions) {
            positions.corrections.add(c);
            return positions.corrections.size();
        }
    }

    /** carNo, uCode, plateColor: removes the car's active reports. */
    private Object correctionDel(Request request) {
        Store.User user = user(request);
        String carNo = request.field("carNo", "").trim();
        int removed = 0;
        Positions positions = positions();
        synchronized (positions) {
            for (Correction c : positions.active(user.uCode)) {
                if (c.carNo.equals(carNo)) {
                    c.deleted = true;
                    removed++;
                }
            }
        }
        if (removed == 0) {
            throw new Failure("没有可删除的定位信息");
        }
        return removed;
    }

    /** uCode, majorId, minorId, location: the phone passed a lane beacon; answers its station. */
    private Object blueToothEnter(Request request) {
        Store.User user = user(request);
        BeaconEntry entry = new BeaconEntry();
        entry.uCode = user.uCode;
        try {
            entry.majorId = Integer.parseInt(request.field("majorId", "").trim());
            entry.minorId = Integer.parseInt(request.field("minorId", "").trim());
        } catch (NumberFormatException e) {
            throw new Failure("信标编号有误");
        }
        JsonObject beacon = catalogue().first("beacons", "major", String.valueOf(entry.majorId));
        entry.stationCode = beacon == null ? "" : Json.string(beacon, "stationCode");
        entry.location = request.field("location", "");
        entry.time = System.currentTimeMillis();
        Positions positions = positions();
        synchronized (positions) {
            positions.beaconEntries.add(entry);
        }
        return entry.stationCode;
    }

    /** uCode, longitude, latitude, tokenId: adds a point to the user's trace. */
    private Object addTraceGps(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        double[] point;
        try {
            point = new double[]{Double.parseDouble(request.field("longitude", "").trim()),
                    Double.parseDouble(request.field("latitude", "").trim())};
        } catch (NumberFormatException e) {
            throw new Failure("坐标有误");
        }
        Positions positions = positions();
        synchronized (positions) {
            List<double[]> trace = positions.traces.get(user.uCode);
            if (trace == null) {
                trace = new ArrayList<double[]>();
                positions.traces.put(user.uCode, trace);
            }
            trace.add(point);
            return trace.size();
        }
    }
}
