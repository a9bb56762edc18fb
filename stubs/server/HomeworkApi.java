// Part of the stand-in backend server: homework, submitting and grading; questions and answers.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

class HomeworkApi {

    private static final int NO_SUCH_HOMEWORK = 2201;
    private static final int NOT_SUBMITTED = 2202;
    private static final int NO_SUCH_FILE = 2203;
    // the app shows "already graded" for this code
    private static final int ALREADY_GRADED = 2207;
    private static final int NO_SUCH_THREAD = 2301;
    private static final int NO_TEST = 2401;

    // homework row status
    static final int ASSIGNED = 0;
    private static final int SUBMITTED = 1;
    private static final int GRADED = 2;

    // question thread status bits, as the app reads them
    private static final int TEACHER_REPLIED = 1;
    static final int TEACHER_NOT_REPLIED = 2;
    private static final int STUDENT_READ = 4;
    static final int STUDENT_NOT_READ = 8;
    private static final int TEACHER_REPLY = 108;
    // file type of an interactive video
    private static final int UPIME = 3;

    HomeworkApi(final StandInServer s) throws IOException {
        s.seed("seed-homework.json");

        // the homework page's list: a teacher's assignments with each student's work, or a student's homework
        s.on("yxt/servlet/zuoye/list", r -> {
            JsonObject user = r.user();
            int myid = user.get("myid").getAsInt();
            JsonArray obj = new JsonArray();
            if (isTeacher(user)) {
                for (JsonElement e : s.table("zuoye")) {
                    JsonObject z = e.getAsJsonObject();
                    if (z.get("teacherId").getAsInt() == myid) {
                        JsonObject item = z.deepCopy();
                        item.remove("zip");
                        JsonArray works = new JsonArray();
                        for (JsonElement h : s.table("homework")) {
                            if (h.getAsJsonObject().get("zuoyeId").getAsInt() == z.get("id").getAsInt()) {
                                works.add(work(s, h.getAsJsonObject(), r.token()));
                            }
                        }
                        item.add("homework", works);
                        obj.add(item);
                    }
                }
            } else {
                for (JsonElement h : s.table("homework")) {
                    if (h.getAsJsonObject().get("studentId").getAsInt() == myid) {
                        JsonObject item = work(s, h.getAsJsonObject(), r.token());
                        JsonObject z = s.find("zuoye", "id", h.getAsJsonObject().get("zuoyeId").getAsInt());
                        item.add("answer", z.get("answer"));
                        item.add("refFiles", z.get("refFiles"));
                        obj.add(item);
                    }
                }
            }
            return StandInServer.ok(obj);
        });
        // one file of the work handed in (or graded), as the page's download list names it
        s.on("yxt/servlet/zuoye/file", r -> {
            JsonObject h = homework(s, r.integer("zuoyesId"));
            JsonObject user = r.user();
            int myid = user.get("myid").getAsInt();
            if (!h.has("zip") || (h.get("teacherId").getAsInt() != myid && h.get("studentId").getAsInt() != myid)) {
                throw new StandInServer.Fail(NO_SUCH_FILE);
            }
            byte[] data = entry(h, r.str("name"));
            if (data == null) {
                throw new StandInServer.Fail(NO_SUCH_FILE);
            }
            return data;
        });
        // the teacher assigns homework to a class, or to some of its students (the page's requireUrl)
        s.on("yxt/servlet/zuoye/assign", r -> {
            JsonObject user = r.user();
            JsonObject group = s.find("groups", "id", r.integer("groupId"));
            if (group == null || !isTeacher(user)) {
                throw new StandInServer.Fail(NO_SUCH_HOMEWORK);
            }
            JsonObject z = new JsonObject();
            z.addProperty("id", s.newId());
            z.addProperty("title", r.str("title"));
            z.add("groupId", group.get("id"));
            z.add("teacherId", user.get("myid"));
            z.addProperty("createTime", System.currentTimeMillis());
            z.addProperty("endTime", r.number("endTime"));
            z.add("refFiles", array(r.str("refFiles")));
            z.addProperty("zip", Base64.getEncoder().encodeToString(r.files.get("zip")));
            JsonArray students = r.str("studentIds") == null ? group.getAsJsonArray("students")
                    : array(r.str("studentIds"));
            for (JsonElement id : students) {
                JsonObject h = new JsonObject();
                h.addProperty("id", s.newId());
                h.add("zuoyeId", z.get("id"));
                h.add("studentId", id);
                h.add("teacherId", z.get("teacherId"));
                h.add("groupId", z.get("groupId"));
                h.add("title", z.get("title"));
                h.add("createTime", z.get("createTime"));
                h.add("endTime", z.get("endTime"));
                h.addProperty("status", ASSIGNED);
                s.table("homework").add(h);
            }
            s.table("zuoye").add(z);
            JsonObject obj = new JsonObject();
            obj.add("zuoyeId", z.get("id"));
            obj.addProperty("students", students.size());
            return StandInServer.ok(obj);
        });
        // a student hands in their homework (the page's requireUrl): the zip replaces any earlier one
        s.on("yxt/servlet/zuoye/submit", r -> {
            int myid = r.myid();
            JsonObject h = homework(s, r.integer("zuoyesId"));
            if (h.get("studentId").getAsInt() != myid || !r.files.containsKey("zip")) {
                throw new StandInServer.Fail(NO_SUCH_HOMEWORK);
            }
            store(s, h, r.files.get("zip"));
            h.addProperty("status", SUBMITTED);
            h.addProperty("submitTime", System.currentTimeMillis());
            h.addProperty("duration", r.integer("duration"));
            return StandInServer.ok(work(s, h, r.token()));
        });
        // the teacher's graded pages; grading a version that is no longer the current one is refused
        StandInServer.Handler grade = r -> {
            int myid = r.myid();
            JsonObject h = homework(s, r.integer("zuoyesId"));
            if (h.get("teacherId").getAsInt() != myid) {
                throw new StandInServer.Fail(NO_SUCH_HOMEWORK);
            }
            if (h.get("status").getAsInt() == ASSIGNED) {
                throw new StandInServer.Fail(NOT_SUBMITTED);
            }
            if (!h.get("fileId").getAsString().equals(r.str("fileId"))) {
                throw new StandInServer.Fail(ALREADY_GRADED);
            }
            store(s, h, r.files.get("zip"));
            h.addProperty("status", GRADED);
            h.addProperty("gradeTime", System.currentTimeMillis());
            h.addProperty("grade", r.integer("grade"));
            h.addProperty("errNum", r.integer("errNum"));
            h.addProperty("correctNum", r.integer("correctNum"));
            h.addProperty("bitStatus", r.integer("bitStatus"));
            h.add("refFiles", array(r.str("refFiles")));
            h.addProperty("cover", r.str("cover"));
            h.addProperty("pgDuration", r.number("pgDuration"));
            h.addProperty("voiceDuration", r.integer("voiceDuration"));
            return StandInServer.ok(work(s, h, r.token()));
        };
        s.on("yxt/servlet/zuoye/pizhu", grade);
        s.on("zyj/zy/pigai", grade);
        // the teacher's recorded answer to an assignment
        s.on("yxt/servlet/zuoye/luzhianswer", r -> {
            int myid = r.myid();
            JsonObject z = s.find("zuoye", "id", r.integer("zuoyeId"));
            if (z == null || z.get("teacherId").getAsInt() != myid || !r.files.containsKey("zip")) {
                throw new StandInServer.Fail(NO_SUCH_HOMEWORK);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("_id", "ans" + s.newId());
            answer.add("zuoyeId", z.get("id"));
            answer.addProperty("duration", r.integer("duration"));
            answer.addProperty("size", r.files.get("zip").length);
            answer.addProperty("createTime", System.currentTimeMillis());
            z.add("answer", answer);
            return StandInServer.ok(answer);
        });
        // an interactive video recorded for homework (to assign with it, or to put on a graded page)
        s.on("yxt/servlet/bigDir/uploadZuoyeUpime", r -> {
            JsonObject user = r.user();
            if (!r.files.containsKey("zip")) {
                throw new StandInServer.Fail(NO_SUCH_FILE);
            }
            String id = "upime" + s.newId();
            JsonObject upime = new JsonObject();
            upime.addProperty("_id", id);
            upime.addProperty("name", r.str("fileName"));
            upime.addProperty("type", UPIME);
            upime.add("userId", user.get("myid"));
            upime.add("createdBy", user.get("name"));
            upime.addProperty("duration", r.integer("duration"));
            upime.addProperty("size", r.files.get("zip").length);
            upime.addProperty("createTime", r.number("createAt"));
            upime.addProperty("cover", "");
            upime.addProperty("location", id + ".zip");
            upime.addProperty("locationPath", "nmini");
            s.table("upimes").add(upime);
            return StandInServer.ok(upime);
        });
        s.on("yxt/servlet/external/g10/testAddr", r -> {
            JsonObject user = r.user();
            int eid = r.integer("externalUserId");
            JsonObject test = s.find("g10Tests", "externalUserId", eid);
            if (test == null || user.get("externalUserId").getAsInt() != eid) {
                throw new StandInServer.Fail(NO_TEST);
            }
            JsonObject reply = StandInServer.code(0);
            reply.add("obj", test.get("url"));
            return reply;
        });

        // questions: a student's own (not hidden), or those asked of a teacher; by status bits or a search key
        s.on("yxt/servlet/qa/getQAthreadForM", r -> {
            JsonObject user = r.user();
            int myid = user.get("myid").getAsInt();
            boolean teacher = isTeacher(user);
            int status = r.str("status") == null ? -1 : r.integer("status");
            String key = r.str("name") == null ? null : r.str("name").toLowerCase();
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.table("qaThreads")) {
                JsonObject t = e.getAsJsonObject();
                boolean mine = teacher ? num(t, "teacherId") == myid
                        : num(t, "studentId") == myid && !(t.has("hidden") && t.get("hidden").getAsBoolean());
                if (mine && (status == -1 || (num(t, "status") & status) != 0)
                        && (key == null || text(t, "topic").contains(key) || text(t, "tname").contains(key)
                        || text(t, "sname").contains(key))) {
                    found.add(t);
                }
            }
            found.sort((a, b) -> Long.compare(num(b, "createTime"), num(a, "createTime")));
            JsonArray obj = new JsonArray();
            int start = r.integer("start");
            for (int i = start; i < found.size() && i < start + r.integer("len"); i++) {
                JsonObject item = new JsonObject();
                JsonObject thread = found.get(i).deepCopy();
                thread.remove("files");
                thread.remove("hidden");
                item.add("thread", thread);
                item.add("detail", newestFirst(found.get(i)));
                obj.add(item);
            }
            return StandInServer.ok(obj);
        });
        // the files of a question thread: the question, the replies and follow-ups, newest first
        s.on("yxt/servlet/qa/getFileCommonByQA", r -> {
            int myid = r.myid();
            JsonObject t = s.find("qaThreads", "dirid", r.str("dirid"));
            if (t == null || (num(t, "studentId") != myid && num(t, "teacherId") != myid)) {
                throw new StandInServer.Fail(NO_SUCH_THREAD);
            }
            if (num(t, "studentId") == myid) {
                t.addProperty("status", (num(t, "status") & ~STUDENT_NOT_READ) | STUDENT_READ);
            }
            return StandInServer.ok(newestFirst(t));
        });
        // a student takes a question off their list
        s.on("yxt/servlet/qa/HideQAThread", r -> {
            int myid = r.myid();
            JsonObject t = s.find("qaThreads", "id", r.integer("qaId"));
            if (t == null || num(t, "studentId") != myid) {
                throw new StandInServer.Fail(NO_SUCH_THREAD);
            }
            t.addProperty("hidden", true);
            return StandInServer.ok(null);
        });
        // the teacher answers a question with a file from their collection
        StandInServer.Handler quote = r -> {
            int myid = r.myid();
            JsonObject t = s.find("qaThreads", "id", r.integer("threadId"));
            if (t == null || num(t, "teacherId") != myid) {
                throw new StandInServer.Fail(NO_SUCH_THREAD);
            }
            long now = System.currentTimeMillis();
            JsonObject file = new JsonObject();
            file.addProperty("_id", r.str("fileId"));
            file.addProperty("genFrom", TEACHER_REPLY);
            file.addProperty("createTime", now);
            file.addProperty("updateTime", now);
            JsonObject collected = s.find("files", "_id", r.str("fileId"));
            if (collected != null) {
                file.add("cover", collected.get("cover"));
                file.add("locationPath", collected.get("locationPath"));
            }
            if (!t.has("files")) {
                t.add("files", new JsonArray());
            }
            t.getAsJsonArray("files").add(file);
            replied(t, now);
            return StandInServer.ok(null);
        };
        s.on("yxt/servlet/refQaf", quote);
        s.on("yxt/servlet/bigDir/refQaF", quote);
    }

