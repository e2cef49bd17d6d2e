/*
 * Backend stand-in (not the real server): the bank-card endpoints of com.sybetro and the payment
 * methods screen. The bank of a card number comes from the longest matching prefix in
 * stubs/backend/bank.json; binding a credit card (realAuthBackBindId) checks the "bindbankcard" SMS
 * code that sendSms (AccountApi, also on m.payserver.example for HttpRunner) sent to the reserved
 * phone; a bound card is listed (queryBindCard) until it is unbound (removeBind). The user's
 * bankCardState follows: "Y" while a card is bound, "N" after the last one goes. queryOpenBank
 * lists the banks that issue credit cards here; payAuth is the payment authorisation page.
 * Envelopes: JsonHandler's for the loopj calls, HttpRunner's (code "error" on failure) for the OkGo
 * calls on m.payserver.example.
 */
package backend;

import com.google.gson.JsonObject;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class CardApi implements Api {

    private static final String UNIONPAY = "/zpay/unionpay/free/";

    /** A bound credit card. Field names are the ones queryBindCard answers with. */
    public static final class Card {
        public String id;
        public String cardNo;
        public String expired;
        public String bankName;
        transient String uCode;
        transient String customerNm;
        transient String certificateId;
        transient String phoneNo;
    }

    /** The bound cards of all users, in the order they were bound. */
    public static final class Cards {
        public final List<Card> all = new ArrayList<Card>();
        private int count;

        /** Binds a card to a user (realAuthBackBindId, once its checks pass); the user's bankCardState is "Y". */
        public Card add(String uCode, String cardNo, String expired, String bankName) {
            Card card = new Card();
            card.id = String.valueOf(++count);
            card.uCode = uCode;
            card.cardNo = cardNo;
            card.expired = expired;
            card.bankName = bankName;
            all.add(card);
            Store.User user = Backend.state().user(uCode);
            if (user != null) {
                user.bankCardState = "Y";
            }
            return card;
        }

        public List<Card> of(String uCode) {
            List<Card> list = new ArrayList<Card>();
            for (Card card : all) {
                if (card.uCode.equals(uCode)) {
                    list.add(card);
                }
            }
            return list;
        }
    }

    private Data bank;

    @Override
    public void register(Routes r) {
        r.add(Envelope.JSON_HANDLER, UNIONPAY + "getBankInfoByCard.htm", this::bankInfo);
        r.add(Envelope.JSON_HANDLER, UNIONPAY + "realAuthBackBindId.htm", this::bind);
        r.add(Envelope.JSON_HANDLER, UNIONPAY + "queryOpenBank.htm", this::openBanks);
        r.onHost("m.payserver.example").add(Envelope.HTTP_RUNNER, UNIONPAY + "queryBindCard.htm", this::boundCards);
        r.onHost("m.payserver.example").add(Envelope.HTTP_RUNNER, UNIONPAY + "removeBind.htm", this::unbind);
        r.get(Envelope.PLAIN, "/zpay/info/free/payAuth.htm", this::payAuth);
    }

    public static Cards cards() {
        return Backend.state().area(Cards.class, Cards::new);
    }

    /** card: the bank's name in "message", or "储蓄卡" for a debit card. */
    private Object bankInfo(Request request) {
        JsonObject bin = bin(request.field("card", ""));
        if (bin == null) {
            throw new Failure("未查询到该卡所属银行");
        }
        String kind = Json.string(bin, "cardType");
        return Reply.success("储蓄卡".equals(kind) ? kind : Json.string(bin, "bankName"), null);
    }

    /** certificateId, customerNm, phoneNo, cvn2, expired, cardNo, uCode, vCode, bankName. */
    private Object bind(Request request) {
        Store state = Backend.state();
        Store.User user = state.session(request.field("uCode"), request.field("tokenId"));
        String cardNo = request.field("cardNo", "").trim();
        String phoneNo = request.field("phoneNo", "").trim();
        JsonObject bin = bin(cardNo);
        if (bin == null || !"信用卡".equals(Json.string(bin, "cardType"))) {
            throw new Failure("暂不支持该卡，请绑定信用卡");
        }
        if (!cardNo.matches("\\d{16,19}")) {
            throw new Failure("请输入正确的卡号");
        }
        if (!request.field("expired", "").matches("\\d{4}") || !request.field("cvn2", "").matches("\\d{3}")) {
            throw new Failure("信用卡有效期或安全码不正确");
        }
        if (!request.field("certificateId", "").matches("\\d{17}[0-9Xx]|\\d{15}")
                || request.field("customerNm", "").trim().isEmpty()) {
            throw new Failure("持卡人信息不正确");
        }
        Cards cards = cards();
        for (Card card : cards.of(user.uCode)) {
            if (card.cardNo.equals(cardNo)) {
                throw new Failure("该卡已绑定");
            }
        }
        if (!state.checkSms(phoneNo, "bindbankcard", request.field("vCode"))) {
            throw new Failure("验证码错误");
        }
        Card card = cards.add(user.uCode, cardNo, request.field("expired"), Json.string(bin, "bankName"));
        card.customerNm = request.field("customerNm").trim();
        card.certificateId = request.field("certificateId");
        card.phoneNo = phoneNo;
        return Reply.success("绑定成功", null);
    }

    /** uCode: the banks whose credit cards can be bound. */
    private Object openBanks(Request request) {
        Backend.state().session(request.field("uCode"), request.field("tokenId"));
        Set<String> names = new LinkedHashSet<String>();
        for (JsonObject bin : bank().list("bins")) {
            if ("信用卡".equals(Json.string(bin, "cardType"))) {
                names.add(Json.string(bin, "bankName"));
            }
        }
        List<JsonObject> banks = new ArrayList<JsonObject>();
        for (String name : names) {
            banks.add(Json.obj("bankName", name));
        }
        return banks;
    }

    /** uCode: the user's bound cards. */
    private Object boundCards(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        return cards().of(user.uCode);
    }

    /** id, uCode. */
    private Object unbind(Request request) {
        Store.User user = Backend.state().session(request.field("uCode"), request.field("tokenId"));
        Cards cards = cards();
        for (Card card : cards.of(user.uCode)) {
            if (card.id.equals(request.field("id"))) {
                cards.all.remove(card);
                if (cards.of(user.uCode).isEmpty()) {
                    user.bankCardState = "N";
                }
                return Reply.success("解绑成功", null);
            }
        }
        throw new Failure("该卡不存在或已解绑");
    }

    private Object payAuth(Request request) {
        return Reply.html("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><title>支付授权书</title></head><body>"
                + "<h3>支付授权书</h3>"
                + "<p>本人同意将所绑定的信用卡作为通行费及相关服务费用的支付方式，授权平台在本人使用服务后，"
                + "按实际发生的金额从该卡扣款。</p>"
                + "<p>本人保证所提供的姓名、身份证号、卡号、有效期、安全码及预留手机号真实有效。"
                + "解除绑定后，本授权即告终止。</p>"
                + "</body></html>");
    }

    /** The catalogue entry of the longest prefix the card number starts with, or null. */
    private JsonObject bin(String cardNo) {
        JsonObject best = null;
        for (JsonObject bin : bank().list("bins")) {
            String prefix = Json.string(bin, "prefix");
            if (prefix != null && cardNo.startsWith(prefix)
                    && (best == null || prefix.length() > Json.string(best, "prefix").length())) {
                best = bin;
            }
        }
        return best;
    }

    private synchronized Data bank() {
        if (bank == null) {
            bank = Data.load(new File(Backend.home(), "bank.json"));
        }
        return bank;
    }
}
