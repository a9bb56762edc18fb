// Part of the stand-in backend server: study centre, courses, schedule, live classes and playback, the micro-lesson player and recorder.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;

class StudyApi {

    /** genFrom of a student's question and of a teacher's answer (p403recorder_n SQUESTION, TANSWER). */
    private static final int QUESTION = 107;
    private static final int ANSWER = 108;
    private static final int NO_ASSISTANT = -100;
    /** mediaType of a live class that does not say: a live video class (TLiveClassMediaType LIVE | VIDEO). */
    private static final int LIVE_VIDEO = 4 | 2;
    private static final int NO_SUCH_ITEM = 4001;
    private static final int NOT_YOURS = 4002;

    StudyApi(final StandInServer s) throws java.io.IOException {
        s.seed("seed-study.json");

        // recent browse and my collection: the user's rows, newest first, page by page
        s.on("yxt/servlet/watch/list", r -> page(s, r, "watches"));
        s.on("yxt/servlet/fav/list", r -> page(s, r, "favs"));
        s.on("yxt/servlet/watch/saveInfo", r -> StandInServer.ok(save(s, r, "watches")));
        s.on("yxt/servlet/fav/saveInfo", r -> StandInServer.ok(save(s, r, "favs")));
        s.on("yxt/servlet/fav/remove", r -> {
            JsonObject fav = s.find("favs", "_id", r.str("favId"));
            if (fav == null) {
                return StandInServer.code(NO_SUCH_ITEM);
            }
            if (!fav.get("userId").getAsString().equals(String.valueOf(r.myid()))) {
                return StandInServer.code(NOT_YOURS);
            }
            s.table("favs").remove(fav);
            return StandInServer.ok(null);
        });
        s.on("yxt/servlet/fav/filesFav", r -> {
            String me = String.valueOf(r.myid());
            JsonArray obj = new JsonArray();
            for (JsonElement id : r.body.getAsJsonArray("fileIds")) {
                JsonObject fav = mine(s, "favs", me, id.getAsString());
                if (fav != null) {
                    obj.add(fav);
                }
            }
            return StandInServer.ok(obj);
        });
        // name, author and length of each file asked for, in the order asked
        s.on("yxt/servlet/bigDir/getContentInfo", r -> {
            r.user();
            JsonArray obj = new JsonArray();
            for (JsonElement id : r.body.getAsJsonArray("ids")) {
                JsonObject file = s.find("files", "_id", id.getAsString());
                if (file != null) {
                    obj.add(file);
                }
            }
            return StandInServer.ok(obj);
        });

        // live classes of the user's classes that have not ended by the given time
        s.on("gt/servlet/timeTable/getTimeTable", r -> {
            int myid = r.myid();
            long from = r.number("startTime");
            JsonArray list = new JsonArray();
            for (JsonObject live : liveClasses(s, myid)) {
                if (live.get("endMs").getAsLong() >= from) {
                    JsonObject task = new JsonObject();
                    task.add("taskId", live.get("id"));
                    task.addProperty("taskGen", live.has("taskGen") ? live.get("taskGen").getAsInt() : 1);
                    task.add("beginTime", live.get("startMs"));
                    task.add("endTime", live.get("endMs"));
                    list.add(task);
                }
            }
            JsonObject obj = new JsonObject();
            obj.add("list", list);
            return StandInServer.ok(obj);
        });
        s.on("gt/servlet/liveClass/liveInfo", r -> {
            r.user();
            List<String> ids = new ArrayList<>();
            for (JsonElement id : r.body.getAsJsonArray("ids")) {
                ids.add(id.getAsString());
            }
            JsonArray obj = new JsonArray();
            for (JsonElement e : s.table("liveClasses")) {
                JsonObject live = e.getAsJsonObject();
                if (ids.contains(live.get("id").getAsString())) {
                    obj.add(liveInfo(live));
                }
            }
            return StandInServer.ok(obj);
        });
        // the user's lessons that start within the given time, by start time
        s.on("yxt/servlet/user/timeTable", r -> {
            int myid = r.myid();
            long from = r.number("startTime");
            long to = r.number("endTime");
            List<JsonObject> lessons = new ArrayList<>();
            for (JsonObject live : liveClasses(s, myid)) {
                long start = live.get("startMs").getAsLong();
                if (start >= from && start <= to) {
                    lessons.add(live);
                }
            }
            lessons.sort(Comparator.comparingLong(l -> l.get("startMs").getAsLong()));
            JsonArray obj = new JsonArray();
            for (JsonObject live : lessons) {
                JsonObject lesson = new JsonObject();
                lesson.add("meetingId", live.get("id"));
                lesson.add("topic", live.get("title"));
                lesson.add("startTime", live.get("startMs"));
                lesson.add("endTime", live.get("endMs"));
                obj.add(lesson);
            }
            return StandInServer.ok(obj);
        });
        // playback: the recorded lessons of the user's classes, newest first, page by page
        s.on("yxt/servlet/record/getRecord", r -> {
            int myid = r.myid();
            String me = String.valueOf(myid);
            long from = r.number("dateFrom");
            long to = r.number("dateTo");
            List<JsonObject> records = new ArrayList<>();
            for (JsonElement e : s.table("records")) {
                JsonObject rec = e.getAsJsonObject();
                long at = rec.get("createTime").getAsLong();
                if (inClass(s.find("groups", "id", rec.get("groupId").getAsInt()), myid) && at >= from && at <= to) {
                    records.add(rec);
                }
            }
            records.sort(Comparator.comparingLong((JsonObject rec) -> rec.get("createTime").getAsLong()).reversed());
            JsonArray rs = new JsonArray();
            for (JsonObject rec : pageOf(records, r)) {
                JsonObject file = s.find("files", "_id", rec.get("fileId").getAsString());
                JsonObject row = new JsonObject();
                row.add("teacherName", s.user(rec.get("teacherId").getAsInt()).get("name"));
                row.add("shortDesc", file.get("name"));
                row.add("duration", file.get("duration"));
                row.add("createTime", rec.get("createTime"));
                row.add("existClassExam", rec.get("existClassExam"));
                row.add("meetingId", rec.get("meetingId"));
                row.addProperty("collection", mine(s, "favs", me, file.get("_id").getAsString()) != null);
                row.add("fileCommon", file);
                rs.add(row);
            }
            JsonObject reply = StandInServer.code(0);
            reply.add("rs", rs);
            return reply;
        });

        // a micro-lesson recorded for a question: a new question, the teacher's reply, or a follow-up question
        s.on("yxt/servlet/uploadqa", r -> {
            JsonObject user = r.user();
            boolean teacher = user.get("mytype").getAsInt() == 0;
            long now = System.currentTimeMillis();
            JsonObject thread;
            if (r.str("qaId") == null) {
                JsonObject teacherRow = s.user(r.integer("teacherId"));
                thread = new JsonObject();
                thread.addProperty("id", s.newId());
                thread.addProperty("dirid", "qa" + thread.get("id").getAsInt());
                thread.addProperty("status", HomeworkApi.TEACHER_NOT_REPLIED);
                thread.addProperty("groupId", r.integer("groupId"));
                thread.addProperty("studentId", r.integer("studentId"));
                thread.addProperty("teacherId", r.integer("teacherId"));
                thread.addProperty("topic", r.str("topic"));
                thread.addProperty("tlname", r.str("teacherName"));
                thread.add("tname", teacherRow.get("name"));
                thread.add("tav", teacherRow.get("avatarUrl"));
                thread.add("slname", user.get("loginName"));
                thread.add("sname", user.get("name"));
                thread.add("sav", user.get("avatarUrl"));
                thread.addProperty("createTime", now);
                thread.add("files", new JsonArray());
                s.table("qaThreads").add(thread);
            } else {
                thread = s.find("qaThreads", "id", r.integer("qaId"));
                if (thread == null) {
                    return StandInServer.code(NO_SUCH_ITEM);
                }
                if (user.get("myid").getAsInt() != thread.get(teacher ? "teacherId" : "studentId").getAsInt()) {
                    return StandInServer.code(NOT_YOURS);
                }
                if (teacher) {
                    HomeworkApi.replied(thread, now);
                } else {
                    thread.addProperty("status", HomeworkApi.TEACHER_NOT_REPLIED);
                }
            }
            JsonObject file = store(s, r, user, "qa", teacher ? ANSWER : QUESTION, thread.get("topic").getAsString());
            JsonObject entry = new JsonObject();
            entry.add("_id", file.get("_id"));
            entry.add("genFrom", file.get("genFrom"));
            entry.addProperty("createTime", now);
            entry.addProperty("updateTime", now);
            entry.add("cover", file.get("cover"));
            entry.add("locationPath", file.get("locationPath"));
            thread.getAsJsonArray("files").add(entry);
            return StandInServer.ok(thread);
        });
        // a micro-lesson recorded for a punch-in, then the punch-in itself (the page's requireUrl)
        s.on("yxt/servlet/daka/upime", r -> {
            JsonObject user = r.user();
            return StandInServer.ok(store(s, r, user, "daka", r.integer("type"), ""));
        });
        s.on("yxt/servlet/daka/submit", r -> {
            JsonObject user = r.user();
            JsonObject punch = new JsonObject();
            punch.addProperty("id", s.newId());
            punch.add("userId", user.get("myid"));
            punch.addProperty("productId", r.integer("productId"));
            punch.addProperty("xfgId", r.str("xfgId"));
            punch.addProperty("taskId", r.str("taskId"));
            punch.addProperty("isPublic", r.integer("isPublic"));
            punch.addProperty("upimeId", r.str("upimeId"));
            punch.addProperty("info", r.files.containsKey("file") ? new String(r.files.get("file"), "UTF-8") : "");
            punch.addProperty("audio", r.str("audio.filename"));
            punch.addProperty("image", r.str("image.filename"));
            punch.addProperty("createTime", System.currentTimeMillis());
            s.table("punchIns").add(punch);
            return StandInServer.ok(punch);
        });
    }

