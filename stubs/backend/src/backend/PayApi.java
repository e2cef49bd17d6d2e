/*
 * Backend stand-in (not the real server): the payment area (JsonHandler's envelope, any host):
 * a toll bill by conCode and its payment from the balance (pay password, optional coupon), the
 * Alipay/WeChat order for a bill or a recharge (the order stays unpaid: no payment app answers
 * here), the payment history and a paid bill's record, the wallet (balance, recharge list), the
 * default pay type's change (CoreApi answers getDefaultPayType: Store.User.defaultPayType), the
 * Alipay and WeChat withholding agreements, coupons (tickets), the points shop, the referral
 * counts, the share reward, and the bank-withholding application (the screens name a LAN address,
 * read from the system property bankcard.host; the routes match any host).
 *
 * A bill is an exit record that TripApi makes when a car leaves (CoreApi.Trips "out" row with
 * detail.conCode; TripApi answers getPayState and holds the paid flag, set here on payment);
 * addBill(..) makes one without a trip (tests) and tells the user (PAY_MESSAGE, MessageApi); a paid
 * bill tells the user too (PAY_RESULT_MESSAGE); bills(uCode) lists a user's bills (message area).
 * Agreements are signed in the payment apps, which are not here: tests sign through sign(..).
 * Catalogue (products, the share coupon, the referral reward, page size): stubs/backend/pay.json.
 */
package backend;

