/*
 * Backend stand-in (not the real server): the community access module's endpoints (YqService,
 * Retrofit with Gson on http://m.prod.example/zpay/), answering plain JSON Resp
 * {"code","message","value"} from in-memory state: residents and their children, communities
 * (parks, from stubs/backend/cemanager.json and those managers register) and their regions,
 * managers, checkpoint operators and their duty state, access records (visit appointments) and
 * their audit, health check-ins by day, and daily statistics counted from the audits.
 *
 * Accounts are the app's own (Backend.state() users, by uCode): a resident's profile, a manager's
 * community and an operator all hang on the uCode the login hands out. An operator's code is the
 * uCode of the account made (or taken, by mobile) when the manager adds the operator; that account
 * gets role "1" and logs in with the operator's password. Role "2" (manager) is the backend's
 * business: tests give it by setting Store.User.role.
 *
 * Also here, because they read the same records: HomeFragment's pending visit requests to a host
 * (queryTraffic) and the host's answer (updateTrafficAcceptStatus), in the JsonHandler envelope.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CemanagerApi implements Api {

    private static final String YQ = "/zpay/yq/";

    @Override
    public void register(Routes r) {
        // residents and children
        r.get(Envelope.PLAIN, YQ + "user/queryUserByUcode.htm", this::userByUserCode);
        r.get(Envelope.PLAIN, YQ + "user/queryListByParentCode.htm", this::listChild);
        r.get(Envelope.PLAIN, YQ + "user/queryCarNoByUcode.htm", this::carNo);
        r.get(Envelope.PLAIN, YQ + "user/queryUserbyName.htm", this::searchUser);
        r.post(Envelope.PLAIN, YQ + "user/addUser.htm", this::addUser);
        r.post(Envelope.PLAIN, YQ + "user/updateUser.htm", this::updateUser);
        // access records
        r.get(Envelope.PLAIN, YQ + "trafficRecord/queryPageTrafficByUcode.htm", this::pageByUser);
        r.get(Envelope.PLAIN, YQ + "trafficRecord/queryPageTrafficByPcode.htm", this::pageByPark);
        r.get(Envelope.PLAIN, YQ + "trafficRecord/addTraffic.htm", this::addTraffic);
        r.get(Envelope.PLAIN, YQ + "trafficRecord/updateTrafficByTcode.htm", this::updateTraffic);
        r.get(Envelope.PLAIN, YQ + "trafficRecord/queryTrafficAndUserAndHealthyByTcode.htm", this::userHealthByTraffic);
        // health
        r.get(Envelope.PLAIN, YQ + "healthyInfo/queryHealthyByUcode.htm", this::health);
        r.get(Envelope.PLAIN, YQ + "healthyInfo/queryHealthyByMonth.htm", this::healthByMonth);
        r.get(Envelope.PLAIN, YQ + "healthyInfo/addHealthy.htm", this::addHealth);
        // Not in YqService: a path offered for the paged health history that ZListHealthActivity
        // asks for through YqService.sharePageHealthByUserCode (uCode, pageNumber, pageSize).
        r.get(Envelope.PLAIN, YQ + "healthyInfo/queryPageHealthyByUcode.htm", this::pageHealth);
        // managers, communities and regions
        r.get(Envelope.PLAIN, YQ + "parkUser/queryParkUserByUcode.htm", this::managerByUserCode);
        r.get(Envelope.PLAIN, YQ + "parkUser/perfectInfo.htm", this::managerAdd);
        r.get(Envelope.PLAIN, YQ + "parkUser/updateParkUser.htm", this::managerEdit);
        r.get(Envelope.PLAIN, YQ + "park/queryParkByAcode.htm", this::parksByArea);
        r.get(Envelope.PLAIN, YQ + "park/queryParkByPcode.htm", this::parkByCode);
        r.get(Envelope.PLAIN, YQ + "parkArea/addParkArea.htm", this::addRegion);
        r.get(Envelope.PLAIN, YQ + "parkArea/queryParkAreaByParkCode.htm", this::regionsByPark);
        // operators
        r.get(Envelope.PLAIN, YQ + "parkAreaUser/addParkAreaUser.htm", this::addOperator);
        r.get(Envelope.PLAIN, YQ + "parkAreaUser/updateParkAreaUser.htm", this::editOperator);
        r.get(Envelope.PLAIN, YQ + "parkAreaUser/queryParkAreaUserByParkAreaCode.htm", this::operatorsByRegion);
        r.get(Envelope.PLAIN, YQ + "parkAreaUser/queryWorkingParkAreaUser.htm", this::workingOperators);
        r.get(Envelope.PLAIN, YQ + "parkAreaUser/queryParkAreaUserByUcode.htm", this::operatorByUserCode);
        r.post(Envelope.PLAIN, YQ + "parkAreaUser/updatePwd.htm", this::operatorPassword);
        r.get(Envelope.PLAIN, YQ + "parkAreaUser/updateParkAreaUserWorkState.htm", this::operatorWorkState);
        // statistics
        r.get(Envelope.PLAIN, YQ + "statistics/queryParkAndParkAreaDayStatisticsByParkCode.htm", this::parkStatistics);
        r.get(Envelope.PLAIN, YQ + "statistics/queryOwnDayStatisticsByParkAreaUserCode.htm", this::operatorStatistics);
        // HomeFragment (loopj, JsonHandler)
        r.get(Envelope.JSON_HANDLER, YQ + "trafficRecord/queryTraffic.htm", this::pendingRequests);
        r.get(Envelope.JSON_HANDLER, YQ + "trafficRecord/updateTrafficAcceptStatus.htm", this::answerRequest);
    }

    // ---- state

    /** A resident (parentCode null, userCode = the account's uCode) or a child. */
    static final class Profile {
        String userCode;
        String userName;
        String userMobile;
        String userIdNumber;
        String userPermanentAddress;
        String userPermanentParkCode;
        String userPermanentParkName;
        String userWorkAddress;
        String userWorkParkCode;
        String photoImg;
        String personId;
        String watchMac;
        transient String parentCode;
    }

    static final class Park {
        String parkCode;
        String parkName;
        String areaCode;
        String parkAddress;
        String parkTel;
        String provinceCode;
        String cityCode;
        /** The uCode of the manager who registered it; null for catalogue parks. */
        transient String managerCode;
        transient String managerName;
    }

    static final class Region {
        String parkCode;
        String parkAreaCode;
        String parkAreaName;
        String parkAreaAddress;
        String parkAreaChargePerson;
        String parkAreaMobile;
    }

    /** The password is the account's (Store.User.password), not kept here. */
    static final class Operator {
        String parkCode;
        String parkAreaCode;
        String parkAreaUserCode;
        String parkAreaUserName;
        String parkAreaUserIdNumber;
        String parkAreaUserMobile;
        String parkAreaUserAccountState;
        String parkAreaUserWorkState;
    }

    /** An access record: a visit appointment of a visitor (uCode), audited by an operator. */
    static final class Traffic {
        String trafficCode;
        String uCode;
        /** The host's userCode (appointments made by name), or null. */
        String personId;
        String appointmentTime;
        String trafficCreatetime;
        String isEnd;
        String trafficAuditStatus;
        String trafficRejectionReason;
        String beginParkCode;
        String beginParkName;
        String endParkCode;
        String endParkName;
        String trafficCarNo;
        String parkAreaUserCode;
        /** yyyy-MM-dd of the audit. */
        String auditDate;
        /** The host's answer: "0" none yet, "1" accepted, "2" refused. */
        String acceptStatus;
    }

    static final class Health {
        String uCode;
        String healthyCreatetime;
        String healthyTemperatureState;
        String isLeaveLocally;
        String isContactPatient;
    }

    /** The area's state, made from cemanager.json; Backend.reset() drops it with the store. */
    static final class State {
        final Map<String, String> regionNames = new LinkedHashMap<String, String>();
        final Map<String, Profile> profiles = new LinkedHashMap<String, Profile>();
        final Map<String, Park> parks = new LinkedHashMap<String, Park>();
        final Map<String, Region> regions = new LinkedHashMap<String, Region>();
        final Map<String, Operator> operators = new LinkedHashMap<String, Operator>();
        final List<Traffic> traffic = new ArrayList<Traffic>();
        final List<Health> health = new ArrayList<Health>();
        int childCount;
        int personCount;
        int trafficCount;

        State() {
            Data data = Data.load(new File(Backend.home(), "cemanager.json"));
            for (Map.Entry<String, JsonElement> e : data.object("regions").entrySet()) {
                regionNames.put(e.getKey(), e.getValue().getAsString());
            }
            for (JsonObject o : data.list("parks")) {
                Park park = Json.GSON.fromJson(o, Park.class);
                park.cityCode = park.areaCode.substring(0, 4) + "00";
                park.provinceCode = park.areaCode.substring(0, 2) + "0000";
                parks.put(park.parkCode, park);
            }
        }

        String nextPersonId() {
            return String.format("PS%06d", ++personCount);
        }
    }

    private static State state() {
        return Backend.state().area(State.class, State::new);
    }

    // ---- residents and children

    private Object userByUserCode(Request req) {
        Profile p = resident(req.field("uCode"));
        return ok("查询成功", p);
    }

    private Object listChild(Request req) {
        String parentCode = required(req, "parentCode", "用户编码");
        resident(parentCode);
        List<Profile> children = new ArrayList<Profile>();
        for (Profile p : state().profiles.values()) {
            if (parentCode.equals(p.parentCode)) {
                children.add(p);
            }
        }
        return ok("查询成功", children);
    }

    private Object carNo(Request req) {
        Store.User account = Backend.state().user(req.field("uCode"));
        if (account == null) {
            throw new Failure("用户不存在");
        }
        return ok("查询成功", account.orderCarNo == null ? "" : account.orderCarNo);
    }

    /** Residents whose name contains the key; children are not hosts. */
    private Object searchUser(Request req) {
        String key = required(req, "userName", "姓名").trim();
        List<Profile> found = new ArrayList<Profile>();
        for (Profile p : state().profiles.values()) {
            if (p.parentCode == null && p.userName != null && p.userName.contains(key)) {
                found.add(p);
            }
        }
        return ok(found.isEmpty() ? "没有找到相关用户" : "查询成功", found);
    }

    /** A resident's profile (uCode of a logged-in account), or a child's when parentCode is sent. */
    private Object addUser(Request req) {
        State s = state();
        String parentCode = req.field("parentCode");
        if (parentCode != null) {
            Profile parent = resident(parentCode);
            Profile child = new Profile();
            child.parentCode = parentCode;
            child.userCode = String.format("C%06d", ++s.childCount);
            child.userName = required(req, "userName", "姓名");
            child.userMobile = "";
            child.userIdNumber = idNumber(req.field("userIdNumber"));
            child.userPermanentAddress = parent.userPermanentAddress;
            child.userPermanentParkCode = parent.userPermanentParkCode;
            child.userPermanentParkName = parent.userPermanentParkName;
            child.userWorkAddress = "";
            child.userWorkParkCode = "";
            child.photoImg = required(req, "photoImg", "照片");
            child.personId = s.nextPersonId();
            child.watchMac = req.field("macAddress", "").trim();
            s.profiles.put(child.userCode, child);
            return ok("添加成功", child.userCode);
        }

        String uCode = required(req, "uCode", "用户编码");
        if (Backend.state().user(uCode) == null) {
            throw new Failure("请先登录账号");
        }
        if (s.profiles.containsKey(uCode)) {
            throw new Failure("用户信息已存在");
        }
        Profile p = new Profile();
        p.userCode = uCode;
        p.userName = required(req, "userName", "姓名");
        p.userMobile = mobile(req.field("userMobile"));
        p.userIdNumber = idNumber(req.field("userIdNumber"));
        p.userPermanentAddress = required(req, "userPermanentAddress", "常住地址");
        setPermanentPark(p, req.field("userPermanentParkCode"));
        p.userWorkAddress = required(req, "userWorkAddress", "单位地址");
        p.userWorkParkCode = "";
        p.photoImg = required(req, "photoImg", "照片");
        p.personId = s.nextPersonId();
        p.watchMac = "";
        s.profiles.put(uCode, p);
        return ok("提交成功", uCode);
    }

    /** A resident's or a child's profile: the fields sent are changed, the others kept. */
    private Object updateUser(Request req) {
        String userCode = required(req, "userCode", "用户编码");
        Profile p = state().profiles.get(userCode);
        if (p == null) {
            throw new Failure("用户不存在");
        }
        if (req.field("userName") != null) {
            p.userName = required(req, "userName", "姓名");
        }
        if (req.field("userMobile") != null) {
            p.userMobile = mobile(req.field("userMobile"));
        }
        if (req.field("userIdNumber") != null) {
            p.userIdNumber = idNumber(req.field("userIdNumber"));
        }
        if (req.field("userPermanentAddress") != null) {
            p.userPermanentAddress = required(req, "userPermanentAddress", "常住地址");
        }
        if (req.field("userPermanentParkCode") != null) {
            setPermanentPark(p, req.field("userPermanentParkCode"));
        }
        if (req.field("userWorkAddress") != null) {
            p.userWorkAddress = req.field("userWorkAddress").trim();
        }
        if (req.field("userWorkParkCode") != null) {
            p.userWorkParkCode = req.field("userWorkParkCode").trim();
        }
        if (req.field("macAddress") != null) {
            p.watchMac = req.field("macAddress").trim();
        }
        if (req.field("photoImg") != null) {
            p.photoImg = required(req, "photoImg", "照片");
        }
        return ok("修改成功", userCode);
    }

    /** "0" or nothing: no community. */
    private void setPermanentPark(Profile p, String parkCode) {
        if (parkCode == null || parkCode.trim().isEmpty() || "0".equals(parkCode.trim())) {
            p.userPermanentParkCode = "0";
            p.userPermanentParkName = "";
            return;
        }
        Park park = park(parkCode.trim());
        p.userPermanentParkCode = park.parkCode;
        p.userPermanentParkName = park.parkName;
    }

    private Profile resident(String uCode) {
        Profile p = uCode == null ? null : state().profiles.get(uCode);
        if (p == null || p.parentCode != null) {
            throw new Failure("请先完善个人信息");
        }
        return p;
    }

    // ---- access records

    /** The visitor's own records, newest first; the person shown is the host. */
    private Object pageByUser(Request req) {
        String uCode = required(req, "uCode", "用户编码");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Traffic t : newestFirst()) {
            if (uCode.equals(t.uCode)) {
                Profile host = t.personId == null ? null : state().profiles.get(t.personId);
                rows.add(record(t, host != null ? host.userName : t.endParkName, host != null ? host.userMobile : ""));
            }
        }
        return ok("查询成功", page(rows, req));
    }

    /** The records of visits to a community, newest first; the person shown is the visitor. */
    private Object pageByPark(Request req) {
        String pCode = required(req, "pCode", "社区编码");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Traffic t : newestFirst()) {
            if (pCode.equals(t.endParkCode)) {
                Profile visitor = state().profiles.get(t.uCode);
                rows.add(record(t, visitor != null ? visitor.userName : "", visitor != null ? visitor.userMobile : ""));
            }
        }
        return ok("查询成功", page(rows, req));
    }

    /**
     * A visit by time to a host found by name (appointmentTime, personId = host's userCode): to
     * the host's community. Or a trip from one community to another (beginParkCode, endParkCode,
     * trafficCarNo) starting now.
     */
    private Object addTraffic(Request req) {
        State s = state();
        Profile visitor = resident(req.field("uCode"));
        Traffic t = new Traffic();
        t.uCode = visitor.userCode;
        if (req.field("appointmentTime") != null) {
            String time = required(req, "appointmentTime", "拜访时间").trim();
            Date when = parse("yyyy-MM-dd HH:mm", time, "拜访时间格式错误");
            if (!when.after(new Date())) {
                throw new Failure("请选择现在之后的时间");
            }
            String personId = required(req, "personId", "拜访人");
            Profile host = s.profiles.get(personId);
            if (host == null || host.parentCode != null) {
                throw new Failure("拜访人不存在");
            }
            if (host.userCode.equals(visitor.userCode)) {
                throw new Failure("不能选择自己");
            }
            if ("0".equals(host.userPermanentParkCode)) {
                throw new Failure("拜访人未登记所在社区");
            }
            t.personId = host.userCode;
            t.appointmentTime = time;
            t.beginParkCode = visitor.userPermanentParkCode;
            t.beginParkName = visitor.userPermanentParkName;
            t.endParkCode = host.userPermanentParkCode;
            t.endParkName = host.userPermanentParkName;
            t.trafficCarNo = "";
        } else {
            Park begin = park(required(req, "beginParkCode", "出发社区"));
            Park end = park(required(req, "endParkCode", "到达社区"));
            t.appointmentTime = format("yyyy-MM-dd HH:mm", new Date());
            t.beginParkCode = begin.parkCode;
            t.beginParkName = begin.parkName;
            t.endParkCode = end.parkCode;
            t.endParkName = end.parkName;
            t.trafficCarNo = req.field("trafficCarNo", "").trim();
        }
        t.trafficCode = String.format("T%08d", ++s.trafficCount);
        t.trafficCreatetime = format("yyyy-MM-dd HH:mm:ss", new Date());
        t.isEnd = "0";
        t.acceptStatus = "0";
        s.traffic.add(t);
        return ok("预约成功", t.trafficCode);
    }

    /**
     * isEnd "2": the visitor cancels. isEnd "1": an operator of the visited community audits it,
     * trafficAuditStatus "0" agree or "1" refuse (with a reason). Only a pending record changes.
     */
    private Object updateTraffic(Request req) {
        Traffic t = traffic(required(req, "tCode", "预约编码"));
        String isEnd = required(req, "isEnd", "状态");
        if (!"0".equals(t.isEnd)) {
            throw new Failure("该预约已处理");
        }
        if ("2".equals(isEnd)) {
            t.isEnd = "2";
            return ok("取消成功", t.trafficCode);
        }
        if (!"1".equals(isEnd)) {
            throw new Failure("状态无效");
        }
        String status = required(req, "trafficAuditStatus", "审核状态");
        if (!"0".equals(status) && !"1".equals(status)) {
            throw new Failure("审核状态无效");
        }
        Operator op = activeOperator(required(req, "parkAreaUserCode", "操作员编码"));
        if (!op.parkCode.equals(t.endParkCode)) {
            throw new Failure("不是本社区的预约");
        }
        String reason = req.field("trafficRejectionReason", "").trim();
        if ("1".equals(status) && reason.isEmpty()) {
            throw new Failure("理由不能为空");
        }
        t.isEnd = "1";
        t.trafficAuditStatus = status;
        t.trafficRejectionReason = "1".equals(status) ? reason : "";
        t.parkAreaUserCode = op.parkAreaUserCode;
        t.auditDate = format("yyyy-MM-dd", new Date());
        return ok("0".equals(status) ? "已同意" : "已拒绝", t.trafficCode);
    }

    /** The record with its visitor and the visitor's latest health check-in. */
    private Object userHealthByTraffic(Request req) {
        Traffic t = traffic(required(req, "tCode", "预约编码"));
        Profile visitor = state().profiles.get(t.uCode);
        Health h = latestHealth(t.uCode);
        JsonObject o = Json.obj(
                "userCode", t.uCode,
                "userName", visitor != null ? visitor.userName : "",
                "userMobile", visitor != null ? visitor.userMobile : "",
                "trafficCode", t.trafficCode,
                "trafficCarNo", t.trafficCarNo,
                "trafficCreatetime", t.trafficCreatetime,
                "appointmentTime", t.appointmentTime,
                "beginParkName", t.beginParkName,
                "endParkName", t.endParkName,
                "isEnd", t.isEnd,
                "trafficAuditStatus", t.trafficAuditStatus,
                "trafficRejectionReason", t.trafficRejectionReason,
                "healthyCreatetime", h != null ? h.healthyCreatetime : null,
                "healthyTemperatureState", h != null ? h.healthyTemperatureState : null,
                "isLeaveLocally", h != null ? h.isLeaveLocally : null,
                "isContactPatient", h != null ? h.isContactPatient : null);
        return ok("查询成功", o);
    }

    private JsonObject record(Traffic t, String personName, String appTel) {
        return Json.obj(
                "trafficCode", t.trafficCode,
                "isEnd", t.isEnd,
                "trafficAuditStatus", t.trafficAuditStatus,
                "trafficRejectionReason", t.trafficRejectionReason,
                "appointmentTime", t.appointmentTime,
                "trafficCreatetime", t.trafficCreatetime,
                "personName", personName,
                "appTel", appTel,
                "beginParkCode", t.beginParkCode,
                "beginParkName", t.beginParkName,
                "endParkCode", t.endParkCode,
                "endParkName", t.endParkName,
                "trafficCarNo", t.trafficCarNo);
    }

    private List<Traffic> newestFirst() {
        List<Traffic> list = new ArrayList<Traffic>(state().traffic);
        Collections.reverse(list);
        return list;
    }

    private Traffic traffic(String tCode) {
        for (Traffic t : state().traffic) {
            if (t.trafficCode.equals(tCode)) {
                return t;
            }
        }
        throw new Failure("预约记录不存在");
    }

    // ---- health

    /** Today's check-in; none yet today is a failure (the app then opens the check-in form). */
    private Object health(Request req) {
        Profile p = resident(req.field("uCode"));
        Health h = latestHealth(p.userCode);
        if (h == null || !h.healthyCreatetime.startsWith(format("yyyy-MM-dd", new Date()))) {
            throw new Failure("今日尚未填报健康信息");
        }
        return ok("查询成功", healthView(p, h));
    }

    /** The check-ins of one month ("yyyy-MM") of a resident or a child. */
    private Object healthByMonth(Request req) {
        String uCode = req.field("uCode");
        if (uCode == null || !state().profiles.containsKey(uCode)) {
            return Reply.of("failure", "用户不存在", new JsonArray());
        }
        String month = req.field("month", "").trim();
        if (!month.matches("\\d{4}-\\d{2}")) {
            return Reply.of("failure", "月份格式错误", new JsonArray());
        }
        List<JsonObject> days = new ArrayList<JsonObject>();
        for (Health h : state().health) {
            if (uCode.equals(h.uCode) && h.healthyCreatetime.startsWith(month + "-")) {
                days.add(Json.obj("healthyCreatetime", h.healthyCreatetime,
                        "healthyTemperatureState", h.healthyTemperatureState));
            }
        }
        return ok("查询成功", days);
    }

    /**
     * Today's check-in: healthyTemperatureState is the symptom index 0 (healthy) to 7;
     * isLeaveLocally and isContactPatient "1" yes, "0" no. A second one today replaces the first.
     */
    private Object addHealth(Request req) {
        Profile p = resident(req.field("uCode"));
        String state = required(req, "healthyTemperatureState", "身体状况").trim();
        if (!state.matches("[0-7]")) {
            throw new Failure("身体状况无效");
        }
        String leave = yesNo(req.field("isLeaveLocally"));
        String contact = yesNo(req.field("isContactPatient"));
        String today = format("yyyy-MM-dd", new Date());
        List<Health> all = state().health;
        for (int i = all.size() - 1; i >= 0; i--) {
            if (p.userCode.equals(all.get(i).uCode) && all.get(i).healthyCreatetime.startsWith(today)) {
                all.remove(i);
            }
        }
        Health h = new Health();
        h.uCode = p.userCode;
        h.healthyCreatetime = format("yyyy-MM-dd HH:mm:ss", new Date());
        h.healthyTemperatureState = state;
        h.isLeaveLocally = leave;
        h.isContactPatient = contact;
        all.add(h);
        return ok("提交成功", today);
    }

    /** A resident's check-ins, newest first, paged like the access records. */
    private Object pageHealth(Request req) {
        Profile p = resident(req.field("uCode"));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        List<Health> all = new ArrayList<Health>(state().health);
        Collections.reverse(all);
        for (Health h : all) {
            if (p.userCode.equals(h.uCode)) {
                rows.add(healthView(p, h));
            }
        }
        return ok("查询成功", page(rows, req));
    }

    /**
     * userLevel, the stars of the health card: "1" with a symptom or contact with a patient, "2"
     * after leaving the area, else "3".
     */
    private JsonObject healthView(Profile p, Health h) {
        String level;
        if (!"0".equals(h.healthyTemperatureState) || "1".equals(h.isContactPatient)) {
            level = "1";
        } else if ("1".equals(h.isLeaveLocally)) {
            level = "2";
        } else {
            level = "3";
        }
        return Json.obj(
                "userName", p.userName,
                "userImg", p.photoImg,
                "userLevel", level,
                "healthyCreatetime", h.healthyCreatetime,
                "healthyTemperatureState", h.healthyTemperatureState,
                "isContactPatient", h.isContactPatient,
                "isLeaveLocally", h.isLeaveLocally);
    }

    private Health latestHealth(String uCode) {
        List<Health> all = state().health;
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).uCode.equals(uCode)) {
                return all.get(i);
            }
        }
        return null;
    }

    // ---- managers, communities, regions

    private Object managerByUserCode(Request req) {
        Park park = managedPark(req.field("uCode"));
        if (park == null) {
            throw new Failure("请先完善社区信息");
        }
        return ok("查询成功", managerView(park));
    }

    /** Registers the manager's community; the value is its new park code. */
    private Object managerAdd(Request req) {
        State s = state();
        String uCode = required(req, "parkUserCode", "用户编码");
        if (Backend.state().user(uCode) == null) {
            throw new Failure("请先登录账号");
        }
        if (managedPark(uCode) != null) {
            throw new Failure("社区信息已存在");
        }
        Park park = new Park();
        park.managerCode = uCode;
        fillPark(req, park);
        int n = 1;
        while (s.parks.containsKey(String.format("P%s%02d", park.areaCode, n))) {
            n++;
        }
        park.parkCode = String.format("P%s%02d", park.areaCode, n);
        s.parks.put(park.parkCode, park);
        return ok("提交成功", park.parkCode);
    }

    private Object managerEdit(Request req) {
        Park park = managedPark(required(req, "parkUserCode", "用户编码"));
        if (park == null) {
            throw new Failure("请先完善社区信息");
        }
        fillPark(req, park);
        return ok("修改成功", park.parkCode);
    }

    private void fillPark(Request req, Park park) {
        String name = required(req, "parkUserName", "联系人");
        String province = regionCode(req.field("provinceCode"));
        String city = regionCode(req.field("cityCode"));
        String area = regionCode(req.field("areaCode"));
        if (!city.startsWith(province.substring(0, 2)) || !area.startsWith(city.substring(0, 4))) {
            throw new Failure("所在地区无效");
        }
        park.managerName = name;
        park.provinceCode = province;
        park.cityCode = city;
        park.areaCode = area;
        park.parkAddress = required(req, "parkAddress", "详细地址");
        park.parkName = required(req, "parkName", "社区名称");
        park.parkTel = required(req, "parkTel", "固定电话");
    }

    private JsonObject managerView(Park park) {
        Map<String, String> names = state().regionNames;
        return Json.obj(
                "parkCode", park.parkCode,
                "parkUserName", park.managerName,
                "parkName", park.parkName,
                "parkAddress", park.parkAddress,
                "parkTel", park.parkTel,
                "provinceCode", park.provinceCode,
                "provinceName", names.get(park.provinceCode),
                "cityCode", park.cityCode,
                "cityName", names.get(park.cityCode),
                "areaCode", park.areaCode,
                "areaName", names.get(park.areaCode));
    }

    private Park managedPark(String uCode) {
        if (uCode == null) {
            return null;
        }
        for (Park park : state().parks.values()) {
            if (uCode.equals(park.managerCode)) {
                return park;
            }
        }
        return null;
    }

    private Object parksByArea(Request req) {
        String aCode = required(req, "aCode", "地区编码");
        List<Park> found = new ArrayList<Park>();
        for (Park park : state().parks.values()) {
            if (aCode.equals(park.areaCode)) {
                found.add(park);
            }
        }
        return ok(found.isEmpty() ? "该地区暂无社区" : "查询成功", found);
    }

    private Object parkByCode(Request req) {
        return ok("查询成功", park(required(req, "pCode", "社区编码")));
    }

    private Object addRegion(Request req) {
        State s = state();
        Park park = park(required(req, "parkCode", "社区编码"));
        Region region = new Region();
        region.parkCode = park.parkCode;
        region.parkAreaName = required(req, "parkAreaName", "区域名称");
        region.parkAreaAddress = required(req, "parkAreaAddress", "区域地址");
        region.parkAreaChargePerson = required(req, "parkAreaChargePerson", "联系人");
        region.parkAreaMobile = mobile(req.field("parkAreaMobile"));
        int n = 0;
        for (Region other : s.regions.values()) {
            if (other.parkCode.equals(park.parkCode)) {
                n++;
                if (other.parkAreaName.equals(region.parkAreaName)) {
                    throw new Failure("区域名称已存在");
                }
            }
        }
        region.parkAreaCode = String.format("%sA%02d", park.parkCode, n + 1);
        s.regions.put(region.parkAreaCode, region);
        return ok("添加成功", region.parkAreaCode);
    }

    private Object regionsByPark(Request req) {
        String parkCode = park(required(req, "parkCode", "社区编码")).parkCode;
        List<Region> found = new ArrayList<Region>();
        for (Region region : state().regions.values()) {
            if (parkCode.equals(region.parkCode)) {
                found.add(region);
            }
        }
        return ok("查询成功", found);
    }

    private Park park(String parkCode) {
        Park park = parkCode == null ? null : state().parks.get(parkCode.trim());
        if (park == null) {
            throw new Failure("社区不存在");
        }
        return park;
    }

    private Region region(String parkAreaCode) {
        Region region = parkAreaCode == null ? null : state().regions.get(parkAreaCode);
        if (region == null) {
            throw new Failure("区域不存在");
        }
        return region;
    }

    // ---- operators

    /**
     * The operator's account is the app account with that mobile (made with the password when there
     * is none); it gets role "1" and the given password.
     */
    private Object addOperator(Request req) {
        State s = state();
        Region region = region(req.field("parkAreaCode"));
        String name = required(req, "parkAreaUserName", "姓名");
        String idNumber = idNumber(req.field("parkAreaUserIdNumber"));
        String mobile = mobile(req.field("parkAreaUserMobile"));
        String password = password(req.field("parkAreaUserPwd"));
        String accountState = zeroOne(req.field("parkAreaUserAccountState"), "账号状态无效");
        for (Operator other : s.operators.values()) {
            if (mobile.equals(other.parkAreaUserMobile)) {
                throw new Failure("该手机号已是操作员");
            }
        }
        Store store = Backend.state();
        Store.User account = store.userByMobile(mobile);
        if (account != null && "2".equals(account.role)) {
            throw new Failure("该手机号是社区管理员");
        }
        if (account == null) {
            account = store.addUser(mobile, password);
        }
        account.password = password;
        account.role = "1";
        Operator op = new Operator();
        op.parkCode = region.parkCode;
        op.parkAreaCode = region.parkAreaCode;
        op.parkAreaUserCode = account.uCode;
        op.parkAreaUserName = name;
        op.parkAreaUserIdNumber = idNumber;
        op.parkAreaUserMobile = mobile;
        op.parkAreaUserAccountState = accountState;
        op.parkAreaUserWorkState = "1";
        s.operators.put(op.parkAreaUserCode, op);
        return ok("添加成功", op.parkAreaUserCode);
    }

    private Object editOperator(Request req) {
        Operator op = operator(req.field("parkAreaUserCode"));
        String name = required(req, "parkAreaUserName", "姓名");
        String idNumber = idNumber(req.field("parkAreaUserIdNumber"));
        String accountState = zeroOne(req.field("parkAreaUserAccountState"), "账号状态无效");
        op.parkAreaUserName = name;
        op.parkAreaUserIdNumber = idNumber;
        op.parkAreaUserAccountState = accountState;
        if ("1".equals(accountState)) {
            op.parkAreaUserWorkState = "1";
        }
        return ok("修改成功", op.parkAreaUserCode);
    }

    private Object operatorsByRegion(Request req) {
        return ok("查询成功", operators(region(req.field("parkAreaCode")).parkAreaCode, false));
    }

    private Object workingOperators(Request req) {
        return ok("查询成功", operators(region(req.field("parkAreaCode")).parkAreaCode, true));
    }

    private List<Operator> operators(String parkAreaCode, boolean workingOnly) {
        List<Operator> found = new ArrayList<Operator>();
        for (Operator op : state().operators.values()) {
            if (parkAreaCode.equals(op.parkAreaCode) && (!workingOnly
                    || ("0".equals(op.parkAreaUserWorkState) && "0".equals(op.parkAreaUserAccountState)))) {
                found.add(op);
            }
        }
        return found;
    }

    private Object operatorByUserCode(Request req) {
        return ok("查询成功", activeOperator(req.field("uCode")));
    }

    private Object operatorPassword(Request req) {
        String mobile = required(req, "parkAreaUserMobile", "手机号");
        Operator found = null;
        for (Operator op : state().operators.values()) {
            if (mobile.equals(op.parkAreaUserMobile)) {
                found = op;
            }
        }
        if (found == null) {
            throw new Failure("操作员不存在");
        }
        Store.User account = Backend.state().user(found.parkAreaUserCode);
        if (account == null || !required(req, "oldParkAreaUserPwd", "原密码").equals(account.password)) {
            throw new Failure("原密码错误");
        }
        account.password = password(req.field("newParkAreaUserPwd"));
        return ok("修改成功", "");
    }

    private Object operatorWorkState(Request req) {
        Operator op = activeOperator(req.field("parkAreaUserCode"));
        op.parkAreaUserWorkState = zeroOne(req.field("parkAreaUserWorkState"), "工作状态无效");
        return ok("0".equals(op.parkAreaUserWorkState) ? "上班成功" : "下班成功", op.parkAreaUserWorkState);
    }

    private Operator operator(String code) {
        Operator op = code == null ? null : state().operators.get(code);
        if (op == null) {
            throw new Failure("操作员不存在");
        }
        return op;
    }

    /** An enabled operator (account state "0"). */
    private Operator activeOperator(String code) {
        Operator op = operator(code);
        if (!"0".equals(op.parkAreaUserAccountState)) {
            throw new Failure("账号已停用");
        }
        return op;
    }

    // ---- statistics

    /** The day's audits of the whole community (entry 0), then of each region's operators. */
    private Object parkStatistics(Request req) {
        Park park = park(required(req, "parkCode", "社区编码"));
        String date = date(req.field("date"));
        List<JsonObject> rows = new ArrayList<JsonObject>();
        rows.add(counts(park.parkName, park.parkCode, null, null, date));
        for (Region region : state().regions.values()) {
            if (region.parkCode.equals(park.parkCode)) {
                rows.add(counts(region.parkAreaName, null, region.parkAreaCode, null, date));
            }
        }
        return ok("查询成功", rows);
    }

    /** The day's audits of one operator. */
    private Object operatorStatistics(Request req) {
        Operator op = operator(req.field("parkAreaUserCode"));
        String date = date(req.field("date"));
        Region region = state().regions.get(op.parkAreaCode);
        return ok("查询成功", counts(region != null ? region.parkAreaName : "", null, null, op.parkAreaUserCode, date));
    }

    /** agree, refuse and dayAll (both) of the audits of a day, by community, region or operator. */
    private JsonObject counts(String name, String parkCode, String parkAreaCode, String operatorCode, String date) {
        int agree = 0;
        int refuse = 0;
        for (Traffic t : state().traffic) {
            if (!"1".equals(t.isEnd) || t.parkAreaUserCode == null || !date.equals(t.auditDate)) {
                continue;
            }
            Operator op = state().operators.get(t.parkAreaUserCode);
            boolean counted = parkCode != null ? parkCode.equals(t.endParkCode)
                    : parkAreaCode != null ? op != null && parkAreaCode.equals(op.parkAreaCode)
                    : t.parkAreaUserCode.equals(operatorCode);
            if (counted) {
                if ("0".equals(t.trafficAuditStatus)) {
                    agree++;
                } else {
                    refuse++;
                }
            }
        }
        return Json.obj("parkAreaName", name, "agree", String.valueOf(agree),
                "refuse", String.valueOf(refuse), "dayAll", String.valueOf(agree + refuse));
    }

    // ---- HomeFragment: visit requests to a host

    /** The pending visits to the host uCode that the host has not answered. */
    private Object pendingRequests(Request req) {
        String uCode = required(req, "uCode", "用户编码");
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Traffic t : state().traffic) {
            if (uCode.equals(t.personId) && "0".equals(t.isEnd) && "0".equals(t.acceptStatus)) {
                Profile visitor = state().profiles.get(t.uCode);
                rows.add(Json.obj("userName", visitor != null ? visitor.userName : "",
                        "appointmentTime", t.appointmentTime,
                        "userMobile", visitor != null ? visitor.userMobile : "",
                        "trafficCode", t.trafficCode));
            }
        }
        return rows;
    }

    /** acceptStatus "1" the host accepts, "2" refuses: the visit is then closed as refused. */
    private Object answerRequest(Request req) {
        Traffic t = traffic(required(req, "trafficCode", "预约编码"));
        String status = required(req, "acceptStatus", "状态");
        if (!"1".equals(status) && !"2".equals(status)) {
            throw new Failure("状态无效");
        }
        if (!"0".equals(t.isEnd) || !"0".equals(t.acceptStatus)) {
            throw new Failure("该预约已处理");
        }
        t.acceptStatus = status;
        if ("2".equals(status)) {
            t.isEnd = "1";
            t.trafficAuditStatus = "1";
            t.trafficRejectionReason = "被访人拒绝";
        }
        return t.trafficCode;
    }

    // ---- helpers

    private static Reply ok(String message, Object value) {
        return Reply.success(message, value);
    }

    /** pageNumber from 1 (a smaller one reads as 1), pageSize rows a page. */
    private static <T> List<T> page(List<T> rows, Request req) {
        int number = Math.max(1, integer(req.field("pageNumber"), 1));
        int size = Math.max(1, integer(req.field("pageSize"), 10));
        int from = Math.min(rows.size(), (number - 1) * size);
        int to = Math.min(rows.size(), from + size);
        return new ArrayList<T>(rows.subList(from, to));
    }

    private static int integer(String text, int fallback) {
        try {
            return text == null ? fallback : Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static String required(Request req, String field, String label) {
        String value = req.field(field);
        if (value == null || value.trim().isEmpty()) {
            throw new Failure(label + "不能为空");
        }
        return value.trim();
    }

    private static String mobile(String value) {
        if (value == null || !value.trim().matches("\\d{11}")) {
            throw new Failure("手机号应为11位");
        }
        return value.trim();
    }

    private static String idNumber(String value) {
        if (value == null || !value.trim().matches("\\d{17}[\\dXx]")) {
            throw new Failure("身份证号应为18位");
        }
        return value.trim();
    }

    private static String password(String value) {
        if (value == null || value.trim().length() < 6 || value.trim().length() > 15) {
            throw new Failure("密码应为6-15位");
        }
        return value.trim();
    }

    private static String yesNo(String value) {
        return zeroOne(value, "参数无效");
    }

    private static String zeroOne(String value, String message) {
        String v = value == null ? "" : value.trim();
        if (!"0".equals(v) && !"1".equals(v)) {
            throw new Failure(message);
        }
        return v;
    }

    private String regionCode(String code) {
        if (code == null || !state().regionNames.containsKey(code.trim())) {
            throw new Failure("所在地区无效");
        }
        return code.trim();
    }

    private static String date(String value) {
        String v = value == null ? "" : value.trim();
        parse("yyyy-MM-dd", v, "日期格式错误");
        return v;
    }

    private static Date parse(String pattern, String text, String message) {
        SimpleDateFormat format = new SimpleDateFormat(pattern);
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            throw new Failure(message);
        }
    }

    private static String format(String pattern, Date date) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
