// Stand-in for the app's backend (see BackendStandIn): the company's settings, the members (v2
// member token), jobs, applications, referrals, onboarding and the on-demand jobs service.
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static standin.BackendStandIn.error;
import static standin.BackendStandIn.ok;
import static standin.BackendStandIn.text;

class MemberRoutes {

    static void register(BackendStandIn s) {
        // members and their token
        s.on("POST", "v2/app/addmember", r -> {
            JsonObject user = new JsonObject();
            user.addProperty("user_id", s.newId("m"));
            user.addProperty("company_id", r.field("company_id"));
            user.addProperty("platform", r.field("platform"));
            user.addProperty("firebase_token", r.field("firebase_token"));
            user.add("groups", new JsonArray());
            s.list("users").add(user);
            JsonObject reply = ok("Member created");
            reply.add("data", member(user));
            return reply;
        });
        s.on("POST", "v2/api/member/authorize", r -> {
            JsonObject user = s.user(r.field("user_id"));
            if (user == null)
                return error(404, "member_not_found", "Member not found");
            if (user.has("blocked") && user.get("blocked").getAsBoolean())
                return error(403, "member_blocked", "This member may not sign in.");
            JsonObject reply = ok(null);
            reply.addProperty("token", s.issueToken(text(user, "user_id"), "member"));
            return reply;
        });
        s.on("GET", "v2/api/member/refresh-token", r -> {
            BackendStandIn.Token token = r.token == null ? null : s.tokens.get(r.token);
            if (token == null || !token.kind.equals("member"))
                return error(401, "invalid_token", "Please sign in again.");
            JsonObject reply = ok(null);
            reply.addProperty("token", s.issueToken(token.userId, "member"));
            return reply;
        });
        s.on("GET", "v2/app/user/info/{user_id}", r -> {
            JsonObject user = s.user(r.param("user_id"));
            if (user == null)
                return error(404, "member_deleted", "This account no longer exists.");
            return ok("data", member(user));
        });
        s.on("POST", "v2/app/updatemember/{user_id}", r -> {
            s.authorized(r, "member");
            JsonObject user = s.user(r.param("user_id"));
            if (user == null)
                return error(404, "member_deleted", "This account no longer exists.");
            for (String key : new String[]{"first_name", "last_name", "email", "phone", "location_id",
                    "firebase_token", "keywords", "latitude", "longitude", "users_meta", "platform"}) {
                if (r.json.has(key) && !r.json.get(key).isJsonNull())
                    user.add(key, r.json.get(key));
            }
            return ok("Member updated");
        });
        s.on("GET", "v2/group/office-notification/{user_id}", r -> {
            s.authorized(r, "member");
            JsonObject user = s.user(r.param("user_id"));
            String office = user == null ? null : text(user, "location_id");
            if (office == null || office.isEmpty())
                return BackendStandIn.refused("No office is selected.");
            String group = "office-" + office;
            if (!user.has("groups"))
                user.add("groups", new JsonArray());
            if (!user.getAsJsonArray("groups").toString().contains("\"" + group + "\""))
                user.getAsJsonArray("groups").add(group);
            return ok("Added to " + group);
        });

        // company settings
        s.on("GET", "v2/api/settings/{company_id}/{app_version}", r -> {
            JsonObject company = s.company();
            boolean latest = compareVersions(r.param("app_version"), text(company, "min_version")) >= 0;
            JsonObject reply = ok(latest ? "" : "A new version of the app is available. Please update to continue.");
            reply.addProperty("is_latest_version", latest);
            reply.addProperty("play_store_url", text(company, "play_store_url"));
            return reply;
        });
        s.on("GET", "v2/api/app/settings/{company_id}", r -> {
            JsonObject reply = ok(null);
            for (Map.Entry<String, JsonElement> e : s.company().getAsJsonObject("settings").entrySet())
                reply.add(e.getKey(), e.getValue());
            return reply;
        });
        s.on("GET", "v2/api/about-menu/{company_id}", r -> ok("data", s.company().get("about_menu")));
        s.on("GET", "v2/api/social-media/{company_id}", r -> ok("data", s.company().get("social_media")));
        s.on("GET", "v2/api/config-settings/{company_id}", r -> ok("data", s.company().get("refer_config")));
        s.on("GET", "v2/api/config-settings/messages/{company_id}", r -> ok("data", s.company().get("message_config")));
        s.on("GET", "v2/api/job-submission/{company_id}", r -> ok("data", s.company().get("job_submission")));
        s.on("GET", "v2/api/user/profile/settings/{company_id}", r -> ok("data", s.company().get("profile_settings")));
        s.on("GET", "v2/api/career-resources/{company_id}", r -> s.company().get("career_resources"));
        s.on("GET", "v2/api/twilio/{company_id}", r -> {
            JsonObject reply = ok(null);
            reply.add("twilio_number", s.company().get("twilio_number"));
            return reply;
        });
        s.on("GET", "v2/api/location/{company_id}", r -> {
            JsonObject company = new JsonObject();
            company.add("name", s.company().get("name"));
            company.add("locations", s.list("offices"));
            return ok("data", company);
        });

        // jobs
        s.on("POST", "v2/api/jobs/search", r -> {
            String user = r.field("user_id");
            String state = r.field("location_state");
            List<JsonObject> found = matching(s, r.field("keywords"), user);
            if (state != null && !state.isEmpty())
                found.removeIf(job -> !state.equalsIgnoreCase(text(job, "state")));
            int page = Math.max(1, r.json.has("page") ? r.json.get("page").getAsInt() : 1);
            int perPage = r.json.has("per_page") && r.json.get("per_page").getAsInt() > 0 ? r.json.get("per_page").getAsInt() : 20;
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * perPage; i < Math.min(found.size(), page * perPage); i++)
                data.add(found.get(i));
            JsonObject reply = ok("data", data);
            reply.addProperty("total_jobs", found.size());
            reply.addProperty("page", page);
            return reply;
        });
        s.on("GET", "v2/app/user/matches/{user_id}", r -> {
            s.authorized(r, "member");
            JsonObject user = s.user(r.param("user_id"));
            String keywords = user == null ? null : text(user, "keywords");
            List<JsonObject> found = keywords == null || keywords.trim().isEmpty() ? new ArrayList<>()
                    : matching(s, keywords, r.param("user_id"));
            JsonArray data = new JsonArray();
            int unread = 0;
            for (JsonObject job : found) {
                data.add(job);
                if (!job.get("is_read").getAsBoolean())
                    unread++;
            }
            JsonObject reply = ok("data", data);
            reply.addProperty("count", unread);
            return reply;
        });
        s.on("GET", "v2/app/jobs/isnew/{company_id}/{date_millis}", r -> {
            long since = Long.parseLong(r.param("date_millis"));
            int count = 0;
            for (JsonElement job : s.list("jobs"))
                if (posted(job.getAsJsonObject()) > since)
                    count++;
            JsonObject reply = ok(null);
            reply.addProperty("count", count);
            return reply;
        });
        BackendStandIn.Handler read = r -> {
            JsonObject user = s.user(r.param("user_id"));
            if (user == null || s.find("jobs", "id", r.param("job_id")) == null)
                return error(404, "not_found", "Job or member not found");
            if (!user.has("read_jobs"))
                user.add("read_jobs", new JsonArray());
            user.getAsJsonArray("read_jobs").add(r.param("job_id"));
            return ok("Marked as read");
        };
        s.on("GET", "v2/api/jobs/read/{user_id}/{job_id}", read);
        s.on("GET", "v2/app/jobs/read/{user_id}/{job_id}", read);

