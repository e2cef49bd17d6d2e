/*
 * Backend stand-in (not the real server): the stand-in's own read-only endpoints for tests and the
 * start command, on any host (e.g. http://127.0.0.1/_stub/sms?mobile=13800000000):
 *   GET /_stub/sms?mobile=...  the last SMS code "sent" to that number:
 *       {"mobile","type","code","sentAt"}, or 404 {"error"} when none was sent.
 */
package backend;

public final class StubApi implements Api {

    @Override
    public void register(Routes routes) {
        routes.get(Envelope.PLAIN, "/_stub/sms", this::sms);
    }

    private Object sms(Request request) {
        String mobile = request.field("mobile", "").trim();
        Store.Sms sms = Backend.state().lastSms(mobile);
        if (sms == null) {
            return Reply.json(404, Json.obj("error", "no code sent to " + mobile));
        }
        return Json.obj("mobile", sms.mobile, "type", sms.type, "code", sms.code, "sentAt", sms.sentAt);
    }
}
