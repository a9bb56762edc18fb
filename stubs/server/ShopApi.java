// Part of the stand-in backend server: shop, orders and payment, coupons, collections and recent views, messages.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

class ShopApi {

    static final int UNPAID = 0;
    static final int CLOSED = 2;
    static final int DELETED = 3;
    static final int PAID = 10;
    private static final int NO_SUCH_ORDER = 301;
    private static final int ORDER_STATE = 302;
    private static final int NO_SUCH_MESSAGE = 311;
    private static final int NOT_YOUR_GROUP = 312;
    private static final int EMPTY_MESSAGE = 313;
    private static final int NO_SUCH_FOLDER = 321;
    private static final int NO_SUCH_LOCATION = 322;
    /** payment.jsp results the app reads: 0 ok, 1 bought already, anything else a plain failure. */
    private static final int PAY_REPEAT = 1;
    private static final int PAY_REFUSED = 3;
    /** checkpay.do statuses: 1 waiting for the payment, 2 no such payment, 3 paid. */
    private static final int PAY_WAITING = 1;
    private static final int PAY_NO_DATA = 2;
    private static final int PAY_DONE = 3;
    private static final int TO_GROUPS = 1;

    ShopApi(final StandInServer s) throws java.io.IOException {
        s.seed("seed-shop.json");

        // orders: newest first, a page of pageSize from page pageStart; deleted orders are gone for the student
        s.on("yxt/servlet/mall/order/student/list", r -> {
            int myid = r.myid();
            List<JsonObject> mine = new ArrayList<>();
            for (JsonElement e : s.table("orders")) {
                JsonObject o = e.getAsJsonObject();
                if (o.get("userId").getAsInt() == myid && o.get("pay_status").getAsInt() != DELETED) {
                    mine.add(o);
                }
            }
            mine.sort(Comparator.comparingLong((JsonObject o) -> o.get("date_added").getAsLong()).reversed());
            int size = r.integer("pageSize");
            JsonArray list = new JsonArray();
            for (int i = r.integer("pageStart") * size; i < mine.size() && list.size() < size; i++) {
                list.add(mine.get(i));
            }
            JsonObject obj = new JsonObject();
            obj.add("list", list);
            return StandInServer.ok(obj);
        });
        s.on("yxt/servlet/mall/order/student/cancel", r -> {
            myOrder(s, r, UNPAID).addProperty("pay_status", CLOSED);
            return StandInServer.code(0);
        });
        s.on("yxt/servlet/mall/order/student/delete", r -> {
            myOrder(s, r, CLOSED).addProperty("pay_status", DELETED);
            return StandInServer.code(0);
        });

        // payment: opens a payment request with the provider; the bill stays unpaid until the provider reports it
        // paid (markPaid), and checkpay.do answers from the order's state
        s.on("briretix_mall/payment.jsp", r -> {
            JsonObject session = s.session(r.str("access_token"));
            if (session == null) {
                return StandInServer.code(StandInServer.TOKEN_ERROR);
            }
            int myid = session.getAsJsonObject("user").get("myid").getAsInt();
            JsonObject order = s.find("orders", "order_sn", r.str("orderSn"));
            JsonObject reply = new JsonObject();
            if (order == null || order.get("userId").getAsInt() != myid || order.get("pay_status").getAsInt() == CLOSED
                    || order.get("pay_status").getAsInt() == DELETED) {
                reply.addProperty("result", PAY_REFUSED);
                return reply;
            }
            if (order.get("pay_status").getAsInt() == PAID) {
                reply.addProperty("result", PAY_REPEAT);
                return reply;
            }
            String requestId = "pay" + s.newId();
            JsonObject payment = new JsonObject();
            payment.addProperty("requestid", requestId);
            payment.add("orderSn", order.get("order_sn"));
            payment.addProperty("provider", r.str("provider"));
            payment.addProperty("type", r.str("type"));
            payment.addProperty("userId", myid);
            s.table("payments").add(payment);
            String amount = String.format(java.util.Locale.US, "%.2f", order.get("order_amount").getAsInt() / 100.0);
            String action;
            if ("WEIXIN".equals(r.str("provider"))) {
                JsonArray mweb = new JsonArray();
                mweb.add("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=" + requestId + "&package=" + amount);
                JsonObject wx = new JsonObject();
                wx.add("mweb_url", mweb);
                action = wx.toString();
            } else {
                JsonObject biz = new JsonObject();
                biz.addProperty("out_trade_no", requestId);
                biz.addProperty("total_amount", amount);
                biz.add("subject", order.get("product_name"));
                action = "method=alipay.trade.app.pay&charset=utf-8&biz_content=" + URLEncoder.encode(biz.toString(), "UTF-8");
            }
            reply.addProperty("result", 0);
            reply.addProperty("requestid", requestId);
            reply.addProperty("action", action);
            return reply;
        });
        s.on("briretix_mall/pay/checkpay.do", r -> {
            int myid = r.myid();
            JsonObject payment = s.find("payments", "requestid", r.str("requestid"));
            JsonObject reply = StandInServer.code(0);
            if (payment == null || payment.get("userId").getAsInt() != myid) {
                reply.addProperty("status", PAY_NO_DATA);
                return reply;
            }
            int state = s.find("orders", "order_sn", payment.get("orderSn").getAsString()).get("pay_status").getAsInt();
            reply.addProperty("status", state == PAID ? PAY_DONE : state == UNPAID ? PAY_WAITING : PAY_NO_DATA);
            return reply;
        });

        // coupons: type 1 the usable ones, type 2 those used or expired
        s.on("coupon/servlet/user/myCoupons", r -> {
            int myid = r.myid();
            boolean usable = r.integer("type") == 1;
            JsonArray obj = new JsonArray();
            for (JsonObject c : coupons(s, myid)) {
                if (usable(c) == usable) {
                    obj.add(c);
                }
            }
            return StandInServer.ok(obj);
        });
        // the usable coupons the student has not been told of yet; once answered they are no longer new
        s.on("coupon/servlet/user/myCouponNews", r -> {
            JsonArray obj = new JsonArray();
            for (JsonObject c : coupons(s, r.myid())) {
                if (usable(c) && !c.get("notified").getAsBoolean()) {
                    c.addProperty("notified", true);
                    obj.add(c);
                }
            }
            return StandInServer.ok(obj);
        });

        // messages: a row per recipient (toId) and, for what a teacher sent, one outbox row (fromId, no toId)
        s.on("briretix/servlet/json/boxMessage/getInBoxMessageIncByMaxId", r -> box(s, r, "toId"));
        s.on("briretix/servlet/json/boxMessage/getOutBoxMessageIncByMaxId", r -> box(s, r, "fromId"));
        s.on("briretix/servlet/json/boxMessage/delInBoxMessage", r -> {
            int myid = r.myid();
            for (JsonElement e : s.table("messages")) {
                JsonObject m = e.getAsJsonObject();
                if (m.get("id").getAsLong() == r.number("my_id") && m.has("toId") && m.get("toId").getAsInt() == myid) {
                    s.table("messages").remove(e);
                    return StandInServer.code(0);
                }
            }
            return StandInServer.code(NO_SUCH_MESSAGE);
        });
        s.on("briretix/servlet/json/boxMessage/sendMessage", r -> {
            JsonObject user = r.user();
            int myid = user.get("myid").getAsInt();
            String content = r.str("content");
            if (r.integer("msgType") != TO_GROUPS || content == null || content.trim().isEmpty()) {
                return StandInServer.code(EMPTY_MESSAGE);
            }
            JsonArray students = new JsonArray();
            for (JsonElement id : r.body.getAsJsonArray("targetIds")) {
                JsonObject g = s.find("groups", "id", id.getAsInt());
                if (g == null || (g.get("teacherId").getAsInt() != myid && g.get("createrId").getAsInt() != myid
                        && !(g.has("assistantId") && g.get("assistantId").getAsInt() == myid))) {
                    return StandInServer.code(NOT_YOUR_GROUP);
                }
                for (JsonElement st : g.getAsJsonArray("students")) {
                    if (!students.contains(st)) {
                        students.add(st);
                    }
                }
            }
            String from = r.str("fromName") != null ? r.str("fromName") : user.get("name").getAsString();
            long now = System.currentTimeMillis();
            JsonObject sent = message(s.newId(), myid, from, content, now);
            sent.add("targetIds", r.body.get("targetIds"));
            s.table("messages").add(sent);
            for (JsonElement st : students) {
                JsonObject m = message(s.newId(), myid, from, content, now);
                m.add("toId", st);
                m.add("sendId", sent.get("id"));
                s.table("messages").add(m);
            }
            return StandInServer.code(0);
        });

        // files to quote: folders of my collection (bigDir), the org's file groups and their files
        s.on("yxt/servlet/bigDir/getContent", r -> {
            r.user();
            return StandInServer.ok(filesIn(s, r.str("id")));
        });
        s.on("briretix/servlet/json/xfilegroup/getTeacherGroupXFiles", r -> {
            int org = r.user().get("org_id").getAsInt();
            String search = r.str("searchName") == null ? "" : r.str("searchName");
            List<JsonObject> found = new ArrayList<>();
            for (JsonElement e : s.table("xfileGroups")) {
                JsonObject g = e.getAsJsonObject();
                if (g.get("orgId").getAsInt() == org && g.get("name").getAsString().contains(search)) {
                    found.add(g);
                }
            }
            int size = r.integer("pageSize");
            JsonArray list = new JsonArray();
            for (int i = r.integer("pageStart") * size; i < found.size() && list.size() < size; i++) {
                JsonObject item = found.get(i).deepCopy();
                item.addProperty("taskNum", filesIn(s, item.get("myid").getAsString()).size());
                list.add(item);
            }
            JsonObject obj = new JsonObject();
            obj.add("list", list);
            return StandInServer.ok(obj);
        });
        s.on("briretix/servlet/json/xfilegroup/getXFileGroupInfo", r -> {
            int org = r.user().get("org_id").getAsInt();
            JsonObject g = s.find("xfileGroups", "myid", r.str("fileGroupId"));
            if (g == null || g.get("orgId").getAsInt() != org) {
                return StandInServer.code(NO_SUCH_FOLDER);
            }
            JsonObject obj = g.deepCopy();
            obj.add("fileList", filesIn(s, g.get("myid").getAsString()));
            return StandInServer.ok(obj);
        });
        s.on("yxt/servlet/file/getlocationpath", r -> {
            r.user();
            JsonObject lp = s.find("locationPaths", "lpId", r.str("lpId"));
            if (lp == null) {
                return StandInServer.code(NO_SUCH_LOCATION);
            }
            // pre is the path under the file server (DataService), prePath the whole prefix (PrePath)
            JsonObject item = lp.deepCopy();
            item.addProperty("prePath", s.url() + lp.get("pre").getAsString());
            JsonArray obj = new JsonArray();
            obj.add(item);
            return StandInServer.ok(obj);
        });
        covers(s, s.state);
    }

