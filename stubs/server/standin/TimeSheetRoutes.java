// Stand-in for the app's backend (see BackendStandIn): timekeeping, with time sheet accounts,
// time sheets, their cards, times, notes, submission and a manager's approval.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import static standin.BackendStandIn.error;
import static standin.BackendStandIn.ok;
import static standin.BackendStandIn.refused;
import static standin.BackendStandIn.text;

class TimeSheetRoutes {
    private static final long HOUR = 3600 * 1000;

    static void register(BackendStandIn s) {
        // The seed gives days relative to today and UTC hours of the card's day; a card's date is
        // noon UTC, which is the same day in the locations' zones.
        for (JsonElement e : s.list("timesheets")) {
            JsonObject sheet = e.getAsJsonObject();
            sheet.addProperty("start_date", BackendStandIn.days(sheet, "start_in_days"));
            sheet.addProperty("end_date", BackendStandIn.days(sheet, "end_in_days"));
            for (JsonElement c : sheet.getAsJsonArray("timecards")) {
                JsonObject card = c.getAsJsonObject();
                long date = BackendStandIn.days(card, "date_in_days");
                card.addProperty("date", date + 12 * HOUR);
                card.addProperty("timesheet_id", text(sheet, "id"));
                for (String type : new String[]{"time_in", "time_out"})
                    if (card.has(type + "_hour"))
                        card.add(type, time((long) (date + card.get(type + "_hour").getAsDouble() * HOUR), null));
                if (!card.has("breaks"))
                    card.add("breaks", new JsonArray());
            }
        }

        s.on("GET", "v2/app/timerecord/timesheet-user/{company_id}/{email}", r -> {
            s.authorized(r, "member");
            JsonObject account = s.find("timesheet_users", "email", r.param("email"));
            JsonObject reply = ok(null);
            reply.add("data", account == null ? JsonNull.INSTANCE : account);
            return reply;
        });
        s.on("GET", "v2/app/timerecord/timesheets/{timesheet_user_id}", r -> {
            s.authorized(r, "member");
            JsonObject account = s.find("timesheet_users", "id", r.param("timesheet_user_id"));
            if (account == null)
                return error(404, "not_found", "Time sheet user not found");
            String managed = account.has("manages") ? account.get("manages").toString() : "[]";
            JsonArray data = new JsonArray();
            for (JsonElement e : s.list("timesheets")) {
                JsonObject sheet = e.getAsJsonObject();
                String owner = text(sheet, "timesheet_user_id");
                boolean manager = managed.contains("\"" + owner + "\"");
                if (owner.equals(text(account, "id")) || manager)
                    data.add(sheetView(s, sheet, manager));
            }
            return ok("data", data);
        });
        s.on("POST", "v2/app/timerecord/timecard", r -> {
            s.authorized(r, "member");
            JsonObject sheet = s.find("timesheets", "id", r.field("timesheet_id"));
            if (sheet == null)
                return error(404, "not_found", "Time sheet not found");
            if (locked(sheet))
                return refused("This time sheet can no longer be changed.");
            long date = Long.parseLong(r.field("date"));
            String zone = text(s.find("timesheet_locations", "id", text(sheet, "location_id")), "time_zone");
            for (JsonElement c : sheet.getAsJsonArray("timecards"))
                if (day(c.getAsJsonObject().get("date").getAsLong(), zone).equals(day(date, zone)))
                    return refused("The time sheet already contains the selected date.");
            JsonObject card = new JsonObject();
            card.addProperty("id", s.newId("tc"));
            card.addProperty("timesheet_id", text(sheet, "id"));
            card.addProperty("date", date);
            card.add("breaks", new JsonArray());
            sheet.getAsJsonArray("timecards").add(card);
            JsonObject reply = ok("Date added");
            reply.add("data", card);
            return reply;
        });
        s.on("DELETE", "v2/app/timerecord/timecard/{timecard_id}", r -> {
            s.authorized(r, "member");
            JsonObject sheet = sheetOf(s, r.param("timecard_id"));
            if (sheet == null)
                return error(404, "not_found", "Time card not found");
            JsonArray cards = sheet.getAsJsonArray("timecards");
            if (locked(sheet))
                return refused("This time sheet can no longer be changed.");
            if (cards.size() == 1)
                return refused("A time sheet must have at least one time entry.");
            cards.remove(card(sheet, r.param("timecard_id")));
            return ok("Time card deleted");
        });
        s.on("PUT", "v2/app/timerecord/timecard/v2", r -> apply(s, r, r.json.getAsJsonArray("timecards"), false));
        s.on("PUT", "v2/app/timerecord/timecard-reset/v2", r -> apply(s, r, r.json.getAsJsonArray("timecards"), true));
        s.on("PUT", "app/timerecord/timecard", r -> apply(s, r, single(r.json), false));
        s.on("PUT", "app/timerecord/timecard-reset", r -> apply(s, r, single(r.json), true));
        s.on("POST", "app/timerecord/timecard/comment/v2", r -> note(s, r, r.json.getAsJsonArray("notes")));
        s.on("POST", "v2/app/timerecord/timecard/comment", r -> note(s, r, single(r.json)));
        s.on("PUT", "v2/app/timerecord/timesheet", r -> {
            JsonObject member = s.authorized(r, "member");
            JsonObject sheet = s.find("timesheets", "id", r.field("timesheet_id"));
            if (sheet == null)
                return error(404, "not_found", "Time sheet not found");
            String status = r.field("status");
            String current = text(sheet, "status");
            if ("submitted".equals(status)) {
                if (!"new".equals(current) && !"denied".equals(current))
                    return refused("This time sheet was already submitted.");
            } else if ("approved".equals(status) || "denied".equals(status)) {
                JsonObject manager = s.find("timesheet_users", "email", text(member, "email"));
                if (manager == null || !manager.has("manages")
                        || !manager.get("manages").toString().contains("\"" + text(sheet, "timesheet_user_id") + "\""))
                    return error(403, "forbidden", "Only the manager can approve or reject this time sheet.");
                if (!"submitted".equals(current))
                    return refused("Only a submitted time sheet can be approved or rejected.");
            } else {
                return error(422, "validation", "Unknown status");
            }
            sheet.addProperty("status", status);
            String comment = r.field("comment");
            if (comment != null && !comment.isEmpty()) {
                JsonObject c = new JsonObject();
                c.addProperty("comment", comment);
                sheet.getAsJsonArray("comments").add(c);
            }
            return ok("The time sheet is " + status + ".");
        });
    }