    private static boolean isTeacher(JsonObject user) {
        return user.get("mytype").getAsInt() == 0;
    }

    private static JsonObject homework(StandInServer s, int id) {
        JsonObject h = s.find("homework", "id", id);
        if (h == null) {
            throw new StandInServer.Fail(NO_SUCH_HOMEWORK);
        }
        return h;
    }

    /** A student's homework as the page lists it, with the files of the current version to download. */
    private static JsonObject work(StandInServer s, JsonObject h, String token) throws IOException {
        JsonObject w = h.deepCopy();
        w.remove("zip");
        w.remove("id");
        w.add("zuoyesId", h.get("id"));
        JsonObject student = s.user(h.get("studentId").getAsInt());
        w.add("sname", student == null ? null : student.get("name"));
        JsonArray files = new JsonArray();
        if (h.has("zip")) {
            for (String name : entries(h)) {
                JsonObject f = new JsonObject();
                f.addProperty("name", "/" + name);
                f.addProperty("url", s.url() + "yxt/servlet/zuoye/file?zuoyesId=" + h.get("id").getAsInt() + "&name="
                        + URLEncoder.encode(name, "UTF-8") + "&token=" + token);
                files.add(f);
            }
        }
        w.add("files", files);
        return w;
    }

    /** Keeps an uploaded zip as the homework's current version. */
    private static void store(StandInServer s, JsonObject h, byte[] zip) throws IOException {
        if (zip == null || entries(zip).isEmpty()) {
            throw new StandInServer.Fail(NO_SUCH_FILE);
        }
        h.addProperty("zip", Base64.getEncoder().encodeToString(zip));
        h.addProperty("fileId", "zyf" + s.newId());
    }