        // applications and referrals
        s.on("POST", "v2/mail/send", r -> apply(s, r, false));
        s.on("POST", "v2/mail/attachment/send", r -> apply(s, r, true));
        s.on("GET", "v2/job/applications/{company_id}/{page_num}/{email}", r -> {
            JsonArray mine = s.filter("applications", a -> r.param("email").equalsIgnoreCase(text(a, "email")));
            int page = Math.max(1, Integer.parseInt(r.param("page_num")));
            JsonArray data = new JsonArray();
            for (int i = (page - 1) * 20; i < Math.min(mine.size(), page * 20); i++)
                data.add(mine.get(i));
            return data;
        });
        BackendStandIn.Handler refer = r -> {
            s.authorized(r, "member");
            String name = r.field("referal_first_name");
            String email = r.field("email");
            String phone = r.field("phone");
            if (name == null || name.isEmpty() || ((email == null || email.isEmpty()) && (phone == null || phone.isEmpty())))
                return error(422, "validation", "Your friend's name and an email or phone number are required.");
            JsonObject referral = new JsonObject();
            for (String key : r.form.keySet())
                referral.addProperty(key, r.form.get(key));
            s.list("referrals").add(referral);
            return ok("Thank you! We will reach out to " + name + ".");
        };
        s.on("POST", "v2/api/refer-now", refer);
        s.on("POST", "v2/api/refer-now/sms", refer);

        // onboarding
        s.on("GET", "v2/api/onboarding/{company_id}/{user_id}", r -> {
            s.authorized(r, "member");
            JsonObject entry = s.find("onboarding", "user_id", r.param("user_id"));
            JsonArray packets = entry == null ? new JsonArray() : entry.getAsJsonArray("packets");
            int active = 0;
            for (JsonElement p : packets)
                active += p.getAsJsonObject().get("active_forms").getAsInt();
            JsonObject reply = ok("packets", packets);
            reply.addProperty("has_packet", packets.size() > 0);
            reply.addProperty("active_forms", active);
            return reply;
        });