    private static boolean locked(JsonObject sheet) {
        String status = text(sheet, "status");
        return "submitted".equals(status) || "approved".equals(status);
    }

    private static JsonArray single(JsonObject body) {
        JsonArray list = new JsonArray();
        list.add(body);
        return list;
    }

    /** Enters (or, with reset, clears) each time of the list on its card. */
    private static Object apply(BackendStandIn s, BackendStandIn.Request r, JsonArray entries, boolean reset) {
        s.authorized(r, "member");
        for (JsonElement e : entries) {
            JsonObject entry = e.getAsJsonObject();
            JsonObject sheet = sheetOf(s, text(entry, "timecard_id"));
            if (sheet == null)
                return error(404, "not_found", "Time card not found");
            if (locked(sheet))
                return refused("This time sheet can no longer be changed.");
            JsonObject card = card(sheet, text(entry, "timecard_id"));
            JsonArray breaks = card.getAsJsonArray("breaks");
            JsonObject last = breaks.size() > 0 ? breaks.get(breaks.size() - 1).getAsJsonObject() : null;
            String type = text(entry, "type");
            JsonObject time = reset ? null : time(entry.get("time").getAsLong(), entry.get("coordinate"));
            if ("time_in".equals(type) || "time_out".equals(type)) {
                if (reset)
                    card.remove(type);
                else
                    card.add(type, time);
            } else if ("break_out".equals(type)) {
                if (reset && last != null) {
                    breaks.remove(breaks.size() - 1);
                } else if (!reset) {
                    JsonObject b = new JsonObject();
                    b.add("break_out", time);
                    breaks.add(b);
                }
            } else if ("break_in".equals(type)) {
                if (last == null || (!reset && last.has("break_in")))
                    return refused("A break must start before it ends.");
                if (reset)
                    last.remove("break_in");
                else
                    last.add("break_in", time);
            } else {
                return error(422, "validation", "Unknown time type: " + type);
            }
        }
        return ok(reset ? "Times cleared" : "Times saved");
    }

    private static Object note(BackendStandIn s, BackendStandIn.Request r, JsonArray notes) {
        s.authorized(r, "member");
        for (JsonElement e : notes) {
            JsonObject sheet = sheetOf(s, text(e.getAsJsonObject(), "timecard_id"));
            if (sheet == null)
                return error(404, "not_found", "Time card not found");
            card(sheet, text(e.getAsJsonObject(), "timecard_id")).add("comment", e.getAsJsonObject().get("comment"));
        }
        return ok("Notes saved");
    }

    private static JsonObject time(long millis, JsonElement coordinate) {
        JsonObject t = new JsonObject();
        t.addProperty("time", millis);
        if (coordinate != null)
            t.add("coordinate", coordinate);
        return t;
    }

    private static JsonObject sheetOf(BackendStandIn s, String cardId) {
        for (JsonElement e : s.list("timesheets"))
            if (card(e.getAsJsonObject(), cardId) != null)
                return e.getAsJsonObject();
        return null;
    }

    private static JsonObject card(JsonObject sheet, String cardId) {
        for (JsonElement c : sheet.getAsJsonArray("timecards"))
            if (c.getAsJsonObject().get("id").getAsString().equals(cardId))
                return c.getAsJsonObject();
        return null;
    }

    /** A time sheet as the app reads it, with its location and its worker. */
    private static JsonObject sheetView(BackendStandIn s, JsonObject sheet, boolean manager) {
        JsonObject view = new JsonObject();
        for (String key : new String[]{"id", "status", "start_date", "end_date", "account_type", "timecards", "comments"})
            view.add(key, sheet.get(key));
        view.addProperty("is_manager", manager);
        view.add("location", s.find("timesheet_locations", "id", text(sheet, "location_id")));
        JsonObject worker = s.find("timesheet_users", "id", text(sheet, "timesheet_user_id"));
        JsonObject user = new JsonObject();
        user.add("full_name", worker.get("full_name"));
        user.add("email", worker.get("email"));
        view.add("timesheet_user", user);
        return view;
    }

    private static String day(long millis, String zone) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone(zone));
        return format.format(new Date(millis));
    }
}