    /** One page of the user's recent-browse or collection rows, newest first, each saying whether its file is still there. */
    private static JsonObject page(StandInServer s, StandInServer.Request r, String table) {
        String me = String.valueOf(r.myid());
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table(table)) {
            if (e.getAsJsonObject().get("userId").getAsString().equals(me)) {
                rows.add(e.getAsJsonObject());
            }
        }
        rows.sort(Comparator.comparingLong((JsonObject row) -> row.get("createTime").getAsLong()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject row : pageOf(rows, r)) {
            JsonObject item = row.deepCopy();
            JsonObject file = s.find("files", "_id", row.get("fileId").getAsString());
            item.addProperty("validState", file != null && !file.has("deleted") ? 1 : 0);
            list.add(item);
        }
        JsonObject obj = new JsonObject();
        obj.addProperty("total", rows.size());
        obj.add("list", list);
        return StandInServer.ok(obj);
    }

    private static List<JsonObject> pageOf(List<JsonObject> rows, StandInServer.Request r) {
        int size = r.integer("pageSize");
        int from = Math.min(rows.size(), r.integer("pageStart") * size);
        return rows.subList(from, Math.min(rows.size(), from + size));
    }

    /** Records that the user watched or collected a file, or refreshes the row if there is one. */
    private static JsonObject save(StandInServer s, StandInServer.Request r, String table) {
        JsonObject user = r.user();
        String me = user.get("myid").getAsString();
        JsonObject row = mine(s, table, me, r.str("fileId"));
        if (row == null) {
            row = new JsonObject();
            row.addProperty("_id", table.substring(0, 3) + s.newId());
            row.addProperty("userId", me);
            row.addProperty("userType", user.get("mytype").getAsString());
            row.addProperty("fileId", r.str("fileId"));
            row.addProperty("sourceWay", r.integer("sourceWay"));
            row.addProperty("externalMeetingId", r.str("meetingId") == null ? "" : r.str("meetingId"));
            row.addProperty("__v", 0);
            s.table(table).add(row);
        }
        row.addProperty("createTime", System.currentTimeMillis());
        return row;
    }

