// Part of the stand-in backend server: the version check, login, org settings, password recovery, trial classes,
// red-dot counts and push-device binding.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.function.Predicate;

class LoginApi {

    private static final int NO_SUCH_USER = 101;
    private static final int WRONG_PASSWORD = 102;
    private static final int USER_EXPIRED = 104;
    private static final int ORG_MISMATCH = 112;
    private static final int CLASS_FINISHED = 3001;
    private static final int CLASS_NOT_STARTED = 3002;
    private static final int NO_SUCH_CODE = 3003;

    LoginApi(final StandInServer s) throws java.io.IOException {
        s.seed("seed.json");
        s.on("custom/yxtapk.json", r -> {
            JsonObject reply = s.state.getAsJsonObject("app").deepCopy();
            JsonObject org = s.find("orgs", "oemName", r.str("oemName"));
            reply.addProperty("oemId", org == null ? "0" : org.get("myid").getAsString());
            return reply;
        });
        s.on("custom/usr/doLogin", r -> login(s, r));
        s.on("yxt/servlet/org/getOrgSetting", r -> {
            r.user();
            JsonObject org = s.find("orgs", "myid", r.integer("orgId"));
            return StandInServer.ok(org == null ? new JsonObject() : org.get("settings"));
        });
        s.on("yxt/servlet/user/getTeacherGroupNum", r -> {
            int myid = r.myid();
            int n = 0;
            for (JsonElement g : s.table("groups")) {
                if (g.getAsJsonObject().get("teacherId").getAsInt() == myid) {
                    n++;
                }
            }
            return StandInServer.ok(n);
        });
        s.on("yxt/servlet/user/nc/getMobile", r -> {
            JsonObject user = s.find("users", "loginName", r.str("loginName"));
            JsonObject obj = new JsonObject();
            if (user == null) {
                // no mobile and no email: the app reads obj whatever the code
                JsonObject reply = StandInServer.code(NO_SUCH_USER);
                reply.add("obj", obj);
                return reply;
            }
            obj.add("mobile", user.get("mobile"));
            obj.add("email", user.get("email"));
            JsonObject reply = StandInServer.ok(obj);
            reply.add("userType", user.get("mytype"));
            return reply;
        });
        s.on("briretix/servlet/json/public/resetPwdByEmail", r -> {
            JsonObject user = s.find("users", "loginName", r.str("loginName"));
            boolean sent = user != null && !r.str("email").isEmpty() && user.get("email").getAsString().equalsIgnoreCase(r.str("email"));
            return StandInServer.ok(sent);
        });
        s.on("yxt/servlet/user/nc/joinWithCode", r -> {
            JsonObject live = s.find("liveClasses", "inviteCode", r.str("code"));
            long now = System.currentTimeMillis();
            if (live == null) {
                return StandInServer.code(NO_SUCH_CODE);
            } else if (live.get("endMs").getAsLong() < now) {
                return StandInServer.code(CLASS_FINISHED);
            } else if (live.get("startMs").getAsLong() > now) {
                return StandInServer.code(CLASS_NOT_STARTED);
            }
            JsonObject obj = new JsonObject();
            obj.addProperty("query", "liveclassId=" + live.get("id").getAsInt() + "&code=" + r.str("code"));
            return StandInServer.ok(obj);
        });
        s.on("briretix/servlet/json/getUpdateNums", r -> {
            JsonObject user = r.user();
            int myid = user.get("myid").getAsInt();
            boolean teacher = user.get("mytype").getAsInt() == 0;
            JsonObject obj = new JsonObject();
            long stamp = r.number("timeStamp");
            // a teacher's new homework is what was handed in to his classes; a student's, what he was given
            obj.addProperty("NewZY", teacher ? count(s.table("homework"), "teacherId", myid, h -> after(h, "submitTime", stamp))
                    : count(s.table("homework"), "studentId", myid, h -> after(h, "createTime", stamp)));
            long inbox = r.number("inBoxMessageId");
            obj.addProperty("NewInBox", count(s.table("messages"), "toId", myid, m -> after(m, "id", inbox)));
            // the answers the student has not opened yet
            obj.addProperty("NewQa", count(s.table("qaThreads"), "studentId", myid,
                    t -> (HomeworkApi.num(t, "status") & HomeworkApi.STUDENT_NOT_READ) != 0));
            return StandInServer.ok(obj);
        });
        s.on("yxt/servlet/user/bindDevice", r -> {
            r.user().addProperty("deviceToken", r.str("deviceToken"));
            return StandInServer.ok(null);
        });
        s.on("yxt/servlet/user/unBindDevice", r -> {
            r.user().remove("deviceToken");
            return StandInServer.ok(null);
        });
    }

