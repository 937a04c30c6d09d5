// Stand-in for the app's backend (see BackendStandIn): the shifts (rapid deployment) service,
// with its accounts, e-mail codes, shift tokens, industries, shifts, job offers and assignments.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ThreadLocalRandom;

import static standin.BackendStandIn.error;
import static standin.BackendStandIn.ok;
import static standin.BackendStandIn.refused;
import static standin.BackendStandIn.text;

class ShiftRoutes {

    static void register(BackendStandIn s) {
        s.on("POST", "api/user/register", r -> {
            String email = r.field("email");
            if (email == null || email.isEmpty())
                return error(422, "validation", "An email address is required.");
            JsonObject user = byEmail(s, email);
            if (user != null && !incomplete(user))
                return error(409, "email_exists", "An account with this email already exists.");
            // An incomplete account (no industry or positions yet) is completed by registering.
            if (user == null) {
                user = new JsonObject();
                user.addProperty("user_id", s.newId("u"));
                user.add("groups", new JsonArray());
                s.list("users").add(user);
            }
            fromProfile(r.json, user);
            JsonObject reply = ok("Your account was created. Please verify it.");
            reply.addProperty("userID", text(user, "user_id"));
            return reply;
        });
        s.on("PUT", "api/user/account", r -> {
            fromProfile(r.json, s.authorized(r, "shift"));
            return ok("Your profile was updated.");
        });
        s.on("GET", "api/user/account", r -> ok("data", toProfile(s.authorized(r, "shift"))));
        s.on("POST", "api/user/register/check/account", r -> {
            JsonObject user = byEmail(s, r.field("email"));
            if (user == null)
                return refused("No account is registered with this email.");
            JsonObject data = new JsonObject();
            data.addProperty("userID", text(user, "user_id"));
            data.addProperty("inComplete", incomplete(user));
            JsonObject account = user.deepCopy();
            if (text(user, "users_meta") != null)
                account.add("users_meta", JsonParser.parseString(text(user, "users_meta")));
            data.add("user", account);
            JsonObject reply = ok("An account with this email exists.");
            reply.add("data", data);
            return reply;
        });
        s.on("GET", "api/user/register/request/otp/{user_id}", r -> {
            JsonObject user = s.user(r.param("user_id"));
            if (user == null)
                return error(404, "user_not_found", "User not found");
            String code = String.format(Locale.US, "%06d", ThreadLocalRandom.current().nextInt(1000000));
            s.otps.put(text(user, "user_id"), code);
            System.out.println("[backend] e-mail code for " + text(user, "email") + ": " + code);
            return ok("We sent a verification code to " + text(user, "email") + ".");
        });
        s.on("POST", "api/user/register/verify/otp", r -> {
            String userId = r.field("userID");
            if (s.user(userId) == null)
                return error(404, "user_not_found", "User not found");
            String otp = r.field("otp");
            String firebaseUid = r.field("firebaseUID");
            boolean verified = otp != null ? otp.equals(s.otps.get(userId)) : firebaseUid != null && !firebaseUid.isEmpty();
            if (!verified)
                return refused("The code is not valid.");
            s.otps.remove(userId);
            JsonObject reply = ok("Verified");
            reply.add("data", token(s.issueToken(userId, "shift"), "Your account is verified."));
            return reply;
        });
        s.on("GET", "api/user/reauthenticate/{user_id}", r -> {
            if (s.user(r.param("user_id")) == null)
                return error(404, "user_not_found", "User not found");
            return ok("data", token(s.issueToken(r.param("user_id"), "shift"), null));
        });
        s.on("GET", "api/public/categories/{company_id}", r -> ok("data", s.list("industries")));

        s.on("GET", "api/shifts/accepted", r -> {
            String userId = text(s.authorized(r, "shift"), "user_id");
            JsonArray data = new JsonArray();
            for (JsonElement e : s.list("assignments")) {
                JsonObject a = e.getAsJsonObject();
                String status = text(a, "status");
                if (userId.equals(text(a, "userID")) && ("assigned".equals(status) || "accepted".equals(status))) {
                    JsonObject shift = shift(s, s.find("shifts", "_id", text(a, "shiftID")));
                    shift.addProperty("status", status);
                    data.add(shift);
                }
            }
            return ok("data", data);
        });
        s.on("GET", "api/shifts", r -> {
            String userId = text(s.authorized(r, "shift"), "user_id");
            JsonArray data = new JsonArray();
            for (JsonElement e : s.filter("offers", o -> userId.equals(text(o, "userID")) && "pending".equals(text(o, "status")))) {
                JsonObject offer = shift(s, s.find("shifts", "_id", text(e.getAsJsonObject(), "shiftID")));
                offer.addProperty("_id", text(e.getAsJsonObject(), "_id"));
                data.add(offer);
            }
            return ok("data", data);
        });
        s.on("GET", "api/shifts/interest/{shift_id}/{status}", r -> {
            String userId = text(s.authorized(r, "shift"), "user_id");
            JsonObject shift = s.find("shifts", "_id", r.param("shift_id"));
            if (shift == null)
                return error(404, "not_found", "Shift not found");
            JsonObject assignment = assignment(s, userId, r.param("shift_id"));
            if (r.param("status").equals("1")) {
                if (!"accepted".equals(text(assignment, "status")) && full(s, shift))
                    return filled();
                assignment.addProperty("status", "accepted");
                return ok("You accepted the shift.");
            }
            assignment.addProperty("status", "declined");
            return ok("You declined the shift.");
        });
        s.on("GET", "api/shifts/{industry_id}", r -> {
            s.authorized(r, "shift");
            String today = day(System.currentTimeMillis());
            JsonArray data = new JsonArray();
            for (JsonElement e : s.filter("shifts", sh -> r.param("industry_id").equals(text(sh, "industryID"))))
                if (!full(s, e.getAsJsonObject()) && day(BackendStandIn.days(e.getAsJsonObject(), "end_in_days")).compareTo(today) >= 0)
                    data.add(shift(s, e.getAsJsonObject()));
            return ok("data", data);
        });
        s.on("POST", "api/shifts/{shift_id}", r -> {
            String userId = text(s.authorized(r, "shift"), "user_id");
            JsonObject offer = null;
            for (JsonElement e : s.filter("offers", o -> userId.equals(text(o, "userID")) && r.param("shift_id").equals(text(o, "shiftID"))))
                offer = e.getAsJsonObject();
            if (offer == null)
                return error(404, "not_found", "There is no offer for this shift.");
            if (!"pending".equals(text(offer, "status"))) {
                JsonObject reply = refused("This offer was already answered.");
                reply.addProperty("error_code", "offer_closed");
                return reply;
            }
            if ("2".equals(r.field("status"))) {
                offer.addProperty("status", "declined");
                offer.addProperty("reason", r.field("reason"));
                return ok("You declined the offer.");
            }
            if (full(s, s.find("shifts", "_id", r.param("shift_id"))))
                return filled();
            offer.addProperty("status", "accepted");
            assignment(s, userId, r.param("shift_id")).addProperty("status", "accepted");
            return ok("You accepted the offer.");
        });
    }