    static JsonObject mine(StandInServer s, String table, String me, String fileId) {
        for (JsonElement e : s.table(table)) {
            JsonObject row = e.getAsJsonObject();
            if (row.get("userId").getAsString().equals(me) && row.get("fileId").getAsString().equals(fileId)) {
                return row;
            }
        }
        return null;
    }

    /** Stores an uploaded micro-lesson (zip and thumbnail) as a file of the user and returns its row. */
    private static JsonObject store(StandInServer s, StandInServer.Request r, JsonObject user, String locationPath,
                                    int genFrom, String name) {
        byte[] zip = r.files.get("zip");
        if (zip == null || zip.length == 0) {
            throw new StandInServer.Fail(NO_SUCH_ITEM);
        }
        String id = "f" + s.newId();
        JsonObject file = new JsonObject();
        file.addProperty("_id", id);
        file.addProperty("name", r.str("fileName") != null ? r.str("fileName") : name);
        file.addProperty("duration", (int) Double.parseDouble(r.str("duration")));
        file.addProperty("size", zip.length);
        file.add("createdBy", user.get("name"));
        file.add("userId", user.get("myid"));
        file.add("userType", user.get("mytype"));
        file.addProperty("locationPath", locationPath);
        file.addProperty("location", id + ".zip");
        file.addProperty("cover", r.files.containsKey("file") ? id + ".jpg" : "");
        file.addProperty("genFrom", genFrom);
        file.addProperty("createTime", System.currentTimeMillis());
        s.table("files").add(file);
        blob(s, locationPath + "/" + id + ".zip", zip);
        if (r.files.containsKey("file")) {
            blob(s, locationPath + "/" + id + ".jpg", r.files.get("file"));
        }
        return file;
    }

