// Part of the stand-in backend server: the teacher's classes and students, the student's classes and joining one.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;

class ClassApi {

    private static final long DAY = 24L * 60 * 60 * 1000;
    private static final int EXPIRE_TIP_DAYS = 30;
    private static final int NO_SUCH_GROUP = 1001;
    private static final int NOT_YOURS = 1002;
    private static final int BAD_VALUE = 1003;
    private static final int NAME_IN_USE = 1004;
    private static final int NO_SUCH_CODE = 1005;
    private static final int CANNOT_JOIN = 1006;
    private static final int NOT_REMOVABLE = 1007;
    /** grouptype of a student who joined with the invite code; 0 are the org's own, 1 bought the class. */
    private static final int REMOVABLE = 2;
    /** What a reset password becomes: the org default "123456", as MD5 like every stored password. */
    private static final String DEFAULT_PASSWORD_MD5 = "e10adc3949ba59abbe56e057f20f883e";
    private static final Random RANDOM = new Random();

    ClassApi(final StandInServer s) throws java.io.IOException {
        s.seed("seed-classes.json");
        // the groups a teacher teaches or created, or a student belongs to
        s.on("yxt/servlet/group/getMyGroups", r -> {
            r.user();
            int myid = r.integer("myid");
            JsonObject user = s.user(myid);
            boolean student = user != null && user.get("mytype").getAsInt() == 1;
            JsonArray obj = new JsonArray();
            for (JsonElement e : s.table("groups")) {
                JsonObject g = e.getAsJsonObject();
                if (student ? isMember(g, myid) : isTeacherOf(g, myid)) {
                    obj.add(entity(s, g, student ? myid : 0));
                }
            }
            return StandInServer.ok(obj);
        });
        s.on("gt/servlet/group/groupInfo", r -> {
            JsonObject user = r.user();
            int myid = user.get("myid").getAsInt();
            JsonArray obj = new JsonArray();
            for (String id : r.str("ids").split(",")) {
                JsonObject g = s.find("groups", "id", id.trim());
                if (g != null) {
                    obj.add(entity(s, g, isMember(g, myid) ? myid : 0));
                }
            }
            return StandInServer.ok(obj);
        });
        s.on("yxt/servlet/group/getgroupstudent", r -> {
            int myid = r.myid();
            JsonObject g = group(s, r.integer("groupId"));
            JsonArray students = new JsonArray();
            for (JsonElement id : g.getAsJsonArray("students")) {
                students.add(student(s, g, s.user(id.getAsInt()), teacherOf(g, myid)));
            }
            JsonObject reply = StandInServer.code(0);
            reply.add("students", students);
            return reply;
        });
        s.on("yxt/servlet/group/getWillExpireNum", r -> {
            int myid = r.myid();
            long now = System.currentTimeMillis();
            int n = 0;
            for (JsonElement e : s.table("groups")) {
                JsonObject g = e.getAsJsonObject();
                long end = g.get("activeEndMs").getAsLong();
                if (isTeacherOf(g, myid) && end >= now && end - now <= EXPIRE_TIP_DAYS * DAY) {
                    n++;
                }
            }
            return StandInServer.ok(n);
        });
        s.on("yxt/servlet/user/nc/getTeacherInfo", r -> {
            JsonArray obj = new JsonArray();
            for (String id : r.str("userId").replaceAll("[\\[\\]\\s]", "").split(",")) {
                JsonObject u = id.isEmpty() ? null : s.user(Integer.parseInt(id));
                if (u != null) {
                    JsonObject t = new JsonObject();
                    t.add("id", u.get("myid"));
                    t.add("loginName", u.get("loginName"));
                    t.add("name", u.get("name"));
                    t.add("avatarUrl", u.get("avatarUrl"));
                    obj.add(t);
                }
            }
            return StandInServer.ok(obj);
        });
        s.on("yxt/servlet/group/creategroup", r -> {
            JsonObject user = r.user();
            int myid = user.get("myid").getAsInt();
            String name = r.str("groupName");
            if (r.integer("isCheckRepeat") == 1 && nameInUse(s, myid, 0, name)) {
                return StandInServer.code(NAME_IN_USE);
            }
            long begin = day(r.str("activeBegin"));
            long end = day(r.str("activeEnd")) + DAY - 1;
            if (end < begin || r.integer("questionPerDay") > r.integer("questionTotal")) {
                return StandInServer.code(BAD_VALUE);
            }
            JsonObject g = new JsonObject();
            g.addProperty("id", nextGroupId(s));
            g.add("orgId", user.get("org_id"));
            g.addProperty("createrId", myid);
            g.addProperty("teacherId", myid);
            g.add("teacherName", user.get("name"));
            g.addProperty("groupName", name);
            g.addProperty("groupRemarks", r.str("groupRemarks"));
            g.addProperty("groupCode", newCode(s));
            g.addProperty("questionPerDay", r.integer("questionPerDay"));
            g.addProperty("questionTotal", r.integer("questionTotal"));
            g.addProperty("activeStartMs", begin);
            g.addProperty("activeEndMs", end);
            g.addProperty("enableJoinNew", 1);
            g.addProperty("createAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            g.add("students", new JsonArray());
            s.table("groups").add(g);
            return StandInServer.code(0);
        });
        s.on("yxt/servlet/group/updategroup", r -> {
            JsonObject g = ownGroup(s, r);
            if (r.str("groupName") != null) {
                if (r.integer("isCheckRepeat") == 1 && nameInUse(s, r.myid(), g.get("id").getAsInt(), r.str("groupName"))) {
                    return StandInServer.code(NAME_IN_USE);
                }
                g.addProperty("groupName", r.str("groupName"));
                g.addProperty("groupRemarks", r.str("groupRemarks"));
            }
            if (r.str("activeEnd") != null) {
                long end = day(r.str("activeEnd")) + DAY - 1;
                if (end < g.get("activeStartMs").getAsLong()) {
                    return StandInServer.code(BAD_VALUE);
                }
                g.addProperty("activeEndMs", end);
            }
            if (r.str("questionPerDay") != null) {
                if (r.integer("questionPerDay") > r.integer("questionTotal")) {
                    return StandInServer.code(BAD_VALUE);
                }
                g.addProperty("questionPerDay", r.integer("questionPerDay"));
                g.addProperty("questionTotal", r.integer("questionTotal"));
            }
            g.addProperty("updateAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            return StandInServer.code(0);
        });
        s.on("yxt/servlet/group/delgroup", r -> {
            s.table("groups").remove(ownGroup(s, r));
            return StandInServer.code(0);
        });
        s.on("yxt/servlet/group/getgroupcode", r -> {
            JsonObject g = group(s, r.integer("groupId"));
            if (!isTeacherOf(g, r.myid())) {
                return StandInServer.code(NOT_YOURS);
            }
            if (!g.has("groupCode")) {
                g.addProperty("groupCode", newCode(s));
            }
            JsonObject reply = StandInServer.code(0);
            reply.add("groupCode", g.get("groupCode"));
            return reply;
        });
        s.on("yxt/servlet/group/removestudent", r -> {
            JsonObject g = ownGroup(s, r);
            int studentId = r.integer("studentId");
            if (!isMember(g, studentId) || member(s, g, studentId).get("grouptype").getAsInt() != REMOVABLE) {
                return StandInServer.code(NOT_REMOVABLE);
            }
            JsonArray students = g.getAsJsonArray("students");
            for (int i = 0; i < students.size(); i++) {
                if (students.get(i).getAsInt() == studentId) {
                    students.remove(i);
                }
            }
            s.table("groupMembers").remove(member(s, g, studentId));
            return StandInServer.code(0);
        });
        s.on("yxt/servlet/group/resetstudentpwd", r -> {
            JsonObject student = taughtStudent(s, r);
            student.addProperty("password", DEFAULT_PASSWORD_MD5);
            return StandInServer.code(0);
        });
        s.on("yxt/servlet/group/updatestudentbz", r -> {
            int teacherId = r.myid();
            int studentId = taughtStudent(s, r).get("myid").getAsInt();
            JsonObject remark = remark(s, teacherId, studentId);
            if (remark == null) {
                remark = new JsonObject();
                remark.addProperty("teacherId", teacherId);
                remark.addProperty("studentId", studentId);
                s.table("studentRemarks").add(remark);
            }
            remark.addProperty("bz", r.str("bz"));
            return StandInServer.code(0);
        });
        // a taught student's week from weekTime: lessons watched, questions asked, live classes, homework
        s.on("yxt/servlet/user/getStudentWeekReport", r -> {
            int id = taughtStudent(s, r).get("myid").getAsInt();
            long from = r.number("weekTime");
            long to = from + 7 * DAY;
            int watched = 0;
            int watchSeconds = 0;
            for (JsonElement e : s.table("watches")) {
                JsonObject w = e.getAsJsonObject();
                if (w.get("userId").getAsInt() == id && within(w, "createTime", from, to)) {
                    watched++;
                    JsonObject file = s.find("files", "_id", w.get("fileId").getAsString());
                    watchSeconds += file == null ? 0 : file.get("duration").getAsInt();
                }
            }
            int questions = 0;
            for (JsonElement e : s.table("qaThreads")) {
                JsonObject t = e.getAsJsonObject();
                if (t.get("studentId").getAsInt() == id && within(t, "createTime", from, to)) {
                    questions++;
                }
            }
            int lives = 0;
            long liveSeconds = 0;
            for (JsonElement e : s.table("liveClasses")) {
                JsonObject live = e.getAsJsonObject();
                JsonObject g = s.find("groups", "id", live.get("groupId").getAsInt());
                if (g != null && isMember(g, id) && within(live, "startMs", from, to)) {
                    lives++;
                    liveSeconds += (live.get("endMs").getAsLong() - live.get("startMs").getAsLong()) / 1000;
                }
            }
            int homework = 0;
            int submitted = 0;
            int answersSeen = 0;
            for (JsonElement e : s.table("homework")) {
                JsonObject h = e.getAsJsonObject();
                if (h.get("studentId").getAsInt() == id && within(h, "createTime", from, to)) {
                    homework++;
                    submitted += h.get("status").getAsInt() == HomeworkApi.ASSIGNED ? 0 : 1;
                    // the answer counts as seen once the student has a watch record of it
                    JsonObject z = s.find("zuoye", "id", h.get("zuoyeId").getAsInt());
                    String answer = z != null && z.has("answer") ? z.getAsJsonObject("answer").get("_id").getAsString() : null;
                    if (answer != null && StudyApi.mine(s, "watches", String.valueOf(id), answer) != null) {
                        answersSeen++;
                    }
                }
            }
            JsonObject obj = new JsonObject();
            obj.addProperty("watchWk", watchSeconds);
            obj.addProperty("watchWkCount", watched);
            obj.addProperty("qaCount", questions);
            obj.addProperty("lcSum", liveSeconds);
            obj.addProperty("lcCountCy", lives);
            obj.addProperty("zyTjCount", submitted);
            obj.addProperty("zyWtjCount", homework - submitted);
            obj.addProperty("zyTjjsl", homework == 0 ? 0 : (double) submitted / homework);
            obj.addProperty("zyTjycl", homework == 0 ? 0 : (double) (homework - submitted) / homework);
            obj.addProperty("zyDaydl", homework == 0 ? 0 : (double) answersSeen / homework);
            return StandInServer.ok(obj);
        });
        s.on("yxt/servlet/group/getgroupbycode", r -> {
            r.user();
            JsonObject g = joinable(s, r.str("groupCode"));
            JsonObject reply = StandInServer.code(0);
            reply.add("teacherName", g.get("teacherName"));
            reply.add("groupName", g.get("groupName"));
            return reply;
        });
        s.on("yxt/servlet/group/joingroup", r -> {
            JsonObject user = r.user();
            int myid = user.get("myid").getAsInt();
            JsonObject g = joinable(s, r.str("groupCode"));
            if (user.get("mytype").getAsInt() != 1 || isMember(g, myid)) {
                return StandInServer.code(CANNOT_JOIN);
            }
            g.getAsJsonArray("students").add(myid);
            JsonObject m = new JsonObject();
            m.add("groupId", g.get("id"));
            m.addProperty("studentId", myid);
            m.addProperty("grouptype", REMOVABLE);
            m.addProperty("joinTime", System.currentTimeMillis());
            s.table("groupMembers").add(m);
            return StandInServer.code(0);
        });
    }

    /** A group the caller created, which only they may change. */
    private static JsonObject ownGroup(StandInServer s, StandInServer.Request r) {
        JsonObject g = group(s, r.integer("groupId"));
        if (g.get("createrId").getAsInt() != r.myid()) {
            throw new StandInServer.Fail(NOT_YOURS);
        }
        return g;
    }

    /** A student in one of the caller's classes. */
    private static JsonObject taughtStudent(StandInServer s, StandInServer.Request r) {
        int myid = r.myid();
        int studentId = r.integer("studentId");
        for (JsonElement e : s.table("groups")) {
            JsonObject g = e.getAsJsonObject();
            if (isTeacherOf(g, myid) && isMember(g, studentId)) {
                return s.user(studentId);
            }
        }
        throw new StandInServer.Fail(NOT_YOURS);
    }

    /** The group with this invite code (in any case) that takes new students now. */
    private static JsonObject joinable(StandInServer s, String code) {
        for (JsonElement e : s.table("groups")) {
            JsonObject g = e.getAsJsonObject();
            if (g.has("groupCode") && g.get("groupCode").getAsString().equalsIgnoreCase(code)) {
                if (g.get("enableJoinNew").getAsInt() != 1 || g.get("activeEndMs").getAsLong() < System.currentTimeMillis()) {
                    throw new StandInServer.Fail(CANNOT_JOIN);
                }
                return g;
            }
        }
        throw new StandInServer.Fail(NO_SUCH_CODE);
    }

    private static boolean nameInUse(StandInServer s, int teacherId, int groupId, String name) {
        for (JsonElement e : s.table("groups")) {
            JsonObject g = e.getAsJsonObject();
            if (isTeacherOf(g, teacherId) && g.get("id").getAsInt() != groupId && g.get("groupName").getAsString().equals(name)) {
                return true;
            }
        }
        return false;
    }

    private static int nextGroupId(StandInServer s) {
        int id = 7000;
        for (JsonElement e : s.table("groups")) {
            int g = e.getAsJsonObject().get("id").getAsInt();
            if (g >= id && g < 8000) {
                id = g + 1;
            }
        }
        return id;
    }

    /** A new invite code: eight capital letters, as the app keeps only those when joining. */
    private static String newCode(StandInServer s) {
        String code;
        do {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 8; i++) {
                b.append((char) ('A' + RANDOM.nextInt(26)));
            }
            code = b.toString();
        } while (s.find("groups", "groupCode", code) != null);
        return code;
    }

    private static boolean within(JsonObject row, String field, long from, long to) {
        return row.has(field) && row.get(field).getAsLong() >= from && row.get(field).getAsLong() < to;
    }

    /** Midnight of a "yyyy-MM-dd" day. */
    private static long day(String date) throws java.text.ParseException {
        return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
    }

    private static JsonObject group(StandInServer s, int id) {
        JsonObject g = s.find("groups", "id", id);
        if (g == null) {
            throw new StandInServer.Fail(NO_SUCH_GROUP);
        }
        return g;
    }

    private static boolean isMember(JsonObject g, int studentId) {
        for (JsonElement id : g.getAsJsonArray("students")) {
            if (id.getAsInt() == studentId) {
                return true;
            }
        }
        return false;
    }

    private static boolean isTeacherOf(JsonObject g, int myid) {
        return g.get("teacherId").getAsInt() == myid || g.get("createrId").getAsInt() == myid
                || (g.has("assistantId") && g.get("assistantId").getAsInt() == myid);
    }

    /** The teacher whose remarks are shown: the caller when they teach the class, else the class's teacher. */
    private static int teacherOf(JsonObject g, int myid) {
        return isTeacherOf(g, myid) ? myid : g.get("teacherId").getAsInt();
    }

    /** A group as the app reads it (TeacherGroupEntity); for a student, with the questions they asked in it. */
    private static JsonObject entity(StandInServer s, JsonObject g, int studentId) {
        JsonObject e = g.deepCopy();
        e.remove("students");
        e.remove("groupCode");
        e.addProperty("sCount", g.getAsJsonArray("students").size());
        int today = 0;
        int total = 0;
        long midnight = midnight();
        for (JsonElement q : s.table("qaThreads")) {
            JsonObject t = q.getAsJsonObject();
            if (studentId != 0 && t.has("groupId") && t.get("groupId").getAsInt() == g.get("id").getAsInt()
                    && t.has("studentId") && t.get("studentId").getAsInt() == studentId) {
                total++;
                if (t.has("createTime") && t.get("createTime").getAsLong() >= midnight) {
                    today++;
                }
            }
        }
        e.addProperty("questionAskedToday", today);
        e.addProperty("questionAskedTotal", total);
        return e;
    }

    /** A group's student as the app reads it (Student), with how they joined and the teacher's remark. */
    private static JsonObject student(StandInServer s, JsonObject g, JsonObject u, int teacherId) {
        JsonObject st = new JsonObject();
        int id = u.get("myid").getAsInt();
        st.addProperty("id", id);
        st.add("name", u.get("name"));
        st.add("loginname", u.get("loginName"));
        st.add("avatarUrl", u.get("avatarUrl"));
        st.add("profile", u.get("profile"));
        st.add("school", u.get("school"));
        JsonObject m = member(s, g, id);
        st.add("grouptype", m.get("grouptype"));
        st.add("joinTime", m.get("joinTime"));
        st.addProperty("createAt", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(m.get("joinTime").getAsLong())));
        JsonObject remark = remark(s, teacherId, id);
        st.addProperty("bz", remark == null ? "" : remark.get("bz").getAsString());
        return st;
    }

    /** How a student is in a group (groupMembers row); seeded members without a row count as the org's own. */
    private static JsonObject member(StandInServer s, JsonObject g, int studentId) {
        for (JsonElement e : s.table("groupMembers")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("groupId").getAsInt() == g.get("id").getAsInt() && m.get("studentId").getAsInt() == studentId) {
                return m;
            }
        }
        JsonObject m = new JsonObject();
        m.add("groupId", g.get("id"));
        m.addProperty("studentId", studentId);
        m.addProperty("grouptype", 0);
        m.add("joinTime", g.get("activeStartMs"));
        s.table("groupMembers").add(m);
        return m;
    }

    private static JsonObject remark(StandInServer s, int teacherId, int studentId) {
        for (JsonElement e : s.table("studentRemarks")) {
            JsonObject m = e.getAsJsonObject();
            if (m.get("teacherId").getAsInt() == teacherId && m.get("studentId").getAsInt() == studentId) {
                return m;
            }
        }
        return null;
    }

    private static long midnight() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }
}
