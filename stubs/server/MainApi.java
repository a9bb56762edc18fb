// Part of the stand-in backend server: Main's shell, the student's and the teacher's "Me" pages, profile and settings.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.Random;

import javax.imageio.ImageIO;

class MainApi {

    private static final int WRONG_IMG_CODE = 1;
    private static final int WRONG_SMS_CODE = 2;
    private static final int MOBILE_ALREADY_EXISTS = 6;
    private static final int NO_SUCH_USER = 101;
    private static final int NO_SUCH_GRADE = 3001;
    /** The segments a-g of each digit 0-9, as bits 0-6. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};
    private static final Random RANDOM = new Random();

    MainApi(final StandInServer s) throws java.io.IOException {
        s.seed("seed-main.json");
        s.on("yxt/servlet/user/getUserInfo", r -> {
            r.user();
            JsonObject user = s.user(r.integer("userId"));
            if (user == null) {
                return StandInServer.code(NO_SUCH_USER);
            }
            JsonObject obj = user.deepCopy();
            obj.remove("password");
            return StandInServer.ok(obj);
        });
        s.on("yxt/servlet/score/getScoreByIds", r -> {
            r.user();
            JsonArray obj = new JsonArray();
            for (JsonElement e : s.table("scoreRecords")) {
                if (e.getAsJsonObject().get("userId").getAsInt() == r.integer("ids")) {
                    obj.add(e);
                }
            }
            return StandInServer.ok(obj);
        });
        s.on("yxt/servlet/grade/getOrgGrade", r -> {
            int org = r.user().get("org_id").getAsInt();
            JsonArray obj = new JsonArray();
            for (JsonElement e : s.table("grades")) {
                if (e.getAsJsonObject().get("orgId").getAsInt() == org) {
                    obj.add(e);
                }
            }
            return StandInServer.ok(obj);
        });
        s.on("yxt/servlet/user/updateInfo", r -> {
            JsonObject user = r.user();
            for (String field : new String[]{"name", "email", "school", "mobile", "password", "city"}) {
                if (r.str(field) != null) {
                    user.addProperty(field, r.str(field));
                }
            }
            if (r.str("grade") != null) {
                JsonObject grade = s.find("grades", "id", r.integer("grade"));
                if (grade == null || grade.get("orgId").getAsInt() != user.get("org_id").getAsInt()) {
                    return StandInServer.code(NO_SUCH_GRADE);
                }
                user.addProperty("profile", grade.get("title").getAsString() + ";" + grade.get("id").getAsInt());
            }
            return StandInServer.ok(null);
        });
        s.on("yxt/servlet/user/updateHeadIcon", r -> {
            JsonObject user = r.user();
            final byte[] picture = r.files.get("file");
            String path = "avatar/" + user.get("myid").getAsInt() + "-" + s.newId() + ".jpg";
            s.on(path, get -> picture);
            user.addProperty("avatarUrl", path);
            return StandInServer.ok(path);
        });
        // GET: a new captcha picture for the client's session; POST: sends an SMS code when the captcha matches
        s.on("briretix/servlet/randomCode", r -> {
            JsonObject captcha = s.find("captchas", "sid", r.cookie);
            if (r.str("mobile") == null) {
                if (captcha == null) {
                    captcha = new JsonObject();
                    captcha.addProperty("sid", r.cookie);
                    s.table("captchas").add(captcha);
                }
                String code = String.format("%04d", RANDOM.nextInt(10000));
                captcha.addProperty("code", code);
                return picture(code);
            }
            int myid = r.myid();
            JsonObject reply = StandInServer.code(0);
            if (captcha == null || !captcha.get("code").getAsString().equals(r.str("random"))) {
                reply.addProperty("result", WRONG_IMG_CODE);
                return reply;
            }
            s.table("captchas").remove(captcha);
            s.table("smsCodes").remove(s.find("smsCodes", "mobile", r.str("mobile")));
            JsonObject sms = new JsonObject();
            sms.addProperty("mobile", r.str("mobile"));
            sms.addProperty("userId", myid);
            sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            s.table("smsCodes").add(sms);
            reply.addProperty("result", 0);
            return reply;
        });
        s.on("briretix/servlet/json/bindPhone", r -> {
            JsonObject user = r.user();
            String phone = r.str("phone");
            JsonObject sms = s.find("smsCodes", "mobile", phone);
            if (sms == null || sms.get("userId").getAsInt() != user.get("myid").getAsInt()
                    || !sms.get("code").getAsString().equals(r.str("smsCode"))) {
                return StandInServer.code(WRONG_SMS_CODE);
            }
            JsonObject owner = s.find("users", "mobile", phone);
            if (owner != null && owner != user) {
                return StandInServer.code(MOBILE_ALREADY_EXISTS);
            }
            s.table("smsCodes").remove(sms);
            user.addProperty("mobile", phone);
            return StandInServer.ok(null);
        });
    }

    /** A PNG of the code's digits, drawn as seven-segment figures. */
    private static byte[] picture(String code) throws java.io.IOException {
        BufferedImage img = new BufferedImage(20 * code.length() + 8, 36, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(Color.DARK_GRAY);
        for (int i = 0; i < code.length(); i++) {
            int bits = SEGMENTS[code.charAt(i) - '0'];
            int x = 6 + 20 * i;
            int[][] bars = {{x, 4, 12, 3}, {x + 12, 4, 3, 14}, {x + 12, 18, 3, 14}, {x, 30, 12, 3},
                    {x - 3, 18, 3, 14}, {x - 3, 4, 3, 14}, {x, 17, 12, 3}};
            for (int b = 0; b < 7; b++) {
                if ((bits & 1 << b) != 0) {
                    g.fillRect(bars[b][0], bars[b][1], bars[b][2], bars[b][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