    private static JsonObject filled() {
        JsonObject reply = refused("This shift is already filled.");
        reply.addProperty("error_code", "shift_filled");
        return reply;
    }

    private static JsonObject token(String token, String message) {
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        if (message != null)
            data.addProperty("message", message);
        return data;
    }

    private static boolean incomplete(JsonObject user) {
        return text(user, "industry") == null || !user.has("job_positions") || user.getAsJsonArray("job_positions").size() == 0;
    }

    private static JsonObject byEmail(BackendStandIn s, String email) {
        for (JsonElement e : s.list("users"))
            if (email != null && email.equalsIgnoreCase(text(e.getAsJsonObject(), "email")))
                return e.getAsJsonObject();
        return null;
    }

    /** The user's assignment to the shift, made (without a status) when there is none. */
    private static JsonObject assignment(BackendStandIn s, String userId, String shiftId) {
        for (JsonElement e : s.list("assignments")) {
            JsonObject a = e.getAsJsonObject();
            if (userId.equals(text(a, "userID")) && shiftId.equals(text(a, "shiftID")))
                return a;
        }
        JsonObject a = new JsonObject();
        a.addProperty("userID", userId);
        a.addProperty("shiftID", shiftId);
        s.list("assignments").add(a);
        return a;
    }

    private static boolean full(BackendStandIn s, JsonObject shift) {
        String id = text(shift, "_id");
        return s.filter("assignments", a -> id.equals(text(a, "shiftID")) && "accepted".equals(text(a, "status"))).size()
                >= shift.get("slots").getAsInt();
    }

    /** A shift as the app reads it: dates "yyyy-MM-dd", times "HH:mm". */
    private static JsonObject shift(BackendStandIn s, JsonObject seed) {
        JsonObject shift = new JsonObject();
        for (String key : new String[]{"_id", "title", "location", "industryID", "jobPositionID", "startTime", "endTime", "slots"})
            shift.add(key, seed.get(key));
        shift.add("shiftID", seed.get("_id"));
        shift.addProperty("startDate", day(BackendStandIn.days(seed, "start_in_days")));
        shift.addProperty("endDate", day(BackendStandIn.days(seed, "end_in_days")));
        return shift;
    }

    private static String day(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    /** The account as the shifts service speaks it (see the app's Profile). */
    static JsonObject toProfile(JsonObject user) {
        JsonObject p = new JsonObject();
        p.add("userID", user.get("user_id"));
        p.add("_id", user.get("user_id"));
        for (String[] k : PROFILE_KEYS)
            if (user.has(k[1]) && !k[0].equals("keywords"))
                p.add(k[0], user.get(k[1]));
        JsonArray keywords = new JsonArray();
        String text = text(user, "keywords");
        if (text != null)
            for (String k : text.split(","))
                if (!k.trim().isEmpty())
                    keywords.add(k.trim());
        p.add("keywords", keywords);
        p.addProperty("pending", user.has("pending") && user.get("pending").getAsBoolean());
        return p;
    }

    private static void fromProfile(JsonObject profile, JsonObject user) {
        for (String[] k : PROFILE_KEYS) {
            if (!profile.has(k[0]) || profile.get(k[0]).isJsonNull())
                continue;
            if (k[0].equals("keywords")) {
                StringBuilder joined = new StringBuilder();
                for (JsonElement e : profile.getAsJsonArray("keywords"))
                    joined.append(joined.length() > 0 ? "," : "").append(e.getAsString());
                user.addProperty("keywords", joined.toString());
            } else {
                user.add(k[1], profile.get(k[0]));
            }
        }
    }

    /** Profile field names and the stored user's names. */
    private static final String[][] PROFILE_KEYS = {{"firstname", "first_name"}, {"lastname", "last_name"},
            {"email", "email"}, {"phone", "phone"}, {"role", "role"}, {"companyID", "company_id"},
            {"gender", "gender"}, {"platform", "platform"}, {"avatar", "avatar"}, {"industry", "industry"},
            {"availability", "availability"}, {"jobPositions", "job_positions"}, {"usersMeta", "users_meta"},
            {"keywords", "keywords"}, {"locationID", "location_id"}, {"latitude", "latitude"},
            {"longitude", "longitude"}, {"firebaseToken", "firebase_token"}};
}