        // the on-demand jobs service
        s.on("GET", "user-on-demand/profile/info", r -> {
            JsonObject profile = onDemandProfile(s, r.query.get("company_id"), r.query.get("email"));
            return profile == null ? error(404, "not_found", "Profile not found") : ok("data", profile);
        });
        s.on("PUT", "user-on-demand/{user_id}", r -> {
            String email = r.field("email");
            if (email == null || email.isEmpty())
                return BackendStandIn.refused("An email address is required.");
            JsonObject profile = onDemandProfile(s, r.query.get("company_id"), email);
            if (profile == null) {
                profile = new JsonObject();
                profile.addProperty("company_id", r.query.get("company_id"));
                s.list("ondemand_profiles").add(profile);
            }
            for (Map.Entry<String, JsonElement> e : r.json.entrySet())
                profile.add(e.getKey(), e.getValue());
            return ok("Profile saved");
        });
        // A company without categories answers success with no list.
        s.on("GET", "categories/list/{company_id}", r -> ok("data", s.db.get("ondemand_categories")));
        s.on("GET", "job-requirements", r -> ok("data", s.list("ondemand_requirements")));
    }

    /**
     * Records an application; a refusal is a 200 reply with success false and the reason in data.
     */
    private static JsonObject apply(BackendStandIn s, BackendStandIn.Request r, boolean withResume) {
        JsonObject user = s.authorized(r, "member");
        JsonObject job = s.find("jobs", "id", r.field("job_id"));
        String email = r.field("from_email");
        String refusal = job == null ? "This job is no longer available."
                : email == null || email.isEmpty() ? "An email address is required to apply."
                : withResume && !r.files.containsKey("attachment") ? "Please attach your resume."
                : applied(s, text(job, "id"), email) ? "You have already applied for this job." : null;
        if (refusal != null) {
            JsonObject reply = BackendStandIn.refused(null);
            JsonObject msg = new JsonObject();
            msg.addProperty("msg", refusal);
            JsonArray data = new JsonArray();
            data.add(msg);
            reply.add("data", data);
            return reply;
        }
        JsonObject application = new JsonObject();
        application.addProperty("job_id", text(job, "id"));
        application.addProperty("job_title", text(job, "title"));
        application.addProperty("user_id", r.field("user_id") != null ? r.field("user_id") : text(user, "user_id"));
        application.addProperty("email", email);
        application.addProperty("status", "Submitted");
        application.addProperty("date_applied", System.currentTimeMillis());
        if (withResume)
            application.addProperty("resume", r.files.get("attachment")[0]);
        // The answers to the company's custom profile questions, each sent as a field of its own.
        JsonObject answers = new JsonObject();
        for (JsonElement e : s.company().getAsJsonArray("profile_settings")) {
            String slug = text(e.getAsJsonObject(), "slug");
            if (r.field(slug) != null)
                answers.addProperty(slug, r.field(slug));
        }
        application.add("answers", answers);
        s.list("applications").add(application);
        return ok("Your application has been sent.");
    }

    /** The member record as v2/app/user/info gives it; users_meta stays JSON text. */
    static JsonObject member(JsonObject user) {
        JsonObject m = new JsonObject();
        for (String key : new String[]{"user_id", "first_name", "last_name", "email", "phone", "keywords", "location_id", "groups", "users_meta"})
            if (user.has(key))
                m.add(key, user.get(key));
        return m;
    }

    /** Jobs matching any of the comma separated keywords (all jobs without keywords), newest first. */
    private static List<JsonObject> matching(BackendStandIn s, String keywords, String userId) {
        JsonObject user = s.user(userId);
        String reads = user != null && user.has("read_jobs") ? user.get("read_jobs").toString() : "";
        List<String> words = new ArrayList<>();
        if (keywords != null)
            for (String k : keywords.split(","))
                if (!k.trim().isEmpty())
                    words.add(k.trim().toLowerCase(Locale.ROOT));
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : s.list("jobs")) {
            JsonObject job = e.getAsJsonObject();
            String haystack = (text(job, "id") + " " + text(job, "title") + " " + text(job, "description") + " "
                    + text(job, "city") + " " + text(job, "state")).toLowerCase(Locale.ROOT);
            boolean hit = words.isEmpty();
            for (String w : words)
                hit |= haystack.contains(w);
            if (!hit)
                continue;
            JsonObject out = job.deepCopy();
            out.remove("posted_days_ago");
            out.addProperty("posted", posted(job));
            out.addProperty("is_read", reads.contains("\"" + text(job, "id") + "\""));
            found.add(out);
        }
        found.sort((a, b) -> Long.compare(b.get("posted").getAsLong(), a.get("posted").getAsLong()));
        return found;
    }

    private static long posted(JsonObject job) {
        return System.currentTimeMillis() - job.get("posted_days_ago").getAsLong() * BackendStandIn.DAY;
    }

    private static boolean applied(BackendStandIn s, String jobId, String email) {
        return s.filter("applications", a -> jobId.equals(text(a, "job_id")) && email.equalsIgnoreCase(text(a, "email"))).size() > 0;
    }

    private static JsonObject onDemandProfile(BackendStandIn s, String company, String email) {
        for (JsonElement e : s.list("ondemand_profiles")) {
            JsonObject p = e.getAsJsonObject();
            if (email != null && email.equalsIgnoreCase(text(p, "email")) && String.valueOf(company).equals(text(p, "company_id")))
                return p;
        }
        return null;
    }

    /** "4.1.23" against "4.2": negative, zero or positive. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0)
                return d;
        }
        return 0;
    }
}
