/*
 * Backend stand-in (not the real server): the in-memory state that the area handlers share: users
 * and their sessions (tokenId), the SMS codes the stand-in "sent", the auth code for SMS requests,
 * the newest app version. An area keeps its own state in an object of its own class, got through
 * area(..) (for example Backend.state().area(CarApi.Cars.class, CarApi.Cars::new)). Backend.reset()
 * replaces the whole store.
 */
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

public final class Store {

    /** A user. Fields named as the login answer names them; other areas update theirs. */
    public static final class User {
        public String uCode;
        public String mobile;
        public String password;
        public String payPassword;
        public String uName;
        public String uHeadImage;
        public String role;
        public String fState;
        public String isUserFinger;
        public String uSortCriteria;
        public String isUseTicket;
        public String uCertifyState;
        public String testUserState;
        public String bankCardState;
        public String orderCarNo;
        public String orderCarColor;
        public String bluetoothAndroidValue;
        public String defaultPayType;
        public String isExistBindCar;
        public String isExistUseCar;
        /** The push registration id bound to the account ("" when unbound). */
        public String regId;
        /** The session: the tokenId of the last login ("" before any). */
        public String tokenId;
        /** The user's own recommend code, and the one given at registration. */
        public String recommendCode;
        public String recommendedBy;
        /** A frozen account is refused with "您的账户已被冻结". */
        public boolean frozen;
        public long createdAt;
    }

    /** An SMS code the stand-in "sent". */
    public static final class Sms {
        public final String mobile;
        public final String type;
        public final String code;
        public final long sentAt;

        Sms(String mobile, String type, String code, long sentAt) {
            this.mobile = mobile;
            this.type = type;
            this.code = code;
            this.sentAt = sentAt;
        }
    }

    /** How long a sent code is accepted. */
    public static final long SMS_VALID_MILLIS = 10 * 60 * 1000L;

    private static final String CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";

    private final Data data;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, User> users = new LinkedHashMap<String, User>();
    private final Map<String, Sms> sms = new HashMap<String, Sms>();
    private final Map<Class<?>, Object> areas = new HashMap<Class<?>, Object>();
    private final String authCode;
    private int userCount;
    private int latestVersionCode;
    private boolean mustUpdate;

    Store(Data data) {
        this.data = data;
        this.authCode = randomCode(CODE_CHARS, 8);
        JsonObject app = data.object("app");
        JsonElement versionCode = app.get("versionCode");
        latestVersionCode = versionCode == null ? 0 : versionCode.getAsInt();
        mustUpdate = "yes".equals(Json.string(app, "mustUpdate"));
    }

    // ---- users and sessions

    /** The user with this uCode, or null. */
    public synchronized User user(String uCode) {
        return uCode == null ? null : users.get(uCode);
    }

    /** The user with this mobile number, or null. */
    public synchronized User userByMobile(String mobile) {
        if (mobile == null) {
            return null;
        }
        for (User user : users.values()) {
            if (mobile.equals(user.mobile)) {
                return user;
            }
        }
        return null;
    }

    /** All users, in the order they registered. */
    public synchronized List<User> users() {
        return new ArrayList<User>(users.values());
    }

    /**
     * Registers a user with the defaults of data.json "userDefaults" (the register endpoint, and
     * tests that need an account). Refuses a mobile number that is taken.
     */
    public synchronized User addUser(String mobile, String password) {
        if (userByMobile(mobile) != null) {
            throw new Failure("该手机号已注册");
        }
        User user = Json.GSON.fromJson(data.object("userDefaults"), User.class);
        userCount++;
        user.uCode = String.format("U%08d", userCount);
        user.mobile = mobile;
        user.password = password;
        user.regId = "";
        user.tokenId = "";
        user.recommendedBy = "";
        user.recommendCode = newRecommendCode();
        user.createdAt = System.currentTimeMillis();
        users.put(user.uCode, user);
        return user;
    }

    /**
     * The user of a request that needs a login: uCode names the user; a non-empty tokenId must be
     * the one of the user's last login. Refuses with the messages the app reacts to.
     */
    public synchronized User session(String uCode, String tokenId) {
        User user = user(uCode);
        if (user == null) {
            throw new Failure("请先登录账号");
        }
        if (user.frozen) {
            throw new Failure("您的账户已被冻结");
        }
        if (tokenId != null && !tokenId.isEmpty() && !tokenId.equals(user.tokenId)) {
            throw new Failure("重复登录");
        }
        return user;
    }

    // ---- SMS codes

    /** "Sends" a new 6-digit code of a type (register, login ...) to a mobile number. */
    public synchronized Sms sendSms(String mobile, String type) {
        Sms sent = new Sms(mobile, type, randomCode("0123456789", 6), System.currentTimeMillis());
        sms.put(mobile, sent);
        return sent;
    }

    /** The last code sent to a mobile number, or null. */
    public synchronized Sms lastSms(String mobile) {
        return mobile == null ? null : sms.get(mobile);
    }

    /** Whether code is the last one of this type sent to mobile, still valid; it is used up then. */
    public synchronized boolean checkSms(String mobile, String type, String code) {
        Sms sent = lastSms(mobile);
        if (sent == null || code == null || !sent.code.equals(code.trim())
                || (type != null && !type.equals(sent.type))
                || System.currentTimeMillis() - sent.sentAt > SMS_VALID_MILLIS) {
            return false;
        }
        sms.remove(mobile);
        return true;
    }

    /** The key that QUERYAUTHCODE hands out; the app DES-encrypts sendSms' "random" with it. */
    public String authCode() {
        return authCode;
    }

    // ---- app version

    /** Makes versionCode the newest version (the update check answers "need" to older ones). */
    public synchronized void setLatestVersion(int versionCode, boolean mustUpdate) {
        this.latestVersionCode = versionCode;
        this.mustUpdate = mustUpdate;
    }

    public synchronized int latestVersionCode() {
        return latestVersionCode;
    }

    public synchronized boolean mustUpdate() {
        return mustUpdate;
    }

    // ---- areas

    /** The state object of an area, made by create the first time. */
    public synchronized <T> T area(Class<T> type, Supplier<T> create) {
        Object state = areas.get(type);
        if (state == null) {
            state = create.get();
            areas.put(type, state);
        }
        return type.cast(state);
    }

    /** A random string of length characters from chars. */
    public String randomCode(String chars, int length) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(chars.charAt(random.nextInt(chars.length())));
        }
        return s.toString();
    }

    private String newRecommendCode() {
        while (true) {
            String code = randomCode(CODE_CHARS, 6);
            boolean taken = false;
            for (User user : users.values()) {
                taken |= code.equals(user.recommendCode);
            }
            if (!taken) {
                return code;
            }
        }
    }
}