    private static List<String> entries(JsonObject h) throws IOException {
        return entries(Base64.getDecoder().decode(h.get("zip").getAsString()));
    }

    private static List<String> entries(byte[] zip) throws IOException {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                if (!e.isDirectory()) {
                    names.add(e.getName());
                }
            }
        }
        return names;
    }

    private static byte[] entry(JsonObject h, String name) throws IOException {
        byte[] zip = Base64.getDecoder().decode(h.get("zip").getAsString());
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                if (e.getName().equals(name)) {
                    return StandInServer.readAll(in);
                }
            }
        }
        return null;
    }

    private static JsonArray newestFirst(JsonObject thread) {
        List<JsonElement> files = new ArrayList<>();
        if (thread.has("files")) {
            for (JsonElement f : thread.getAsJsonArray("files")) {
                files.add(f);
            }
        }
        Collections.reverse(files);
        JsonArray out = new JsonArray();
        for (JsonElement f : files) {
            out.add(f);
        }
        return out;
    }

    /** A JSON array sent as text; a bare id or a comma-separated list counts as an array of them. */
    private static JsonArray array(String text) {
        if (text == null || text.isEmpty()) {
            return new JsonArray();
        }
        if (text.trim().startsWith("[")) {
            return JsonParser.parseString(text).getAsJsonArray();
        }
        JsonArray a = new JsonArray();
        for (String part : text.split(",")) {
            a.add(part.trim());
        }
        return a;
    }

    /** The teacher has replied to the question: a reply the student has not opened yet. */
    static void replied(JsonObject thread, long now) {
        long status = num(thread, "status") & ~(TEACHER_NOT_REPLIED | STUDENT_READ);
        thread.addProperty("status", status | TEACHER_REPLIED | STUDENT_NOT_READ);
        thread.addProperty("replyTime", now);
    }

    /** A number of a question row; rows other parts of the state add may leave fields out. */
    static long num(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsLong() : 0;
    }

    private static String text(JsonObject row, String field) {
        return row.has(field) && !row.get(field).isJsonNull() ? row.get(field).getAsString().toLowerCase() : "";
    }
}
