/*
 * Backend stand-in (not the real server): the account endpoints (JsonHandler's envelope; sendSms
 * also in HttpRunner's for the bank-card screen on m.payserver.example): password and SMS login,
 * the auth code for SMS requests, sendSms (register, login, findpassword, logpassword, paypassword,
 * and codes that other areas check with Backend.state().checkSms(mobile, type, code): cloud (sent to
 * the car owner named by uCode), checkbind, bindbankcard ...), register, find password, change login
 * and pay password, bind the push regId, change the head image (and serve it).
 */
package backend;

import com.google.gson.JsonObject;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class AccountApi implements Api {

    /** Code types that go to a registered account. */
    private static final List<String> ACCOUNT_TYPES = Arrays.asList("login", "findpassword", "logpassword", "paypassword");
    /** Code types asked from a logged-in screen (they send the session's tokenId). */
    private static final List<String> SESSION_TYPES = Arrays.asList("logpassword", "paypassword");

    /** Uploaded head images by path ("app_img/..."). */
    public static final class Images {
        public final Map<String, Request.FilePart> byPath = new HashMap<String, Request.FilePart>();
    }

    @Override
    public void register(Routes routes) {
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/login.htm", this::login);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/loginByVerCode.htm", this::loginByVerCode);
        routes.add(Envelope.JSON_HANDLER, "/zpay/version/free/queryAuthCode.htm", this::queryAuthCode);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/sendSms.htm", this::sendSms);
        routes.onHost("m.payserver.example").add(Envelope.HTTP_RUNNER, "/zpay/mobile/free/sendSms.htm", this::sendSms);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/reg.htm", this::register);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/findPassword.htm", this::findPassword);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/changePassword.htm", this::changePassword);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/changePayPassword.htm", this::changePayPassword);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/bindRegistrationId.htm", this::bindRegistrationId);
        routes.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/changeHead.htm", this::changeHead);
        routes.get(Envelope.PLAIN, "/zpay/app_img/{name}", this::image);
    }

    /** The login answer's value: what LoginActivity, RegisterActivity and FindPasswordActivity read. */
    public static JsonObject loginValue(Store.User user) {
        return Json.obj(
                "role", text(user.role),
                "uCode", user.uCode,
                "uHeadImage", text(user.uHeadImage),
                "uMobile", user.mobile,
                "uName", text(user.uName),
                "fState", text(user.fState),
                "isUserFinger", text(user.isUserFinger),
                "uSortCriteria", text(user.uSortCriteria),
                "isUseTicket", text(user.isUseTicket),
                "uCertifyState", text(user.uCertifyState),
                "testUserState", text(user.testUserState),
                "bankCardState", text(user.bankCardState),
                "orderCarNo", text(user.orderCarNo),
                "orderCarColor", text(user.orderCarColor),
                "bluetoothAndroidValue", text(user.bluetoothAndroidValue),
                "defaultPayType", text(user.defaultPayType),
                "isExistBindCar", text(user.isExistBindCar),
                "isExistUseCar", text(user.isExistUseCar));
    }

    /** mobile, password, tokenId. */
    private Object login(Request request) {
        Store.User user = registered(request.field("mobile", "").trim());
        if (!user.password.equals(request.field("password"))) {
            throw new Failure("密码错误");
        }
        return loggedIn(user, request);
    }

    /** mobile, verCode, tokenId. */
    private Object loginByVerCode(Request request) {
        Store.User user = registered(request.field("mobile", "").trim());
        if (!Backend.state().checkSms(user.mobile, "login", request.field("verCode"))) {
            throw new Failure("验证码错误");
        }
        return loggedIn(user, request);
    }

    /** No fields: the key for sendSms' "random". */
    private Object queryAuthCode(Request request) {
        return Backend.state().authCode();
    }

    /** mobile, verCodeType, tokenId, random (DES(mobile + ..., auth code)). */
    private Object sendSms(Request request) {
        Store state = Backend.state();
        String mobile = request.field("mobile", "").trim();
        String type = request.field("verCodeType", "").trim();
        // "cloud" codes name the car owner by uCode in the mobile field: the code goes to the owner.
        Store.User owner = state.user(mobile);
        if (owner != null) {
            mobile = owner.mobile;
        }
        if (!mobile.matches("1\\d{10}")) {
            throw new Failure("请输入正确的手机号");
        }
        if (type.isEmpty()) {
            throw new Failure("验证码类型错误");
        }
        String random = request.field("random");
        if (random != null && !random.isEmpty()) {
            String plain = Des.decrypt(random, state.authCode());
            if (plain == null || !plain.startsWith(mobile)) {
                throw new Failure("验证失败，请重新获取验证码");
            }
        }
        Store.User user = state.userByMobile(mobile);
        if ("register".equals(type) && user != null) {
            throw new Failure("该手机号已注册");
        }
        if (ACCOUNT_TYPES.contains(type)) {
            user = registered(mobile);
            if (SESSION_TYPES.contains(type)) {
                state.session(user.uCode, request.field("tokenId"));
            }
        }
        Store.Sms sms = state.sendSms(mobile, type);
        System.out.println("[backend stand-in] SMS " + type + " code to " + mobile + ": " + sms.code);
        return Reply.success("验证码已发送", null);
    }

    /** mobile, password, verCode, tokenId "", recommendCode. */
    private Object register(Request request) {
        Store state = Backend.state();
        String mobile = request.field("mobile", "").trim();
        String password = request.field("password", "");
        if (!mobile.matches("1\\d{10}")) {
            throw new Failure("请输入正确的手机号");
        }
        if (password.length() < 6) {
            throw new Failure("密码长度为6到15位");
        }
        if (state.userByMobile(mobile) != null) {
            throw new Failure("该手机号已注册");
        }
        if (!state.checkSms(mobile, "register", request.field("verCode"))) {
            throw new Failure("验证码错误");
        }
        Store.User user = state.addUser(mobile, password);
        user.recommendedBy = request.field("recommendCode", "").trim();
        return Reply.success("注册成功", null);
    }

    /** mobile, password, verCode, tokenId "". */
    private Object findPassword(Request request) {
        Store.User user = registered(request.field("mobile", "").trim());
        String password = request.field("password", "");
        if (password.length() < 6) {
            throw new Failure("密码长度为6到15位");
        }
        if (!Backend.state().checkSms(user.mobile, "findpassword", request.field("verCode"))) {
            throw new Failure("验证码错误");
        }
        user.password = password;
        return Reply.success("密码找回成功，请使用新密码登录", null);
    }

    /** uCode, password, verCode, tokenId. */
    private Object changePassword(Request request) {
        Store state = Backend.state();
        Store.User user = state.session(request.field("uCode"), request.field("tokenId"));
        String password = request.field("password", "");
        if (password.length() < 6) {
            throw new Failure("密码长度为6到15位");
        }
        if (!state.checkSms(user.mobile, "logpassword", request.field("verCode"))) {
            throw new Failure("验证码错误");
        }
        user.password = password;
        return Reply.success("登录密码修改成功", null);
    }

    /** uCode, payPassword, verCode, tokenId. */
    private Object changePayPassword(Request request) {
        Store state = Backend.state();
        Store.User user = state.session(request.field("uCode"), request.field("tokenId"));
        String payPassword = request.field("payPassword", "");
        if (!payPassword.matches("\\d{6}")) {
            throw new Failure("支付密码为6位数字");
        }
        if (!state.checkSms(user.mobile, "paypassword", request.field("verCode"))) {
            throw new Failure("验证码错误");
        }
        user.payPassword = payPassword;
        return Reply.success("支付密码设置成功", null);
    }

    /** uCode, regId ("" unbinds, at logout), tokenId (may be ""). */
    private Object bindRegistrationId(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        user.regId = request.field("regId", "");
        return Reply.success(user.regId.isEmpty() ? "解绑成功" : "绑定成功", null);
    }

    /** uCode, tokenId, file: the image path ("app_img/...", below host/zpay/). */
    private Object changeHead(Request request) {
        Store state = Backend.state();
        Store.User user = state.session(request.field("uCode"), request.field("tokenId"));
        Request.FilePart file = request.file("file");
        if (file == null || file.data.length == 0) {
            throw new Failure("请选择头像图片");
        }
        String name = file.fileName == null ? "" : file.fileName;
        String extension = name.lastIndexOf('.') >= 0 ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String path = "app_img/" + user.uCode + "_" + System.currentTimeMillis() + extension;
        state.area(Images.class, Images::new).byPath.put(path, file);
        user.uHeadImage = path;
        return path;
    }

    /** An uploaded head image. */
    private Object image(Request request) {
        Request.FilePart file = Backend.state().area(Images.class, Images::new).byPath.get("app_img/" + request.pathVar("name"));
        if (file == null) {
            return Reply.text(404, "no such image");
        }
        String type = file.contentType == null || file.contentType.startsWith("application/octet-stream")
                ? guessImageType(file.fileName) : file.contentType;
        return Reply.file(type, file.data);
    }

    private static Store.User registered(String mobile) {
        Store.User user = Backend.state().userByMobile(mobile);
        if (user == null) {
            throw new Failure("该手机号未注册");
        }
        if (user.frozen) {
            throw new Failure("您的账户已被冻结");
        }
        return user;
    }

    private static Object loggedIn(Store.User user, Request request) {
        user.tokenId = request.field("tokenId", "");
        return Reply.success("登录成功", loginValue(user));
    }

    private static String guessImageType(String fileName) {
        String name = fileName == null ? "" : fileName.toLowerCase();
        if (name.endsWith(".png")) {
            return "image/png";
        }
        if (name.endsWith(".gif")) {
            return "image/gif";
        }
        if (name.endsWith(".webp")) {
            return "image/webp";
        }
        return "image/jpeg";
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }
}