    /** Serves the cover each seeded row names under its location path's prefix, as a picture of one colour. */
    private static void covers(StandInServer s, JsonElement e) {
        if (e.isJsonArray()) {
            for (JsonElement item : e.getAsJsonArray()) {
                covers(s, item);
            }
        } else if (e.isJsonObject()) {
            JsonObject row = e.getAsJsonObject();
            JsonObject lp = row.has("cover") && row.has("locationPath")
                    ? s.find("locationPaths", "lpId", row.get("locationPath").getAsString()) : null;
            String cover = lp == null ? "" : row.get("cover").getAsString();
            if (!cover.isEmpty()) {
                s.on(lp.get("pre").getAsString() + "/" + cover, r -> picture(cover));
            }
            for (Map.Entry<String, JsonElement> field : row.entrySet()) {
                covers(s, field.getValue());
            }
        }
    }

    /** A cover of one solid colour that its name picks, so that covers side by side tell apart. */
    private static byte[] picture(String name) throws java.io.IOException {
        BufferedImage img = new BufferedImage(16, 9, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.getHSBColor((float) (name.hashCode() * 0.618034 % 1), 0.45f, 0.9f));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    /** What the payment provider reports for a paid order: the order becomes paid by the provider last asked. */
    static void markPaid(StandInServer s, String orderSn) {
        JsonObject order = s.find("orders", "order_sn", orderSn);
        order.addProperty("pay_status", PAID);
        for (JsonElement e : s.table("payments")) {
            if (e.getAsJsonObject().get("orderSn").getAsString().equals(orderSn)) {
                order.add("payment_method", e.getAsJsonObject().get("provider"));
            }
        }
    }

    /** The caller's order named by orderSn, which must be in the given state. */
    private static JsonObject myOrder(StandInServer s, StandInServer.Request r, int state) {
        JsonObject o = s.find("orders", "order_sn", r.str("orderSn"));
        if (o == null || o.get("userId").getAsInt() != r.myid()) {
            throw new StandInServer.Fail(NO_SUCH_ORDER);
        }
        if (o.get("pay_status").getAsInt() != state) {
            throw new StandInServer.Fail(ORDER_STATE);
        }
        return o;
    }

    private static List<JsonObject> coupons(StandInServer s, int myid) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement e : s.table("coupons")) {
            if (e.getAsJsonObject().get("userId").getAsInt() == myid) {
                mine.add(e.getAsJsonObject());
            }
        }
        mine.sort(Comparator.comparingLong((JsonObject c) -> c.get("dateAdd").getAsLong()).reversed());
        return mine;
    }

    private static boolean usable(JsonObject c) {
        return c.get("useTime").getAsLong() == 0 && c.get("activeEnd").getAsLong() >= System.currentTimeMillis();
    }

    /**
     * An inbox (owner toId) or outbox (owner fromId, rows without toId) after max_id: a negative max_return gives the
     * newest that many first, a positive one the oldest first.
     */
    private static JsonObject box(StandInServer s, StandInServer.Request r, String owner) {
        int myid = r.myid();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : s.table("messages")) {
            JsonObject m = e.getAsJsonObject();
            if (m.has(owner) && m.get(owner).getAsInt() == myid && (owner.equals("toId") || !m.has("toId"))
                    && m.get("id").getAsLong() > r.number("max_id")) {
                rows.add(m);
            }
        }
        int n = r.integer("max_return");
        Comparator<JsonObject> byId = Comparator.comparingLong(m -> m.get("id").getAsLong());
        rows.sort(n < 0 ? byId.reversed() : byId);
        JsonArray obj = new JsonArray();
        for (int i = 0; i < rows.size() && i < Math.abs(n); i++) {
            obj.add(rows.get(i));
        }
        return StandInServer.ok(obj);
    }

    private static JsonObject message(long id, int fromId, String from, String content, long time) {
        JsonObject m = new JsonObject();
        m.addProperty("id", id);
        m.addProperty("fromId", fromId);
        m.addProperty("from", from);
        m.addProperty("content", content);
        m.addProperty("createTime", time);
        return m;
    }

    /** The files in a folder, folders with the count of what they hold. */
    private static JsonArray filesIn(StandInServer s, String dirId) {
        JsonArray files = new JsonArray();
        for (JsonElement e : s.table("dirFiles")) {
            JsonObject f = e.getAsJsonObject();
            if (f.get("dirId").getAsString().equals(dirId)) {
                JsonObject item = f.deepCopy();
                if (f.get("type").getAsInt() == 0) {
                    item.addProperty("fileCount", filesIn(s, f.get("myId").getAsString()).size());
                }
                files.add(item);
            }
        }
        return files;
    }
}