import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public final class PayApi implements Api {

    /**
     * A toll bill: an exit record ("out" row of CoreApi.Trips, its detail.conCode, as TripApi makes
     * when a car leaves) and its payment here; payState NO_PAY until paid (PAY).
     */
    public static final class Bill {
        public String conCode;
        public String uCode;
        public String carNo;
        public String enterStationName;
        public String outterStationName;
        public String outterDateStr;
        public String conMoney;
        public String payState = "NO_PAY";
        public String tradeType = "";
        public String ticketId = "";
        public String conDiscountMoney = "0.00";
        public String conTrueMoney = "";
        public String payDateStr = "";
    }

    /** A coupon (ticket) of a user. */
    public static final class Coupon {
        public String id;
        public String productName;
        public String productMoney;
        public String productExpiredTime;
        public String accessLimit;
        public boolean used;
    }

    /** A recharge order; rcState NO_PAY until the payment app pays it. */
    public static final class Recharge {
        public String rcCode;
        public String rcDateStr;
        public String rcMoney;
        public String rcRealMoney;
        public String rcType;
        public String rcState = "NO_PAY";
    }

    /** A withholding agreement (Alipay or WeChat). */
    public static final class Agreement {
        public String agreementNo;
        public String signTime;
    }

    /** A bank-withholding application (CardsActivity). */
    public static final class Withholding {
        public String uName;
        public String tel;
        public String certNo;
        public String bindBankCard;
        public String state = "AUDIT";
    }

    /** A user's money, points, coupons and agreements. */
    public static final class Wallet {
        /** Recharged money and given money; the balance is their sum. */
        public BigDecimal trueMoney = BigDecimal.ZERO;
        public BigDecimal disCountMoney = BigDecimal.ZERO;
        public int points;
        public final List<Coupon> coupons = new ArrayList<Coupon>();
        public final List<Recharge> recharges = new ArrayList<Recharge>();
        public final List<String> sharedConCodes = new ArrayList<String>();
        public Agreement alipay;
        public Agreement weixin;
        /** What the app asked to sign and the payment app never confirmed: ALIPAYDK, WEIXINDK. */
        public final List<String> signRequests = new ArrayList<String>();
        public final List<Withholding> withholdings = new ArrayList<Withholding>();
    }

    /** A points-shop product (pay.json "products"); redeeming it gives its coupon. */
    public static final class Product {
        public String id;
        public String productDetail;
        public String productImg;
        public int productPriceInt;
        public int productNum;
        public String productMoney;
        public String accessLimit;
        public int validDays;
        /** The colour of its picture. */
        public String color;
    }

    /** The area's state. */
    public static final class Pay {
        final Data data = Data.load(new File(Backend.home(), "pay.json"));
        /** Paid bills by conCode (what the exit record does not hold). */
        final Map<String, Bill> paid = new LinkedHashMap<String, Bill>();
        final Map<String, Wallet> wallets = new LinkedHashMap<String, Wallet>();
        final List<Product> products = new ArrayList<Product>();
        int serial;

        Pay() {
            for (JsonObject o : data.list("products")) {
                products.add(Json.GSON.fromJson(o, Product.class));
            }
        }

        String next(String prefix) {
            return prefix + new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", ++serial);
        }
    }

    @Override
    public void register(Routes r) {
        r.add(Envelope.JSON_HANDLER, "/zpay/mpay/free/payMsg.htm", this::payMsg);
        r.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/checkPayPassword.htm", this::checkPayPassword);
        r.add(Envelope.JSON_HANDLER, "/zpay/mpay/free/userPay.htm", this::userPay);
        r.add(Envelope.JSON_HANDLER, "/zpay/notify/free/getPrepayid.htm", this::prepay);
        r.add(Envelope.JSON_HANDLER, "/zpay/mpay/free/recharge.htm", this::recharge);
        r.add(Envelope.JSON_HANDLER, "/zpay/mpay/free/payList.htm", this::payList);
        r.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/readMessageReturnRecord.htm", this::payRecord);
        r.add(Envelope.JSON_HANDLER, "/zpay/mpay/free/getBalance.htm", this::balance);
        r.add(Envelope.JSON_HANDLER, "/zpay/mpay/free/getRechargeList.htm", this::rechargeList);
        r.add(Envelope.JSON_HANDLER, "/zpay/mpay/free/changeDefaultPayType.htm", this::changeDefaultPayType);
        r.add(Envelope.JSON_HANDLER, "/zpay/sign/free/querySignApp.htm", this::querySign);
        r.add(Envelope.JSON_HANDLER, "/zpay/sign/free/alipaySign.htm", this::alipaySign);
        r.add(Envelope.JSON_HANDLER, "/zpay/sign/free/alipayUnSign.htm", this::alipayUnSign);
        r.add(Envelope.JSON_HANDLER, "/zpay/wxdk/free/queryContractApp.htm", this::queryContract);
        r.add(Envelope.JSON_HANDLER, "/zpay/wxdk/free/getMobileSign.htm", this::weixinSign);
        r.add(Envelope.JSON_HANDLER, "/zpay/wxdk/free/deleteContractApp.htm", this::deleteContract);
        r.add(Envelope.JSON_HANDLER, "/zpay/alipayUserAgreement/free/queryByUCode.htm", this::agreement);
        r.add(Envelope.JSON_HANDLER, "/zpay/ticket/free/queryticket.htm", this::tickets);
        r.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/productList.htm", this::products);
        r.get(Envelope.PLAIN, "/zpay/product_img/{name}", this::productImage);
        r.add(Envelope.JSON_HANDLER, "/zpay/mpay/free/getAccount.htm", this::points);
        r.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/replaceScore.htm", this::replaceScore);
        r.add(Envelope.JSON_HANDLER, "/zpay/recommend/free/queryRecommend.htm", this::recommend);
        r.add(Envelope.JSON_HANDLER, "/zpay/share/free/consume.htm", this::consume);
        r.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/applyWithholding.htm", this::applyWithholding);
        r.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/findBankCards.htm", this::findBankCards);
        r.add(Envelope.JSON_HANDLER, "/zpay/mobile/free/removeBankCard.htm", this::removeBankCard);
    }

    // ---- for other areas and tests

    private static Pay state() {
        return Backend.state().area(Pay.class, Pay::new);
    }

    /** A new unpaid bill: the user's car left a toll station now (an exit record on Home). */
    public static Bill addBill(String uCode, String carNo, String enterStation, String outStation, String money) {
        Store.User user = Backend.state().user(uCode);
        CoreApi.Trip row = new CoreApi.Trip();
        row.uCode = uCode;
        row.carNo = carNo;
        row.carColor = "";
        row.carState = "";
        row.bindUCode = "";
        row.infoType = "out";
        row.state = "out";
        row.currentState = "out";
        String payMethod = user == null || user.defaultPayType == null || user.defaultPayType.isEmpty()
                ? "USER_ACCOUNT" : user.defaultPayType;
        row.detail = Json.obj("conCode", state().next("C"), "carNo", carNo, "carColor", "",
                "enterStationName", enterStation, "outStationName", outStation, "outStationCode", "",
                "outStationTime", now(), "fee", money, "payMethod", payMethod);
        Backend.state().area(CoreApi.Trips.class, CoreApi.Trips::new).add(row);
        Bill bill = bill(Json.string(row.detail, "conCode"));
        MessageApi.add(uCode, "PAY_MESSAGE", bill.conCode, "通行费支付", carNo + " 通行费" + bill.conMoney + "元待支付");
        return bill;
    }

    /** A user's bills, newest first (unpaid ones have payState NO_PAY). */
    public static List<Bill> bills(String uCode) {
        List<Bill> list = new ArrayList<Bill>();
        for (CoreApi.Trip row : Backend.state().area(CoreApi.Trips.class, CoreApi.Trips::new).of(uCode)) {
            String conCode = Json.string(row.detail, "conCode");
            if ("out".equals(row.infoType) && conCode != null) {
                list.add(bill(conCode));
            }
        }
        return list;
    }

    /** A user's wallet (balance, points, coupons, agreements), made empty on first use. */
    public static Wallet wallet(String uCode) {
        Pay pay = state();
        synchronized (pay) {
            Wallet wallet = pay.wallets.get(uCode);
            if (wallet == null) {
                wallet = new Wallet();
                pay.wallets.put(uCode, wallet);
            }
            return wallet;
        }
    }

    /** Gives a user a coupon worth money, usable from limit, valid for days from today. */
    public static Coupon addCoupon(String uCode, String name, String money, String limit, int days) {
        Coupon coupon = new Coupon();
        coupon.id = state().next("T");
        coupon.productName = name;
        coupon.productMoney = money;
        coupon.accessLimit = limit;
        coupon.productExpiredTime = new SimpleDateFormat("yyyy-MM-dd")
                .format(new Date(System.currentTimeMillis() + days * 86400000L));
        wallet(uCode).coupons.add(coupon);
        return coupon;
    }

    /** Marks an unpaid bill paid in full by a payment app (ALIPAY, WEIXIN ...), as its notice would. */
    public static Bill settle(String conCode, String tradeType) {
        return settle(unpaid(conCode), tradeType, "", BigDecimal.ZERO);
    }

    private static Bill settle(Bill bill, String tradeType, String ticketId, BigDecimal discount) {
        bill.payState = "PAY";
        bill.tradeType = tradeType;
        bill.ticketId = ticketId;
        bill.conDiscountMoney = money(discount);
        bill.conTrueMoney = money(new BigDecimal(bill.conMoney).subtract(discount));
        bill.payDateStr = now();
        state().paid.put(bill.conCode, bill);
        TripApi.setPaid(bill.conCode, true);
        MessageApi.add(bill.uCode, "PAY_RESULT_MESSAGE", bill.conCode, "通行费支付", bill.carNo + " 通行费" + bill.conTrueMoney + "元已支付");
        return bill;
    }

    /** Signs a withholding agreement, as the payment app's notice would: type ALIPAYDK or WEIXINDK. */
    public static Agreement sign(String uCode, String type) {
        Agreement agreement = new Agreement();
        agreement.agreementNo = state().next("A");
        agreement.signTime = now();
        Wallet wallet = wallet(uCode);
        if ("ALIPAYDK".equals(type)) {
            wallet.alipay = agreement;
        } else {
            wallet.weixin = agreement;
        }
        wallet.signRequests.remove(type);
        return agreement;
    }

    // ---- bills and payment

    /** conCode, uCode, tokenId. */
    private Object payMsg(Request req) {
        session(req);
        Bill bill = bill(req.field("conCode", ""));
        return Json.obj("conCode", bill.conCode, "carNo", bill.carNo, "enterStationName", bill.enterStationName,
                "outterStationName", bill.outterStationName, "outterDateStr", bill.outterDateStr,
                "conMoney", bill.conMoney, "payState", bill.payState);
    }

    /** uCode, tokenId: "true" when a pay password is set. */
    private Object checkPayPassword(Request req) {
        Store.User user = session(req);
        return String.valueOf(user.payPassword != null && !user.payPassword.isEmpty());
    }

    /** uCode, conCode, payPassword, ticketId, tokenId: pays a bill from the balance. */
    private Object userPay(Request req) {
        Store.User user = session(req);
        Bill bill = unpaid(req.field("conCode", ""));
        if (user.payPassword == null || user.payPassword.isEmpty()) {
            throw new Failure("请先设置支付密码");
        }
        if (!user.payPassword.equals(req.field("payPassword"))) {
            throw new Failure("支付密码错误");
        }
        Wallet wallet = wallet(user.uCode);
        BigDecimal money = new BigDecimal(bill.conMoney);
        Coupon coupon = null;
        String ticketId = req.field("ticketId", "");
        if (!ticketId.isEmpty()) {
            coupon = coupon(wallet, ticketId);
            if (coupon == null || coupon.used || expired(coupon) || new BigDecimal(coupon.accessLimit).compareTo(money) > 0) {
                throw new Failure("该优惠券不可用");
            }
        }
        BigDecimal discount = coupon == null ? BigDecimal.ZERO : new BigDecimal(coupon.productMoney).min(money);
        BigDecimal due = money.subtract(discount);
        if (wallet.trueMoney.add(wallet.disCountMoney).compareTo(due) < 0) {
            return Reply.of("noenoughbalance", "账户余额不足", null);
        }
        // Given money goes first, then recharged money.
        BigDecimal fromGift = wallet.disCountMoney.min(due);
        wallet.disCountMoney = wallet.disCountMoney.subtract(fromGift);
        wallet.trueMoney = wallet.trueMoney.subtract(due.subtract(fromGift));
        if (coupon != null) {
            coupon.used = true;
        }
        settle(bill, "USER_ACCOUNT", ticketId, discount);
        return Reply.success("支付成功", null);
    }

    /** uCode, conCode, ticketId, tradeType WEIXIN|ALIPAY, tokenId: an order for the payment app. */
    private Object prepay(Request req) {
        session(req);
        Bill bill = unpaid(req.field("conCode", ""));
        return order(req.field("tradeType", ""), bill.conCode, bill.conMoney);
    }

    /** uCode, rcMoney, rcType WEIXIN|ALIPAY, tokenId: a recharge order, unpaid until the app pays. */
    private Object recharge(Request req) {
        Store.User user = session(req);
        BigDecimal money;
        try {
            money = new BigDecimal(req.field("rcMoney", ""));
        } catch (NumberFormatException e) {
            throw new Failure("充值金额错误");
        }
        if (money.signum() <= 0) {
            throw new Failure("充值金额必须大于0");
        }
        Recharge recharge = new Recharge();
        recharge.rcCode = state().next("R");
        recharge.rcDateStr = now();
        recharge.rcMoney = money(money);
        recharge.rcRealMoney = recharge.rcMoney;
        recharge.rcType = req.field("rcType", "");
        Object order = order(recharge.rcType, recharge.rcCode, recharge.rcMoney);
        wallet(user.uCode).recharges.add(recharge);
        return order;
    }

    /** The payment app's order: WeChat's prepay fields, or Alipay's order string. */
    private static Object order(String tradeType, String code, String money) {
        String orderNo = state().next("O");
        if ("WEIXIN".equals(tradeType)) {
            return Json.obj("prepayid", orderNo, "package", "Sign=WXPay", "noncestr", orderNo,
                    "timestamp", String.valueOf(System.currentTimeMillis() / 1000), "sign", code);
        }
        if ("ALIPAY".equals(tradeType)) {
            return "out_trade_no=" + orderNo + "&subject=" + code + "&total_fee=" + money;
        }
        throw new Failure("不支持的支付方式");
    }

    /** uCode, pageNumber, tokenId: paid and refunded bills, newest first. */
    private Object payList(Request req) {
        Store.User user = session(req);
        List<Bill> done = new ArrayList<Bill>();
        for (Bill bill : bills(user.uCode)) {
            if (!"NO_PAY".equals(bill.payState)) {
                done.add(bill);
            }
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Bill bill : page(done, req.field("pageNumber", "1"))) {
            rows.add(Json.obj("code", bill.conCode, "carNo", bill.carNo, "enterStation", bill.enterStationName,
                    "outterStation", bill.outterStationName, "date", bill.outterDateStr, "conMoney", bill.conMoney,
                    "conDiscountMoney", bill.conDiscountMoney, "conTrueMoney", bill.conTrueMoney,
                    "tradeType", bill.tradeType, "payState", bill.payState));
        }
        return rows;
    }

    /** conCode, id (the message), tokenId: what a payment message records. */
    private Object payRecord(Request req) {
        Bill bill = bill(req.field("conCode", ""));
        boolean paid = !"NO_PAY".equals(bill.payState);
        return Json.obj("carNo", bill.carNo, "tradeTime", paid ? bill.payDateStr : bill.outterDateStr,
                "outStation", bill.outterStationName, "enterStation", bill.enterStationName,
                "payMoney", paid ? bill.conTrueMoney : bill.conMoney, "tradeType", bill.tradeType);
    }

    // ---- wallet

    /** uCode, tokenId. */
    private Object balance(Request req) {
        Wallet wallet = wallet(session(req).uCode);
        return Json.obj("accountBalance", money(wallet.trueMoney.add(wallet.disCountMoney)),
                "disCountMoney", money(wallet.disCountMoney), "trueMoney", money(wallet.trueMoney));
    }

    /** uCode, pageNumber, tokenId: {rows, total}, newest first. */
    private Object rechargeList(Request req) {
        List<Recharge> all = new ArrayList<Recharge>(wallet(session(req).uCode).recharges);
        Collections.reverse(all);
        return Json.obj("rows", page(all, req.field("pageNumber", "1")), "total", all.size());
    }

    // ---- default pay type and withholding agreements

    /** uCode, defaultPayType, tokenId; a withholding type needs its agreement. */
    private Object changeDefaultPayType(Request req) {
        Store.User user = session(req);
        String type = req.field("defaultPayType", "");
        Wallet wallet = wallet(user.uCode);
        if ("ALIPAYDK".equals(type) && wallet.alipay == null || "WEIXINDK".equals(type) && wallet.weixin == null) {
            throw new Failure("请先签约代扣");
        }
        if (!type.matches("ALIPAYDK|WEIXINDK|XINYONGKA|ALIPAY|WEIXIN|USER_ACCOUNT")) {
            throw new Failure("不支持的支付方式");
        }
        user.defaultPayType = type;
        return Reply.success("设置成功", null);
    }

    /** uCode: nosign, alipay, weixin or all. */
    private Object querySign(Request req) {
        Wallet wallet = wallet(session(req).uCode);
        if (wallet.alipay != null) {
            return wallet.weixin != null ? "all" : "alipay";
        }
        return wallet.weixin != null ? "weixin" : "nosign";
    }

    /** uCode, mobile, returnUrl: "signed", or the signing request for the Alipay app. */
    private Object alipaySign(Request req) {
        Store.User user = session(req);
        Wallet wallet = wallet(user.uCode);
        if (wallet.alipay != null) {
            return "signed";
        }
        if (!wallet.signRequests.contains("ALIPAYDK")) {
            wallet.signRequests.add("ALIPAYDK");
        }
        return "product_code=GENERAL_WITHHOLDING_P1&external_logon_id=" + req.field("mobile", "")
                + "&external_agreement_no=" + user.uCode + "&return_url=" + req.field("returnUrl", "");
    }

    /** uCode, mobile. */
    private Object alipayUnSign(Request req) {
        Store.User user = session(req);
        Wallet wallet = wallet(user.uCode);
        if (wallet.alipay == null) {
            throw new Failure("未签约支付宝代扣");
        }
        wallet.alipay = null;
        if ("ALIPAYDK".equals(user.defaultPayType)) {
            user.defaultPayType = "";
        }
        return Reply.success("解约成功", null);
    }

    /** uCode: "signed" or "nosign". */
    private Object queryContract(Request req) {
        return wallet(session(req).uCode).weixin != null ? "signed" : "nosign";
    }

    /** mobile, uCode: the address of the contract page that WeChat opens (pay.json; not served here). */
    private Object weixinSign(Request req) {
        Store.User user = session(req);
        Wallet wallet = wallet(user.uCode);
        if (!wallet.signRequests.contains("WEIXINDK")) {
            wallet.signRequests.add("WEIXINDK");
        }
        return state().data.root().get("weixinContractPage").getAsString() + "?uCode=" + user.uCode
                + "&mobile=" + req.field("mobile", "");
    }

    /** uCode. */
    private Object deleteContract(Request req) {
        Store.User user = session(req);
        Wallet wallet = wallet(user.uCode);
        if (wallet.weixin == null) {
            throw new Failure("未签约微信代扣");
        }
        wallet.weixin = null;
        if ("WEIXINDK".equals(user.defaultPayType)) {
            user.defaultPayType = "";
        }
        return Reply.success("解约成功", null);
    }

    /** uCode, type ALIPAYDK|WEIXINDK: {signTime, agreementNo}. */
    private Object agreement(Request req) {
        Wallet wallet = wallet(session(req).uCode);
        Agreement agreement = "WEIXINDK".equals(req.field("type")) ? wallet.weixin : wallet.alipay;
        if (agreement == null) {
            throw new Failure("未签约");
        }
        return Json.obj("signTime", agreement.signTime, "agreementNo", agreement.agreementNo);
    }

    // ---- coupons, points, referral, sharing

    /** uId, isUse (1 usable, 0 used, 2 expired), tokenId, uSortCriteria (1 amount, 0 expiry), conMoney. */
    private Object tickets(Request req) {
        Store.User user = Backend.state().session(req.field("uId"), req.field("tokenId"));
        String isUse = req.field("isUse", "1");
        String conMoney = req.field("conMoney", "");
        List<Coupon> list = new ArrayList<Coupon>();
        for (Coupon coupon : wallet(user.uCode).coupons) {
            String kind = coupon.used ? "0" : expired(coupon) ? "2" : "1";
            if (kind.equals(isUse) && (conMoney.isEmpty() || !"1".equals(isUse)
                    || new BigDecimal(coupon.accessLimit).compareTo(new BigDecimal(conMoney)) <= 0)) {
                list.add(coupon);
            }
        }
        String sort = req.field("uSortCriteria", "");
        if ("1".equals(sort)) {
            Collections.sort(list, Comparator.comparing((Coupon c) -> new BigDecimal(c.productMoney)).reversed());
        } else if ("0".equals(sort)) {
            Collections.sort(list, Comparator.comparing((Coupon c) -> c.productExpiredTime));
        }
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Coupon c : list) {
            rows.add(Json.obj("id", c.id, "productName", c.productName, "productMoney", c.productMoney,
                    "productExpiredTime", c.productExpiredTime, "accessLimit", c.accessLimit));
        }
        return rows;
    }

    /** No fields: the products in stock. */
    private Object products(Request req) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Product p : state().products) {
            rows.add(Json.obj("id", p.id, "productDetail", p.productDetail, "productImg", p.productImg,
                    "productPriceInt", p.productPriceInt, "productNum", p.productNum));
        }
        return rows;
    }

    /** A product's picture: a plain block of its colour. */
    private Object productImage(Request req) throws IOException {
        Product product = null;
        for (Product p : state().products) {
            product = p.productImg.equals("product_img/" + req.pathVar("name")) ? p : product;
        }
        if (product == null) {
            return Reply.text(404, "no such image");
        }
        BufferedImage image = new BufferedImage(96, 64, BufferedImage.TYPE_INT_RGB);
        Graphics graphics = image.getGraphics();
        graphics.setColor(Color.decode(product.color));
        graphics.fillRect(0, 0, image.getWidth(), image.getHeight());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return Reply.file("image/png", png.toByteArray());
    }

    /** uCode, tokenId: the points. */
    private Object points(Request req) {
        return String.valueOf(wallet(session(req).uCode).points);
    }

    /** uCode, productId, score, tokenId: points for the product's coupon. */
    private Object replaceScore(Request req) {
        Store.User user = session(req);
        Product product = null;
        for (Product p : state().products) {
            product = p.id.equals(req.field("productId")) ? p : product;
        }
        if (product == null) {
            throw new Failure("商品不存在");
        }
        if (product.productNum <= 0) {
            throw new Failure("商品已兑完");
        }
        Wallet wallet = wallet(user.uCode);
        if (wallet.points < product.productPriceInt) {
            throw new Failure("积分不足");
        }
        wallet.points -= product.productPriceInt;
        product.productNum--;
        addCoupon(user.uCode, product.productDetail, product.productMoney, product.accessLimit, product.validDays);
        return Reply.success("兑换成功", null);
    }

    /** uCode: the user's recommend code, how many registered with it, and their reward. */
    private Object recommend(Request req) {
        Store.User user = session(req);
        int count = 0;
        for (Store.User other : Backend.state().users()) {
            count += user.recommendCode.equals(other.recommendedBy) ? 1 : 0;
        }
        BigDecimal reward = new BigDecimal(state().data.root().get("recommendReward").getAsString());
        return Json.obj("recommend_code", user.recommendCode, "recommend_count", String.valueOf(count),
                "recommend_money", money(reward.multiply(BigDecimal.valueOf(count))), "u_code", user.uCode);
    }

    /** uCode, conCode, tokenId: a shared payment gives the share coupon, once a bill. */
    private Object consume(Request req) {
        Store.User user = session(req);
        Bill bill = bill(req.field("conCode", ""));
        Wallet wallet = wallet(user.uCode);
        if (!bill.uCode.equals(user.uCode) || "NO_PAY".equals(bill.payState)) {
            throw new Failure("该账单不能分享");
        }
        if (wallet.sharedConCodes.contains(bill.conCode)) {
            return Reply.success("已分享过", null);
        }
        wallet.sharedConCodes.add(bill.conCode);
        JsonObject c = state().data.object("shareCoupon");
        addCoupon(user.uCode, Json.string(c, "productName"), Json.string(c, "productMoney"),
                Json.string(c, "accessLimit"), c.get("validDays").getAsInt());
        return Reply.success("分享成功", null);
    }

    // ---- bank withholding (bankcard.host)

    /** uCode, uName, tel, certNo, bindBankCard ("" asks the bank to open a card). */
    private Object applyWithholding(Request req) {
        Store.User user = session(req);
        Wallet wallet = wallet(user.uCode);
        if (!wallet.withholdings.isEmpty()) {
            throw new Failure("已申请银行代扣，请勿重复申请");
        }
        if (!req.field("tel", "").matches("1\\d{10}")) {
            throw new Failure("请输入正确的手机号");
        }
        if (!req.field("certNo", "").matches("\\d{17}[\\dXx]")) {
            throw new Failure("请输入正确的身份证号");
        }
        Withholding w = new Withholding();
        w.uName = req.field("uName", "");
        w.tel = req.field("tel");
        w.certNo = req.field("certNo");
        w.bindBankCard = req.field("bindBankCard", "");
        wallet.withholdings.add(w);
        return Reply.success("正在审核中", null);
    }

    /** uCode: the withholding cards. */
    private Object findBankCards(Request req) {
        List<JsonObject> rows = new ArrayList<JsonObject>();
        for (Withholding w : wallet(session(req).uCode).withholdings) {
            rows.add(Json.obj("bindBankCard", w.bindBankCard, "uName", w.uName, "state", w.state));
        }
        return rows;
    }

    /** uCode, bindBankCard: the card to unbind. */
    private Object removeBankCard(Request req) {
        Wallet wallet = wallet(session(req).uCode);
        String card = req.field("bindBankCard", "");
        boolean removed = false;
        for (Withholding w : new ArrayList<Withholding>(wallet.withholdings)) {
            if (card.equals(w.bindBankCard)) {
                removed |= wallet.withholdings.remove(w);
            }
        }
        if (!removed) {
            throw new Failure("未绑定代扣银行卡");
        }
        return Reply.success("解绑成功", null);
    }

    // ---- helpers

    private static Store.User session(Request req) {
        return Backend.state().session(req.field("uCode"), req.field("tokenId"));
    }

    /** The bill of an exit record, with its payment. */
    private static Bill bill(String conCode) {
        Bill paid = state().paid.get(conCode);
        if (paid != null) {
            return paid;
        }
        CoreApi.Trip row = TripApi.order(conCode);
        if (row == null) {
            throw new Failure("账单不存在");
        }
        Bill bill = new Bill();
        bill.conCode = conCode;
        bill.uCode = row.uCode;
        bill.carNo = row.carNo;
        bill.enterStationName = text(Json.string(row.detail, "enterStationName"));
        bill.outterStationName = text(Json.string(row.detail, "outStationName"));
        bill.outterDateStr = text(Json.string(row.detail, "outStationTime"));
        String fee = text(Json.string(row.detail, "fee"));
        bill.conMoney = money(fee.isEmpty() ? BigDecimal.ZERO : new BigDecimal(fee));
        bill.payState = TripApi.paid(conCode) ? "PAY" : "NO_PAY";
        return bill;
    }

    private static Bill unpaid(String conCode) {
        Bill bill = bill(conCode);
        if (!"NO_PAY".equals(bill.payState)) {
            throw new Failure("该账单已支付");
        }
        return bill;
    }

    private static Coupon coupon(Wallet wallet, String id) {
        for (Coupon coupon : wallet.coupons) {
            if (coupon.id.equals(id)) {
                return coupon;
            }
        }
        return null;
    }

    private static boolean expired(Coupon coupon) {
        return coupon.productExpiredTime.compareTo(new SimpleDateFormat("yyyy-MM-dd").format(new Date())) < 0;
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

    private static String money(BigDecimal value) {
        return value.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