    /** Keeps an uploaded file and serves it where its location path points (upime/<lpId>/<name>). */
    private static void blob(StandInServer s, String path, byte[] data) {
        JsonObject blob = new JsonObject();
        blob.addProperty("path", path);
        blob.addProperty("data", Base64.getEncoder().encodeToString(data));
        s.table("blobs").add(blob);
        s.on("upime/" + path, get -> Base64.getDecoder().decode(s.find("blobs", "path", path).get("data").getAsString()));
    }

    /** The live classes of the classes the user teaches or belongs to. */
    private static List<JsonObject> liveClasses(StandInServer s, int myid) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.table("liveClasses")) {
            JsonObject live = e.getAsJsonObject();
            if (live.get("teacherId").getAsInt() == myid || inClass(s.find("groups", "id", live.get("groupId").getAsInt()), myid)) {
                mine.add(live);
            }
        }
        return mine;
    }

    private static boolean inClass(JsonObject group, int myid) {
        if (group == null) {
            return false;
        }
        if (group.get("teacherId").getAsInt() == myid) {
            return true;
        }
        for (JsonElement id : group.getAsJsonArray("students")) {
            if (id.getAsInt() == myid) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject liveInfo(JsonObject live) {
        JsonObject info = new JsonObject();
        info.add("id", live.get("id"));
        info.add("topic", live.get("title"));
        info.add("startTime", live.get("startMs"));
        info.add("endTime", live.get("endMs"));
        info.addProperty("mediaType", live.has("mediaType") ? live.get("mediaType").getAsInt() : LIVE_VIDEO);
        info.add("teacher", live.get("teacherId"));
        info.addProperty("assistantId", live.has("assistantId") ? live.get("assistantId").getAsInt() : NO_ASSISTANT);
        JsonArray groupIds = new JsonArray();
        groupIds.add(live.get("groupId"));
        info.add("groupIds", groupIds);
        return info;
    }
}