    /** Rows of a table that belong to the user and pass the test. */
    private static int count(JsonArray table, String owner, int myid, Predicate<JsonObject> test) {
        int n = 0;
        for (JsonElement e : table) {
            JsonObject row = e.getAsJsonObject();
            if (row.has(owner) && row.get(owner).getAsInt() == myid && test.test(row)) {
                n++;
            }
        }
        return n;
    }

    private static boolean after(JsonObject row, String field, long mark) {
        return row.has(field) && row.get(field).getAsLong() > mark;
    }

    private static JsonObject login(StandInServer s, StandInServer.Request r) {
        String name = r.str("name");
        JsonArray accounts = new JsonArray();
        boolean known = false;
        for (JsonElement e : s.table("users")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("loginName").getAsString().equals(name)) {
                known = true;
                if (u.get("password").getAsString().equalsIgnoreCase(r.str("passwd"))) {
                    accounts.add(u);
                }
            }
        }
        if (!known) {
            return StandInServer.code(NO_SUCH_USER);
        }
        if (accounts.size() == 0) {
            return StandInServer.code(WRONG_PASSWORD);
        }
        int oemId = r.integer("oemId");
        int wanted = r.str("orgId") != null ? r.integer("orgId") : r.integer("lastOrgId");
        JsonObject user = null;
        JsonArray matchedOrgs = new JsonArray();
        boolean inOem = oemId == 0;
        for (JsonElement e : accounts) {
            JsonObject u = e.getAsJsonObject();
            int orgId = u.get("org_id").getAsInt();
            inOem |= orgId == oemId;
            JsonObject org = s.find("orgs", "myid", orgId);
            JsonObject matched = new JsonObject();
            matched.addProperty("myid", orgId);
            matched.add("name", org.get("name"));
            matched.add("oemName", org.get("oemName"));
            matchedOrgs.add(matched);
            if (user == null || orgId == wanted) {
                user = u;
            }
        }
        if (!inOem) {
            return StandInServer.code(ORG_MISMATCH);
        }
        JsonObject org = s.find("orgs", "myid", user.get("org_id").getAsInt());
        if (user.get("expireAt").getAsLong() < System.currentTimeMillis()) {
            JsonObject obj = new JsonObject();
            obj.add("service_phone", org.get("service_phone"));
            JsonObject reply = StandInServer.code(USER_EXPIRED);
            reply.add("obj", obj);
            return reply;
        }
        JsonObject obj = user.deepCopy();
        obj.remove("password");
        obj.add("id", user.get("myid"));
        obj.addProperty("access_token", s.openSession(user, r.str("version")));
        obj.add("matchedOrgs", matchedOrgs);
        JsonObject myOrg = new JsonObject();
        myOrg.add("service_phone", org.get("service_phone"));
        myOrg.add("shortName", org.get("shortName"));
        myOrg.add("formal_limitaccount", org.get("formal_limitaccount"));
        obj.add("myOrg", myOrg);
        JsonObject reply = StandInServer.ok(obj);
        reply.add("mytype", user.get("mytype"));
        return reply;
    }
}
