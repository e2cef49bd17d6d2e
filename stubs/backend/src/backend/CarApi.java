/*
 * Backend stand-in (not the real server): the car endpoints (JsonHandler's envelope): a user's car
 * list (add, remove, the car in use and its takeover), a plate's bind state, the car verification
 * with its three photos (and serving them), the takeover SMS checks, the reservation records, the
 * no-card test application, the real-name check, and the car types of stubs/backend/car.json.
 *
 * The state is CarApi.Cars (Backend.state().area, got through CarApi.state()); other areas read it
 * through the static accessors: CarApi.cars(uCode) (a user's list, as the app shows it),
 * CarApi.carInUse(uCode), CarApi.row(car) (a car as the list answers it), CarApi.carTypes().
 * Rules:
 *   - a Car is a row in one user's list; a Binding is one user's verification of a plate
 *     (bindState 0 under review, 1 passed, 3 rejected, 4 may verify again). A row shows its user's
 *     own binding state, or "5" when it was added with the code of the plate's verified owner and
 *     that owner's binding still stands, or "" (not verified);
 *   - nothing reviews by itself: approve(..)/reject(..) and reviewCertification(..) are the back
 *     office (tests and other areas call them); each leaves the user its message (MessageApi);
 *   - the trips are CoreApi.Trips: an open appointment there holds its car (it cannot be taken,
 *     switched away from, cancelled or removed); the appointments are the reservation records;
 *   - the car in use is also written to CoreApi.CarsInUse, which Home's UseCar reads.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class CarApi implements Api {

    private static final List<String> COLORS = Arrays.asList("yellow", "blue", "green");
    private static final int PAGE_SIZE = 10;

    /** A car in one user's list. */
    public static final class Car {
        public String id;
        public String uCode;
        public String carNo;
        public String carPlateColor;
        /** IN_USE or NO_USE. */
        public String state = "NO_USE";
        /** The verified owner whose SMS code let this user add the car ("" when added freely). */
        public String sharedFrom = "";
    }

    /** One user's verification of a plate. Photo fields are image paths below /zpay/. */
    public static final class Binding {
        public String bindCode;
        public String uCode;
        public String carNo;
        public String carPlateColor;
        public String bindState;
        public String carPhoto;
        public String drivingLicensePhoto;
        public String drivingLicenseSubPage;
        public String authTime = "";
        public String authDesc = "";
        /** The car type the verifier gave (a dicValueId of car.json), "" before. */
        public String carType = "";
        /** Submitted from the no-card flow (cloudFlag "true"): the car shows as a cloud car. */
        public boolean cloud;
    }

    /** A no-card test application (state "0" under review). */
    public static final class Application {
        public String uCode;
        public String uName;
        public String certNo;
        public String carNo;
        public String carColor;
        public String state = "0";
    }

    /** A real-name check (state "0" under review, "1" passed, "2" rejected). */
    public static final class Certification {
        public String uCode;
        public String realName;
        public String idCard;
        public String positiveImg = "";
        public String backImg = "";
        public String state = "0";
        public String authDesc = "";
        public String verifyTimeStr = "";
    }

    /** The car state of the stand-in. */
    public static final class Cars {
        public final List<Car> cars = new ArrayList<Car>();
        public final Map<String, Binding> bindings = new LinkedHashMap<String, Binding>();
        public final Map<String, Application> applications = new HashMap<String, Application>();
        public final Map<String, Certification> certifications = new HashMap<String, Certification>();
        /** Uploaded photos by path ("car_img/...", "cert_img/..."). */
        public final Map<String, Request.FilePart> images = new HashMap<String, Request.FilePart>();
        final List<JsonObject> carTypes;
        private int carCount;
        private int bindCount;
        private int imageCount;

        Cars() {
            carTypes = Data.load(new File(Backend.home(), "car.json")).list("carTypes");
        }

        /** A user's cars, in the order they were added. */
        public synchronized List<Car> of(String uCode) {
            List<Car> list = new ArrayList<Car>();
            for (Car car : cars) {
                if (car.uCode.equals(uCode)) {
                    list.add(car);
                }
            }
            return list;
        }

        public synchronized Car find(String uCode, String carNo, String color) {
            for (Car car : of(uCode)) {
                if (car.carNo.equals(carNo) && car.carPlateColor.equals(color)) {
                    return car;
                }
            }
            return null;
        }

        public synchronized Car byId(String id) {
            for (Car car : cars) {
                if (car.id.equals(id)) {
                    return car;
                }
            }
            return null;
        }

        /** Adds a car to a user's list (not verified). */
        public synchronized Car add(String uCode, String carNo, String color) {
            Car car = new Car();
            car.id = String.valueOf(++carCount);
            car.uCode = uCode;
            car.carNo = carNo;
            car.carPlateColor = color;
            cars.add(car);
            markCars(uCode);
            return car;
        }

        /** A user's verification of a plate, or null. */
        public synchronized Binding binding(String uCode, String carNo, String color) {
            for (Binding b : bindings.values()) {
                if (b.uCode.equals(uCode) && b.carNo.equals(carNo) && b.carPlateColor.equals(color)) {
                    return b;
                }
            }
            return null;
        }

        /** The passed verification of a plate (its owner), or null. */
        public synchronized Binding owner(String carNo, String color) {
            for (Binding b : bindings.values()) {
                if ("1".equals(b.bindState) && b.carNo.equals(carNo) && b.carPlateColor.equals(color)) {
                    return b;
                }
            }
            return null;
        }

        /** Another user's verification of the plate under review or passed, or null. */
        public synchronized Binding claimedByOther(String uCode, String carNo, String color) {
            for (Binding b : bindings.values()) {
                if (!b.uCode.equals(uCode) && ("0".equals(b.bindState) || "1".equals(b.bindState))
                        && b.carNo.equals(carNo) && b.carPlateColor.equals(color)) {
                    return b;
                }
            }
            return null;
        }

        /** "5" when the car's sharing owner still holds the plate. */
        private Binding sharer(Car car) {
            Binding owner = owner(car.carNo, car.carPlateColor);
            return !car.sharedFrom.isEmpty() && owner != null && owner.uCode.equals(car.sharedFrom) ? owner : null;
        }

        /** The bind state the list shows for a car. */
        public synchronized String bindState(Car car) {
            Binding own = binding(car.uCode, car.carNo, car.carPlateColor);
            if (own != null) {
                return own.bindState;
            }
            return sharer(car) != null ? "5" : "";
        }

        /** The binding whose verification counts for the car (own, or the sharing owner's), or null. */
        public synchronized Binding verification(Car car) {
            Binding own = binding(car.uCode, car.carNo, car.carPlateColor);
            return own != null ? own : sharer(car);
        }

        /** The user's car in use, or null. */
        public synchronized Car inUse(String uCode) {
            for (Car car : of(uCode)) {
                if ("IN_USE".equals(car.state)) {
                    return car;
                }
            }
            return null;
        }

        /** Makes the car the user's car in use; whoever else used this plate stops using it. */
        public synchronized void use(Car car) {
            for (Car other : cars) {
                if (other.uCode.equals(car.uCode)
                        || (other.carNo.equals(car.carNo) && other.carPlateColor.equals(car.carPlateColor))) {
                    if (other != car && "IN_USE".equals(other.state)) {
                        other.state = "NO_USE";
                        markUse(other.uCode);
                    }
                }
            }
            car.state = "IN_USE";
            markUse(car.uCode);
        }

        /** Removes a car and its user's verification of the plate. */
        public synchronized void remove(Car car) {
            cars.remove(car);
            Binding own = binding(car.uCode, car.carNo, car.carPlateColor);
            if (own != null) {
                bindings.remove(own.bindCode);
            }
            markCars(car.uCode);
            markUse(car.uCode);
        }

        /** A new verification (under review) of a plate by a user. */
        public synchronized Binding newBinding(String uCode, String carNo, String color) {
            Binding b = new Binding();
            b.bindCode = String.format("B%06d", ++bindCount);
            b.uCode = uCode;
            b.carNo = carNo;
            b.carPlateColor = color;
            b.bindState = "0";
            bindings.put(b.bindCode, b);
            return b;
        }

        /** The back office passes a verification and gives the car its type; a former owner may verify again. */
        public synchronized void approve(String bindCode, String carType) {
            Binding b = bindings.get(bindCode);
            for (Binding other : bindings.values()) {
                if (other != b && "1".equals(other.bindState)
                        && other.carNo.equals(b.carNo) && other.carPlateColor.equals(b.carPlateColor)) {
                    other.bindState = "4";
                }
            }
            b.bindState = "1";
            b.carType = carType;
            b.authDesc = "";
            b.authTime = now();
            MessageApi.add(b.uCode, "BIND_PASS_MESSAGE", b.bindCode, "认证通过", "您的车辆" + b.carNo + "已通过认证");
        }

        /** The back office rejects a verification with a reason. */
        public synchronized void reject(String bindCode, String reason) {
            Binding b = bindings.get(bindCode);
            b.bindState = "3";
            b.authDesc = reason;
            b.authTime = now();
            MessageApi.add(b.uCode, "BIND_REJECT_MESSAGE", b.bindCode, "认证驳回", "您的车辆" + b.carNo + "认证未通过：" + reason);
        }

        /** Whether an open appointment (CoreApi.Trips) holds the plate. */
        public synchronized boolean reserved(String carNo, String color) {
            for (Store.User user : Backend.state().users()) {
                if (reservedBy(user.uCode, carNo, color)) {
                    return true;
                }
            }
            return false;
        }

        /** Whether an open appointment of this user holds the plate. */
        public synchronized boolean reservedBy(String uCode, String carNo, String color) {
            for (CoreApi.Trip trip : appointments(uCode)) {
                if (trip.open() && carNo.equals(trip.carNo) && color.equals(trip.carColor)) {
                    return true;
                }
            }
            return false;
        }

        /** The back office passes ("1") or rejects ("2", with a reason) a real-name check. */
        public synchronized void reviewCertification(String uCode, boolean pass, String reason) {
            Certification c = certifications.get(uCode);
            c.state = pass ? "1" : "2";
            c.authDesc = pass ? "" : reason;
            c.verifyTimeStr = now();
            Store.User user = Backend.state().user(uCode);
            if (user != null) {
                user.uCertifyState = c.state;
            }
            MessageApi.add(uCode, pass ? "REALNAME_PASS_MESSAGE" : "REALNAME_REJECT_MESSAGE", uCode, "认证通知", pass ? "实名认证已通过" : "实名认证未通过：" + reason);
        }

        /** The label of a car type id, "" when unknown. */
        public String carTypeName(String carType) {
            for (JsonObject type : carTypes) {
                if (carType != null && carType.equals(Json.string(type, "dicValueId"))) {
                    return Json.string(type, "dicValueLabel");
                }
            }
            return "";
        }

        synchronized String saveImage(String folder, String name, Request.FilePart file) {
            String path = folder + "/" + name + "_" + (++imageCount) + extension(file.fileName);
            images.put(path, file);
            return path;
        }

        private void markCars(String uCode) {
            Store.User user = Backend.state().user(uCode);
            if (user != null) {
                user.isExistBindCar = of(uCode).isEmpty() ? "N" : "Y";
            }
        }

        private void markUse(String uCode) {
            Store.User user = Backend.state().user(uCode);
            Car car = inUse(uCode);
            if (user != null) {
                user.isExistUseCar = car == null ? "N" : "Y";
            }
            CoreApi.CarsInUse inUse = Backend.state().area(CoreApi.CarsInUse.class, CoreApi.CarsInUse::new);
            if (car == null) {
                inUse.clear(uCode);
            } else {
                Binding verification = verification(car);
                inUse.use(uCode, car.carNo, car.carPlateColor, verification == null ? "" : verification.carType);
            }
        }
    }

    // ---- accessors for other areas

    /** The car state. */
    public static Cars state() {
        return Backend.state().area(Cars.class, Cars::new);
    }

    /** A user's cars, in the order they were added. */
    public static List<Car> cars(String uCode) {
        return state().of(uCode);
    }

    /** The user's car in use, or null. */
    public static Car carInUse(String uCode) {
        return state().inUse(uCode);
    }

    /** A car as the list answers it (HighSpeedCar). */
    public static JsonObject row(Car car) {
        Cars cars = state();
        Binding verification = cars.verification(car);
        String bindState = cars.bindState(car);
        String carType = verification != null && "1".equals(verification.bindState) ? verification.carType : "";
        Binding own = cars.binding(car.uCode, car.carNo, car.carPlateColor);
        return Json.obj(
                "id", car.id,
                "carNo", car.carNo,
                "carPlateColor", car.carPlateColor,
                "bindState", bindState,
                "bindCode", own == null ? "" : own.bindCode,
                "state", car.state,
                "carType", carType,
                "carTypeName", cars.carTypeName(carType),
                "isCloud", verification != null && verification.cloud ? "Y" : "N",
                "userCode", "5".equals(bindState) ? car.sharedFrom : car.uCode);
    }

    /** A user's appointments (the reservation records), newest first. */
    public static List<CoreApi.Trip> appointments(String uCode) {
        List<CoreApi.Trip> list = new ArrayList<CoreApi.Trip>();
        for (CoreApi.Trip trip : Backend.state().area(CoreApi.Trips.class, CoreApi.Trips::new).of(uCode)) {
            if ("appointment".equals(trip.infoType)) {
                list.add(trip);
            }
        }
        return list;
    }

    /** The car types of car.json. */
    public static JsonArray carTypes() {
        return Json.array(state().carTypes);
    }

    @Override
    public void register(Routes routes) {
        routes.add(Envelope.JSON_HANDLER, "/zpay/tempCar/free/list.htm", this::list);
        routes.add(Envelope.JSON_HANDLER, "/zpay/tempCar/free/tempCar.htm", this::addCar);
        routes.add(Envelope.JSON_HANDLER, "/zpay/tempCar/free/removeUseCar.htm", this::removeCar);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/bindState.htm", this::bindState);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/isBinded.htm", this::isBinded);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/bindCarInfo.htm", this::bindCarInfo);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/bindPlate.htm", this::bindPlate);
        routes.get(Envelope.PLAIN, "/zpay/car_img/{name}", this::image);
        routes.get(Envelope.PLAIN, "/zpay/cert_img/{name}", this::image);
        routes.add(Envelope.JSON_HANDLER, "/zpay/tempCar/free/checkMsg.htm", this::checkMsg);
        routes.add(Envelope.JSON_HANDLER, "/zpay/useinfo/free/isSubscribeCar.htm", this::isSubscribeCar);
        routes.add(Envelope.JSON_HANDLER, "/zpay/tempCar/free/updateCar.htm", this::updateCar);
        routes.add(Envelope.JSON_HANDLER, "/zpay/tempCar/free/cancleUse.htm", this::cancelUse);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/sendCurrentCarSms.htm", this::sendCurrentCarSms);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/checkCurrentCarSms.htm", this::checkCurrentCarSms);
        routes.add(Envelope.JSON_HANDLER, "/zpay/useinfo/free/queryInfoRemoval.htm", this::queryInfoRemoval);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/applyTest.htm", this::applyTest);
        routes.add(Envelope.JSON_HANDLER, "/zpay/testUserAuth/free/authView.htm", this::authView);
        routes.add(Envelope.JSON_HANDLER, "/zpay/fc/free/allConditions.htm", this::allConditions);
        routes.add(Envelope.JSON_HANDLER, "/zpay/certifyRealName/free/certify.htm", this::certify);
        routes.add(Envelope.JSON_HANDLER, "/zpay/certifyRealName/free/queryCetify.htm", this::queryCertify);
    }

    /** uCode, tokenId: the user's cars. */
    private Object list(Request request) {
        Store.User user = session(request);
        JsonArray value = new JsonArray();
        for (Car car : cars(user.uCode)) {
            value.add(row(car));
        }
        return value;
    }

    /** uCode, carNo, plateColor, verCode, bindState, carBindUser, tokenId: adds a car to the list. */
    private Object addCar(Request request) {
        Store.User user = session(request);
        Cars cars = state();
        String carNo = plate(request);
        String color = color(request.field("plateColor"));
        if (cars.find(user.uCode, carNo, color) != null) {
            throw new Failure("您已经添加当前车辆，请勿重复添加");
        }
        String plateState = plateState(user.uCode, carNo, color);
        if ("BINDING".equals(plateState)) {
            throw new Failure("该车辆正在审核中，请稍后再试");
        }
        if ("BIND_FAIL".equals(plateState)) {
            throw new Failure("您无法添加该车辆");
        }
        String sharedFrom = "";
        if ("BINDED".equals(plateState)) {
            Store.User owner = Backend.state().user(cars.owner(carNo, color).uCode);
            if (!Backend.state().checkSms(owner.mobile, "checkbind", request.field("verCode"))) {
                throw new Failure("验证码错误");
            }
            sharedFrom = owner.uCode;
        }
        cars.add(user.uCode, carNo, color).sharedFrom = sharedFrom;
        return Reply.success("添加成功", null);
    }

    /** id, tokenId: removes a car; value "Y" while the user still has cars, else "N". */
    private Object removeCar(Request request) {
        Cars cars = state();
        Car car = cars.byId(request.field("id", ""));
        if (car == null) {
            throw new Failure("该车辆不存在");
        }
        Backend.state().session(car.uCode, request.field("tokenId"));
        if (cars.reservedBy(car.uCode, car.carNo, car.carPlateColor)) {
            throw new Failure("您有一条虚拟卡通行的预设未完成，完成该次行程后才能删除本车相关信息");
        }
        cars.remove(car);
        return Reply.success("删除成功", cars.of(car.uCode).isEmpty() ? "N" : "Y");
    }

    /** carNo, plateColor, uCode (tokenId): {uCode, bindState} of the plate as this user sees it. */
    private Object bindState(Request request) {
        Store.User user = session(request);
        String carNo = plate(request);
        String color = color(request.field("plateColor"));
        Binding claim = state().claimedByOther(user.uCode, carNo, color);
        return Json.obj("uCode", claim == null ? "" : claim.uCode, "bindState", plateState(user.uCode, carNo, color));
    }

    /**
     * NO_BIND, BINDED (another user's verification passed), BINDED_MY (own passed), BINDING (under
     * review), BIND_FAIL (own rejected: verify again from the car's detail).
     */
    private static String plateState(String uCode, String carNo, String color) {
        Cars cars = state();
        Binding own = cars.binding(uCode, carNo, color);
        if (own != null && "1".equals(own.bindState)) {
            return "BINDED_MY";
        }
        if (own != null && "0".equals(own.bindState)) {
            return "BINDING";
        }
        if (own != null && "3".equals(own.bindState)) {
            return "BIND_FAIL";
        }
        Binding other = cars.claimedByOther(uCode, carNo, color);
        if (other != null) {
            return "1".equals(other.bindState) ? "BINDED" : "BINDING";
        }
        return "NO_BIND";
    }

    /** carNo, plateColor, uCode, tokenId: refused while another user's verification of the plate stands. */
    private Object isBinded(Request request) {
        Store.User user = session(request);
        if (state().claimedByOther(user.uCode, plate(request), color(request.field("plateColor"))) != null) {
            throw new Failure("当前车辆已经被申请认证");
        }
        return Reply.success("", null);
    }

    /** bindCode, tokenId: the verification (BindCar). */
    private Object bindCarInfo(Request request) {
        Binding b = state().bindings.get(request.field("bindCode", ""));
        if (b == null) {
            throw new Failure("认证信息不存在");
        }
        Backend.state().session(b.uCode, request.field("tokenId"));
        return Json.obj(
                "carPlateNo", b.carNo,
                "carPlateColor", b.carPlateColor,
                "bindState", b.bindState,
                "carPhoto", b.carPhoto,
                "drivingLicensePhoto", b.drivingLicensePhoto,
                "drivingLicenseSubPage", b.drivingLicenseSubPage,
                "authTime", b.authTime,
                "authDesc", b.authDesc);
    }

    /**
     * Multipart uCode, carNo, bindCode ("" for a new verification, the rejected one's to verify
     * again), verCode (checkbind, sent to the user or to the plate's verified owner), plateColor,
     * cloudFlag, tokenId; files cp, dlp, dlsp (a new verification needs all three; verifying again
     * keeps the photos not sent).
     */
    private Object bindPlate(Request request) {
        Store.User user = session(request);
        Cars cars = state();
        String carNo = plate(request);
        String color = color(request.field("plateColor"));
        String bindCode = request.field("bindCode", "");
        Binding binding;
        String plateState = plateState(user.uCode, carNo, color);
        if (!bindCode.isEmpty()) {
            binding = cars.bindings.get(bindCode);
            if (binding == null || !binding.uCode.equals(user.uCode)
                    || !binding.carNo.equals(carNo) || !binding.carPlateColor.equals(color)) {
                throw new Failure("认证信息不存在");
            }
            if (!"3".equals(binding.bindState) && !"4".equals(binding.bindState)) {
                throw new Failure("该车辆无需重新认证");
            }
        } else {
            binding = null;
            if ("BINDED_MY".equals(plateState)) {
                throw new Failure("您已添加过该车辆，请勿重复添加");
            }
            if ("BINDING".equals(plateState)) {
                throw new Failure("该车辆正在审核中，请稍后再试");
            }
            if ("BIND_FAIL".equals(plateState)) {
                throw new Failure("该车辆认证已被驳回，您无法提交该车辆");
            }
        }
        String verCode = request.field("verCode");
        Store state = Backend.state();
        boolean codeOk = state.checkSms(user.mobile, "checkbind", verCode);
        if (!codeOk && "BINDED".equals(plateState)) {
            Store.User owner = state.user(cars.owner(carNo, color).uCode);
            codeOk = state.checkSms(owner.mobile, "checkbind", verCode);
        }
        if (!codeOk) {
            throw new Failure("验证码错误");
        }
        Request.FilePart cp = photo(request, "cp");
        Request.FilePart dlp = photo(request, "dlp");
        Request.FilePart dlsp = photo(request, "dlsp");
        if (binding == null && (cp == null || dlp == null || dlsp == null)) {
            throw new Failure("请上传车辆正面照、行驶证照片和行驶证副本");
        }
        if (binding == null) {
            binding = cars.newBinding(user.uCode, carNo, color);
        }
        if (cp != null) {
            binding.carPhoto = cars.saveImage("car_img", binding.bindCode + "_cp", cp);
        }
        if (dlp != null) {
            binding.drivingLicensePhoto = cars.saveImage("car_img", binding.bindCode + "_dlp", dlp);
        }
        if (dlsp != null) {
            binding.drivingLicenseSubPage = cars.saveImage("car_img", binding.bindCode + "_dlsp", dlsp);
        }
        binding.bindState = "0";
        binding.authDesc = "";
        binding.authTime = "";
        binding.cloud = "true".equals(request.field("cloudFlag"));
        Car car = cars.find(user.uCode, carNo, color);
        if (car == null) {
            car = cars.add(user.uCode, carNo, color);
        }
        car.sharedFrom = "";
        return Reply.success("提交成功，请等待审核", null);
    }

    /** An uploaded car or ID photo. */
    private Object image(Request request) {
        String folder = request.path().substring("/zpay/".length(), request.path().lastIndexOf('/'));
        Request.FilePart file = state().images.get(folder + "/" + request.pathVar("name"));
        if (file == null) {
            return Reply.text(404, "no such image");
        }
        return Reply.file(file.contentType == null || file.contentType.startsWith("application/octet-stream")
                ? "image/jpeg" : file.contentType, file.data);
    }

    /** uCode (the car's owner), msg: the "cloud" code sent to the owner. */
    private Object checkMsg(Request request) {
        Store.User owner = Backend.state().user(request.field("uCode", ""));
        if (owner == null || !Backend.state().checkSms(owner.mobile, "cloud", request.field("msg"))) {
            throw new Failure("验证码错误");
        }
        return Reply.success("验证成功", null);
    }

    /** carNo, carColor, uCode, tokenId: refused while an open reservation holds the car. */
    private Object isSubscribeCar(Request request) {
        session(request);
        if (state().reserved(plate(request), request.field("carColor", ""))) {
            throw new Failure("该车辆已被预约，暂时不能使用");
        }
        return Reply.success("", null);
    }

    /** id, uCode, state (IN_USE), isCloud, tokenId: makes a verified (1) or shared (5) car the car in use. */
    private Object updateCar(Request request) {
        Store.User user = session(request);
        Cars cars = state();
        Car car = cars.byId(request.field("id", ""));
        if (car == null || !car.uCode.equals(user.uCode)) {
            throw new Failure("该车辆不存在");
        }
        String bindState = cars.bindState(car);
        if (!"1".equals(bindState) && !"5".equals(bindState)) {
            throw new Failure("只能选择已认证或被认证车辆");
        }
        Car current = cars.inUse(user.uCode);
        if (current != null && current != car && cars.reserved(current.carNo, current.carPlateColor)) {
            throw new Failure("该车辆已被预约，暂时不能使用");
        }
        cars.use(car);
        return Reply.success("设置成功", null);
    }

    /** uCode: no car in use any more. */
    private Object cancelUse(Request request) {
        Store.User user = session(request);
        Cars cars = state();
        Car current = cars.inUse(user.uCode);
        if (current != null) {
            if (cars.reserved(current.carNo, current.carPlateColor)) {
                throw new Failure("该车辆已被预约，暂时不能取消");
            }
            current.state = "NO_USE";
            cars.markUse(user.uCode);
        }
        return Reply.success("取消成功", null);
    }

    /** verCodeType (currentCar), uCode (the owner), userCode (who asks), carNo, carColor: a code to the owner. */
    private Object sendCurrentCarSms(Request request) {
        Store state = Backend.state();
        Store.User owner = state.user(request.field("uCode", ""));
        Binding verified = state().owner(plate(request), request.field("carColor", ""));
        if (owner == null || verified == null || !verified.uCode.equals(owner.uCode)) {
            throw new Failure("车主信息不存在");
        }
        state.session(request.field("userCode"), null);
        Store.Sms sms = state.sendSms(owner.mobile, request.field("verCodeType", "currentCar"));
        System.out.println("[backend stand-in] SMS " + sms.type + " code to " + owner.mobile + ": " + sms.code);
        return Reply.success("验证码已发送", null);
    }

    /** uCode (the owner), verCode, carNo, carColor, verCodeType, applyCode: the owner's code. */
    private Object checkCurrentCarSms(Request request) {
        Store state = Backend.state();
        Store.User owner = state.user(request.field("uCode", ""));
        if (owner == null || !state.checkSms(owner.mobile, request.field("verCodeType", "currentCar"), request.field("verCode"))) {
            throw new Failure("验证码错误");
        }
        return Reply.success("验证成功", null);
    }

    /**
     * uCode, pageNum, tokenId: the user's appointments, newest first, ten a page, with the car's
     * state for this user: MY_BIND (verified by the user), BINDED (verified by another: bindUCode),
     * TEM_CAR (in the list, not verified), NO_CAR.
     */
    private Object queryInfoRemoval(Request request) {
        Store.User user = session(request);
        Cars cars = state();
        List<CoreApi.Trip> mine = appointments(user.uCode);
        int page = Math.max(1, parseInt(request.field("pageNum"), 1));
        JsonArray value = new JsonArray();
        for (int i = (page - 1) * PAGE_SIZE; i < Math.min(mine.size(), page * PAGE_SIZE); i++) {
            CoreApi.Trip r = mine.get(i);
            Binding own = cars.binding(user.uCode, r.carNo, r.carColor);
            Binding owner = cars.owner(r.carNo, r.carColor);
            String carState;
            if (own != null && "1".equals(own.bindState)) {
                carState = "MY_BIND";
            } else if (owner != null) {
                carState = "BINDED";
            } else if (cars.find(user.uCode, r.carNo, r.carColor) != null) {
                carState = "TEM_CAR";
            } else {
                carState = "NO_CAR";
            }
            value.add(Json.obj("id", r.id, "carNo", r.carNo, "carColor", r.carColor, "carState", carState,
                    "detail", Json.GSON.toJson(r.detail), "bindUCode", "BINDED".equals(carState) ? owner.uCode : ""));
        }
        return value;
    }

    /** uCode, uName, certNo, carNo, carColor, tokenId: applies for the no-card test. */
    private Object applyTest(Request request) {
        Store.User user = session(request);
        Cars cars = state();
        Application pending = cars.applications.get(user.uCode);
        if (pending != null && "0".equals(pending.state)) {
            throw new Failure("您的申请正在审核中，请耐心等待");
        }
        String name = request.field("uName", "").trim();
        String certNo = request.field("certNo", "").trim();
        if (name.isEmpty() || !certNo.matches("\\d{15}|\\d{17}[0-9Xx]")) {
            throw new Failure("请填写正确的姓名和身份证号");
        }
        Car car = cars.find(user.uCode, plate(request), request.field("carColor", ""));
        if (car == null) {
            throw new Failure("请选择您的车辆");
        }
        Application application = new Application();
        application.uCode = user.uCode;
        application.uName = name;
        application.certNo = certNo;
        application.carNo = car.carNo;
        application.carColor = car.carPlateColor;
        cars.applications.put(user.uCode, application);
        user.testUserState = "0";
        return Reply.success("申请已提交，我们将尽快为您审核", null);
    }

    /** uCode: the user's application {uName, certNo, carNo}. */
    private Object authView(Request request) {
        Store.User user = session(request);
        Application application = state().applications.get(user.uCode);
        if (application == null) {
            throw new Failure("您还没有提交申请");
        }
        return Json.obj("uName", application.uName, "certNo", application.certNo, "carNo", application.carNo);
    }

    /** prov, stationName, tokenId: the car types, and the fee forecast's stations and bridges (StationApi). */
    private Object allConditions(Request request) {
        return Json.obj("carTypes", carTypes(),
                "stations", StationApi.conditionStations(request.field("prov"), request.field("stationName")),
                "bridges", StationApi.bridges(request.field("prov")));
    }

    /** Multipart uCode, realName, idCard; files posImg, backImg (or ""): a real-name check. */
    private Object certify(Request request) {
        Store.User user = session(request);
        Cars cars = state();
        String realName = request.field("realName", "").trim();
        String idCard = request.field("idCard", "").trim();
        if (realName.isEmpty()) {
            throw new Failure("请输入姓名");
        }
        if (!idCard.matches("\\d{15}|\\d{17}[0-9Xx]")) {
            throw new Failure("请输入正确的身份证号");
        }
        Certification former = cars.certifications.get(user.uCode);
        if (former != null && !"2".equals(former.state)) {
            throw new Failure("1".equals(former.state) ? "您已通过实名认证" : "您的实名认证正在审核中");
        }
        Certification c = new Certification();
        c.uCode = user.uCode;
        c.realName = realName;
        c.idCard = idCard;
        Request.FilePart pos = photo(request, "posImg");
        Request.FilePart back = photo(request, "backImg");
        if (pos != null) {
            c.positiveImg = cars.saveImage("cert_img", user.uCode + "_pos", pos);
        } else if (former != null) {
            c.positiveImg = former.positiveImg;
        }
        if (back != null) {
            c.backImg = cars.saveImage("cert_img", user.uCode + "_back", back);
        } else if (former != null) {
            c.backImg = former.backImg;
        }
        cars.certifications.put(user.uCode, c);
        user.uCertifyState = "0";
        return Reply.success("提交成功", null);
    }

    /** uCode: the user's real-name check {realName, idCard, positiveImg, backImg, authDesc, verifyTimeStr}. */
    private Object queryCertify(Request request) {
        Store.User user = session(request);
        Certification c = state().certifications.get(user.uCode);
        if (c == null) {
            throw new Failure("您还没有提交实名认证");
        }
        return Json.obj("realName", c.realName, "idCard", c.idCard, "positiveImg", c.positiveImg,
                "backImg", c.backImg, "state", c.state, "authDesc", c.authDesc, "verifyTimeStr", c.verifyTimeStr);
    }

    // ---- helpers

    private static Store.User session(Request request) {
        return Backend.state().session(request.field("uCode"), request.field("tokenId"));
    }

    private static String plate(Request request) {
        String carNo = request.field("carNo", "").trim();
        if (carNo.isEmpty()) {
            throw new Failure("车牌不能为空");
        }
        return carNo;
    }

    private static String color(String color) {
        if (color == null || !COLORS.contains(color)) {
            throw new Failure("请选择车牌颜色");
        }
        return color;
    }

    /** A file part that holds data, or null (the app sends "" for a photo it has not). */
    private static Request.FilePart photo(Request request, String name) {
        Request.FilePart file = request.file(name);
        return file == null || file.data.length == 0 ? null : file;
    }

    private static String extension(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase();
        return name.endsWith(".png") ? ".png" : ".jpg";
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
