// Part of the back-end stand-in (the app's own server can't be had here): its state, seeded from seed.json, and
// one method per request the app sends.
package server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.pribenix.ntfm.common.util.ValidationSigUtil;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The back-end stand-in's state and its answers, one method a request (see BackendServer).
 * The state is the seed's JSON tree, changed in place; replies are {"code","msg","data"} with
 * code "0" for success, "1" with a message for a refused request.
 */
class Api {

    private static final Pattern RELATIVE_DATE = Pattern.compile("^today(?:([+-])(\\d+))?(.*)$");
    private static final String DATE_TIME = "yyyy-MM-dd HH:mm:ss";
    /** Placeholder ids of the WeChat pay fields (the app's own id is a placeholder too); the sign is the MD5 of the sorted fields. */
    private static final String WX_APP_ID = "WX_APP_ID_PLACEHOLDER";
    private static final String WX_PARTNER_ID = "1230000001";

    private final JsonObject state;
    /** This server's own address ("http://127.0.0.1:port"), where the avatar pictures are. */
    private final String address;
    /** token -> {userId, secret} */
    private final Map<String, String[]> sessions = new HashMap<>();
    /** phone -> {code, deviceId, expiry millis} */
    private final Map<String, String[]> authCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int sequence;

    Api(JsonObject seed, String address) {
        this.state = seed;
        this.address = address;
        resolveDates(state);
        for (String list : new String[]{"feedbacks", "worksheets", "naviRequests"}) {
            if (!state.has(list)) {
                state.add(list, new JsonArray());
            }
        }
    }

    synchronized JsonObject state() {
        return state;
    }

    synchronized String authCode(String phone) {
        String[] entry = authCodes.get(phone);
        return entry == null ? null : entry[0];
    }

    synchronized String[] session(String token) {
        return sessions.get(token);
    }

    /** Answers a request by its path; null when the path is unknown. sessionUser is set for signed forms. */
    synchronized JsonObject handle(String path, Map<String, String> p, String sessionUser) {
        switch (path) {
            case "/fm/user/login": return login(p);
            case "/fm/user/register": return register(p);
            case "/fm/user/resetPwd": return resetPwd(p);
            case "/fm/user/dologoutlocation": return logout(sessionUser);
            case "/fm/user/findDevice": return findDevice(p, sessionUser);
            case "/fm/user/findDeviceByApp": return findDeviceByApp(p);
            case "/fm/user/deleteDevice": return deleteDevice(p);
            case "/fm/user/bindDevice": return bindDevice(p);
            case "/fm/user/drive/travelSearch": return travelSearch(p);
            case "/fm/user/drive/trackDetail": return trackDetail(p);
            case "/operate/fm/carAppInfo/getAppCode": return getAppCode(p);
            case "/fm/user/changenickname": return changeNickname(p);
            case "/fm/user/changephone": return changePhone(p);
            case "/fm/user/feedback/add": return addFeedback(p);
            case "/fm/push/alertList": return alertList(p);
            case "/fm/user/getCarLocation": return carLocation(p);
            case "/fm/user/getPackListForApp": return ok("", state.get("packGroups"));
            case "/fm/user/getFlowList": return ok("", state.get("flows"));
            case "/fm/user/order/pageOrder": return pageOrder(p);
            case "/fm/user/order/createOrder": return createOrder(p);
            case "/fm/user/findUserIsRescue": return findUserIsRescue(p);
            case "/fm/user/activateRescue": return activateRescue(p);
            case "/fm/user/getAuthCode": return getAuthCode(p);
            case "/fm/user/doSaveCallback": return saveCallback(p);
            case "/operate/fm/worksheetInfo/humanService": return humanService(p);
            case "/fm/user/navi/autoNavi": return autoNavi(p);
            case "/fm/user/illegal/query": return illegalQuery(p);
            case "/fm/tasks/asp/findAspirationsNumByUserId": return wishCount(p);
            case "/fm/tasks/apply/applyStatusWithNum": return applyCount(p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- account

    private JsonObject login(Map<String, String> p) {
        JsonObject user = userByPhone(p.get("userMobile"));
        if (user == null) {
            return fail("1", "该手机号未注册");
        }
        if (!s(user, "pwd").equalsIgnoreCase(nz(p.get("pwd")))) {
            return fail("1", "密码错误");
        }
        String id = s(user, "id");
        dropSessions(id);
        String token = hex(16);
        String secret = hex(16);
        sessions.put(token, new String[]{id, secret});
        if (p.get("regId") != null) {
            user.addProperty("regId", p.get("regId"));
        }
        JsonObject data = new JsonObject();
        data.addProperty("token", token);
        data.addProperty("secret", secret);
        data.addProperty("userSig", hex(24));
        data.addProperty("identifier", id);
        data.addProperty("userPic", s(user, "userPic").isEmpty() ? "" : address + s(user, "userPic"));
        data.addProperty("nickName", s(user, "nickName"));
        data.addProperty("userSex", s(user, "userSex"));
        return ok("登录成功", data);
    }

    private JsonObject register(Map<String, String> p) {
        String phone = nz(p.get("userMobile")).trim();
        if (!phone.matches("1\\d{10}")) {
            return fail("1", "请输入有效的手机号");
        }
        if (userByPhone(phone) != null) {
            return fail("1", "该手机号已注册");
        }
        int max = 10000;
        for (JsonObject u : list("users")) {
            max = Math.max(max, Integer.parseInt(s(u, "id")));
        }
        JsonObject user = new JsonObject();
        user.addProperty("id", String.valueOf(max + 1));
        user.addProperty("phone", phone);
        user.addProperty("pwd", p.get("pwd").toLowerCase());
        user.addProperty("nickName", "用户" + phone.substring(7));
        user.addProperty("userSex", "0");
        user.addProperty("userPic", "");
        JsonArray modules = new JsonArray();
        for (String key : state.getAsJsonObject("modules").keySet()) {
            modules.add(key);
        }
        user.add("modules", modules);
        user.add("wishes", new JsonArray());
        user.add("applies", new JsonArray());
        state.getAsJsonArray("users").add(user);
        return ok("注册成功", null);
    }

    private JsonObject resetPwd(Map<String, String> p) {
        JsonObject user = userByPhone(p.get("userMobile"));
        if (user == null) {
            return fail("1", "该手机号未注册");
        }
        user.addProperty("pwd", p.get("pwd").toLowerCase());
        return ok("密码已重置", null);
    }

    private JsonObject logout(String sessionUser) {
        dropSessions(sessionUser);
        return ok("已退出登录", null);
    }

    private void dropSessions(String userId) {
        Iterator<Map.Entry<String, String[]>> it = sessions.entrySet().iterator();
        while (it.hasNext()) {
            if (it.next().getValue()[0].equals(userId)) {
                it.remove();
            }
        }
    }

    private JsonObject changeNickname(Map<String, String> p) {
        JsonObject user = userById(p.get("userId"));
        String nick = nz(p.get("nickName")).trim();
        if (user == null) {
            return fail("1", "用户不存在");
        }
        if (nick.isEmpty()) {
            return fail("1", "昵称不能为空");
        }
        user.addProperty("nickName", nick);
        return ok("修改成功", null);
    }

    private JsonObject changePhone(Map<String, String> p) {
        JsonObject user = userById(p.get("userId"));
        String phone = nz(p.get("phone")).trim();
        if (user == null) {
            return fail("1", "用户不存在");
        }
        if (!phone.matches("1\\d{10}")) {
            return fail("1", "请输入有效的手机号");
        }
        JsonObject other = userByPhone(phone);
        if (other != null && other != user) {
            return fail("1", "该手机号已注册");
        }
        user.addProperty("phone", phone);
        return ok("修改成功", null);
    }

    private JsonObject addFeedback(Map<String, String> p) {
        if (userById(p.get("userId")) == null) {
            return fail("1", "用户不存在");
        }
        String content = nz(p.get("fbContent")).trim();
        if (content.isEmpty()) {
            return fail("1", "反馈内容不能为空");
        }
        JsonObject fb = new JsonObject();
        fb.addProperty("userId", p.get("userId"));
        fb.addProperty("fbContent", content);
        fb.addProperty("createTime", now());
        state.getAsJsonArray("feedbacks").add(fb);
        return ok("提交成功", null);
    }

    private JsonObject getAppCode(Map<String, String> p) {
        JsonObject user = userById(p.get("userId"));
        if (user == null) {
            return fail("1", "用户不存在");
        }
        JsonObject names = state.getAsJsonObject("modules");
        JsonArray data = new JsonArray();
        for (JsonElement key : user.getAsJsonArray("modules")) {
            JsonObject m = new JsonObject();
            m.addProperty("constValue", key.getAsString());
            m.addProperty("constName", names.has(key.getAsString()) ? names.get(key.getAsString()).getAsString() : "");
            data.add(m);
        }
        return ok("", data);
    }

    // ---------------------------------------------------------------- device and package

    private JsonObject findDevice(Map<String, String> p, String sessionUser) {
        JsonObject device = deviceById(p.get("deviceId"));
        if (device == null || !s(device, "userId").equals(sessionUser)) {
            return fail("1", "设备未绑定");
        }
        JsonObject user = userById(sessionUser);
        JsonObject pack = device.has("pack") && device.get("pack").isJsonObject() ? device.getAsJsonObject("pack") : null;
        JsonObject data = new JsonObject();
        data.addProperty("userId", sessionUser);
        data.addProperty("nickName", user == null ? "" : s(user, "nickName"));
        data.addProperty("callbackTele", s(device, "callbackTele"));
        if (pack == null) {
            data.addProperty("packName", "暂无套餐");
            data.addProperty("packExpirys", "0");
            data.addProperty("packFlow", "0");
            data.addProperty("residualFlow", "");
            data.addProperty("isBase", "1");
            data.addProperty("packCycle", "0");
            data.addProperty("expiryDate", "");
            data.addProperty("updateTime", "");
        } else {
            for (String k : new String[]{"packName", "packExpirys", "packFlow", "residualFlow", "isBase",
                    "packCycle", "expiryDate", "updateTime"}) {
                data.addProperty(k, s(pack, k));
            }
        }
        return ok("", data);
    }

    private JsonObject findDeviceByApp(Map<String, String> p) {
        JsonObject device = deviceOfUser(p.get("userId"));
        if (device == null) {
            return fail("1", "未绑定设备");
        }
        return ok("", deviceView(device));
    }

    private JsonObject deleteDevice(Map<String, String> p) {
        JsonObject device = deviceOfUser(p.get("userId"));
        if (device == null) {
            return fail("1", "未绑定设备");
        }
        device.addProperty("userId", "");
        return ok("解绑成功", null);
    }

    private JsonObject bindDevice(Map<String, String> p) {
        String userId = nz(p.get("userId"));
        if (userById(userId) == null) {
            return fail("1", "用户不存在");
        }
        JsonObject device = null;
        for (JsonObject d : list("devices")) {
            if (s(d, "deviceCode").equals(nz(p.get("deviceCode")).trim())) {
                device = d;
            }
        }
        if (device == null) {
            return fail("1", "设备不存在，请扫描设备上的二维码");
        }
        if (!s(device, "userId").isEmpty() && !s(device, "userId").equals(userId)) {
            return fail("1", "该设备已被其他用户绑定");
        }
        JsonObject own = deviceOfUser(userId);
        if (own != null && own != device) {
            return fail("1", "您已绑定其他设备，请先解绑");
        }
        device.addProperty("userId", userId);
        return ok("绑定成功", null);
    }

    private JsonObject carLocation(Map<String, String> p) {
        JsonObject device = deviceOfUser(p.get("userId"));
        if (device == null) {
            return fail("1", "未绑定设备");
        }
        return ok("", device.getAsJsonObject("location"));
    }

    // ---------------------------------------------------------------- tracks and reminders

    private JsonObject travelSearch(Map<String, String> p) {
        String userId = nz(p.get("userId"));
        Date from = parseDay(p.get("startTime"));
        Date to = parseDay(p.get("endTime"));
        if (userById(userId) == null) {
            return fail("1", "用户不存在");
        }
        if (from == null || to == null) {
            return fail("1", "日期格式不正确");
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject t : list("tracks")) {
            Date day = parseDay(s(t, "startTime"));
            if (s(t, "userId").equals(userId) && day != null && !day.before(from) && !day.after(to)) {
                found.add(t);
            }
        }
        sortDesc(found, "startTime");
        BigDecimal mile = BigDecimal.ZERO;
        int scoreSum = 0;
        JsonArray details = new JsonArray();
        for (JsonObject t : found) {
            mile = mile.add(t.get("totalMile").getAsBigDecimal());
            scoreSum += t.get("score").getAsInt();
            details.add(without(t, "points"));
        }
        int score = found.isEmpty() ? 0 : Math.round((float) scoreSum / found.size());
        int below = 0;
        List<JsonObject> all = list("tracks");
        for (JsonObject t : all) {
            if (t.get("score").getAsInt() < score) {
                below++;
            }
        }
        int rate = found.isEmpty() || all.isEmpty() ? 0 : Math.round(100f * below / all.size());
        JsonObject data = new JsonObject();
        data.addProperty("totalMile", mile.setScale(1, RoundingMode.HALF_UP));
        data.addProperty("score", score);
        data.addProperty("rate", rate);
        data.add("details", details);
        return ok("", data);
    }

    private JsonObject trackDetail(Map<String, String> p) {
        for (JsonObject t : list("tracks")) {
            if (s(t, "id").equals(p.get("id")) && s(t, "userId").equals(p.get("userId"))) {
                JsonArray points = new JsonArray();
                for (JsonElement e : t.getAsJsonArray("points")) {
                    JsonObject pt = new JsonObject();
                    pt.add("lat", e.getAsJsonArray().get(0));
                    pt.add("lng", e.getAsJsonArray().get(1));
                    points.add(pt);
                }
                return ok("", points);
            }
        }
        return fail("1", "轨迹不存在");
    }

    private JsonObject alertList(Map<String, String> p) {
        String userId = nz(p.get("alias"));
        int size = intOr(p.get("pageSize"), 10);
        int page = intOr(p.get("pageNum"), 0);
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject a : list("alerts")) {
            if (s(a, "userId").equals(userId)) {
                found.add(a);
            }
        }
        sortDesc(found, "startTime");
        JsonArray data = new JsonArray();
        for (int i = page * size; i < Math.min(found.size(), (page + 1) * size) && size > 0; i++) {
            JsonObject a = without(found.get(i), "startTime");
            a.addProperty("startTime", String.valueOf(parse(s(found.get(i), "startTime")).getTime()));
            data.add(a);
        }
        return ok("", data);
    }

    // ---------------------------------------------------------------- orders

    private JsonObject pageOrder(Map<String, String> p) {
        String userId = nz(p.get("userId"));
        Set<String> types = new HashSet<>(Arrays.asList(nz(p.get("orderType")).split(",")));
        String orderState = nz(p.get("orderState"));
        int pageNo = Math.max(1, intOr(p.get("pageNo"), 1));
        int size = Math.max(1, intOr(p.get("pageSize"), 10));
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject o : list("orders")) {
            if (s(o, "userId").equals(userId)
                    && (types.contains("") || types.contains(s(o, "orderType")))
                    && (orderState.isEmpty() || orderState.equals(s(o, "orderState")))) {
                found.add(o);
            }
        }
        sortDesc(found, "createTime");
        JsonArray rows = new JsonArray();
        for (int i = (pageNo - 1) * size; i < Math.min(found.size(), pageNo * size); i++) {
            rows.add(found.get(i));
        }
        JsonObject data = new JsonObject();
        data.addProperty("page", pageNo);
        data.addProperty("total", (found.size() + size - 1) / size);
        data.add("rows", rows);
        JsonObject reply = ok("", data);
        reply.addProperty("success", true);
        return reply;
    }

    private JsonObject createOrder(Map<String, String> p) {
        String userId = nz(p.get("userId"));
        JsonObject device = deviceById(p.get("deviceId"));
        if (device == null || userId.isEmpty() || !s(device, "userId").equals(userId)) {
            return fail("1", "设备未绑定");
        }
        JsonObject pack = null;
        List<JsonObject> packs = new ArrayList<>(list("flows"));
        for (JsonObject g : list("packGroups")) {
            for (JsonElement e : g.getAsJsonArray("content")) {
                packs.add(e.getAsJsonObject());
            }
        }
        for (JsonObject item : packs) {
            if (s(item, "packId").equals(nz(p.get("subId")))) {
                pack = item;
            }
        }
        if (pack == null) {
            return fail("1", "套餐不存在");
        }
        double fee = pack.get("packFee").getAsDouble();
        Calendar begin = Calendar.getInstance();
        Calendar end = (Calendar) begin.clone();
        end.add(Calendar.MONTH, pack.get("packValid").getAsInt());
        String orderNo = "NT" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++sequence);
        JsonObject order = new JsonObject();
        order.addProperty("orderNo", orderNo);
        order.addProperty("userId", userId);
        order.addProperty("deviceId", s(device, "deviceId"));
        order.addProperty("iccid", s(device, "iccid"));
        order.addProperty("orderType", s(pack, "packType"));
        order.addProperty("orderState", "0");
        order.addProperty("packId", s(pack, "packId"));
        order.addProperty("packName", s(pack, "packName"));
        order.addProperty("money", fee);
        order.addProperty("createTime", now());
        order.addProperty("payTime", "");
        order.addProperty("packBeginTime", format(begin.getTime()));
        order.addProperty("packEndTime", format(end.getTime()));

        Map<String, String> fields = new HashMap<>();
        fields.put("appid", WX_APP_ID);
        fields.put("noncestr", hex(16));
        fields.put("package", "Sign=WXPay");
        fields.put("partnerid", WX_PARTNER_ID);
        fields.put("prepayid", "wx" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + hex(8));
        fields.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        JsonObject pay = new JsonObject();
        for (Map.Entry<String, String> e : fields.entrySet()) {
            pay.addProperty(e.getKey(), e.getValue());
        }
        pay.addProperty("sign", ValidationSigUtil.getSig(fields));
        state.getAsJsonArray("orders").add(order);
        return ok("下单成功", pay);
    }

    // ---------------------------------------------------------------- rescue, call-back, service calls

    private JsonObject findUserIsRescue(Map<String, String> p) {
        String userId = nz(p.get("userId"));
        JsonObject device = null;
        for (JsonObject d : list("devices")) {
            if (!nz(p.get("iccid")).isEmpty() && s(d, "iccid").equals(p.get("iccid"))) {
                device = d;
            }
        }
        if (device == null) {
            device = deviceOfUser(userId);
        }
        if (device == null || !s(device, "userId").equals(userId)) {
            return fail("1", "未绑定设备");
        }
        JsonObject rescue = device.getAsJsonObject("rescue");
        JsonObject data = new JsonObject();
        data.addProperty("isRescue", s(rescue, "isRescue"));
        data.addProperty("plateNo", s(rescue, "plateNo"));
        return ok("", data);
    }

    private JsonObject activateRescue(Map<String, String> p) {
        JsonObject device = deviceById(p.get("deviceId"));
        if (device == null || !s(device, "userId").equals(nz(p.get("userId")))) {
            return fail("1", "未绑定设备");
        }
        JsonObject rescue = device.getAsJsonObject("rescue");
        rescue.addProperty("isRescue", "1");
        rescue.addProperty("plateNo", nz(p.get("plateNo")).trim().toUpperCase());
        return ok("激活成功", null);
    }

    private JsonObject getAuthCode(Map<String, String> p) {
        String phone = nz(p.get("phone"));
        if (!phone.matches("1\\d{10}")) {
            return fail("1", "手机号格式不正确");
        }
        if (deviceById(p.get("deviceId")) == null) {
            return fail("1", "设备不存在");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        authCodes.put(phone, new String[]{code, p.get("deviceId"), String.valueOf(System.currentTimeMillis() + 600000L)});
        System.out.println("[backend] auth code for " + phone + ": " + code);
        return ok("验证码已发送", null);
    }

    private JsonObject saveCallback(Map<String, String> p) {
        JsonObject device = deviceById(p.get("deviceId"));
        if (device == null || !s(device, "userId").equals(nz(p.get("userId")))) {
            return fail("1", "未绑定设备");
        }
        String phone = nz(p.get("phone"));
        String[] entry = authCodes.get(phone);
        if (entry == null || !entry[0].equals(p.get("authCode")) || !entry[1].equals(p.get("deviceId"))) {
            return fail("1", "验证码错误");
        }
        if (System.currentTimeMillis() > Long.parseLong(entry[2])) {
            authCodes.remove(phone);
            return fail("1", "验证码已过期，请重新获取");
        }
        authCodes.remove(phone);
        device.addProperty("callbackTele", phone);
        return ok("回呼号码修改成功", null);
    }

    private JsonObject humanService(Map<String, String> p) {
        JsonObject device = deviceById(p.get("deviceId"));
        if (device == null || !s(device, "userId").equals(nz(p.get("userId")))) {
            return fail("1", "未绑定设备");
        }
        String type = nz(p.get("type"));
        if (("12".equals(type) || "13".equals(type)) && !"1".equals(s(device.getAsJsonObject("rescue"), "isRescue"))) {
            return fail("1", "救援服务未激活");
        }
        JsonObject sheet = new JsonObject();
        for (String k : new String[]{"deviceId", "userId", "type", "longitude", "latitude", "source"}) {
            sheet.addProperty(k, nz(p.get(k)));
        }
        sheet.addProperty("createTime", now());
        state.getAsJsonArray("worksheets").add(sheet);
        return ok("呼叫已发出", null);
    }

    private JsonObject autoNavi(Map<String, String> p) {
        JsonObject device = deviceById(p.get("deviceId"));
        if (device == null || !s(device, "userId").equals(nz(p.get("userId")))) {
            return fail("1", "未绑定设备");
        }
        try {
            Double.parseDouble(nz(p.get("originLat")));
            Double.parseDouble(nz(p.get("originLon")));
        } catch (NumberFormatException e) {
            return fail("1", "无法获取当前位置");
        }
        JsonObject req = new JsonObject();
        for (String k : new String[]{"type", "userId", "originLat", "originLon", "endLat", "endLon", "deviceId", "phone"}) {
            req.addProperty(k, nz(p.get(k)));
        }
        req.addProperty("createTime", now());
        state.getAsJsonArray("naviRequests").add(req);
        return ok("请求成功", null);
    }

    private JsonObject illegalQuery(Map<String, String> p) {
        String plate = nz(p.get("plateNo")).trim();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject v : list("violations")) {
            if (s(v, "plateNo").equalsIgnoreCase(plate)) {
                found.add(v);
            }
        }
        sortDesc(found, "time");
        JsonArray data = new JsonArray();
        for (JsonObject v : found) {
            data.add(without(v, "plateNo"));
        }
        return ok("", data);
    }

    // ---------------------------------------------------------------- tasks

    private JsonObject wishCount(Map<String, String> p) {
        JsonObject user = userById(p.get("userId"));
        return user == null ? fail("1", "用户不存在") : ok("", new JsonPrimitive(user.getAsJsonArray("wishes").size()));
    }

    private JsonObject applyCount(Map<String, String> p) {
        JsonObject user = userByPhone(p.get("userMobile"));
        if (user == null) {
            return fail("1", "用户不存在");
        }
        return ok("", new JsonPrimitive(applies(user, p.get("applyStatus")).size()));
    }

    private List<JsonObject> applies(JsonObject user, String status) {
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : user.getAsJsonArray("applies")) {
            if (status == null || status.equals(s(e.getAsJsonObject(), "applyStatus"))) {
                found.add(e.getAsJsonObject());
            }
        }
        return found;
    }

    // ---------------------------------------------------------------- helpers

    static JsonObject ok(String msg, JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", "0");
        o.addProperty("msg", msg.isEmpty() ? "成功" : msg);
        if (data != null) {
            o.add("data", data);
        }
        return o;
    }

    static JsonObject fail(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private JsonObject deviceView(JsonObject device) {
        JsonObject data = new JsonObject();
        for (String k : new String[]{"deviceId", "deviceType", "iccid", "imei"}) {
            data.addProperty(k, s(device, k));
        }
        return data;
    }

    private JsonObject userById(String id) {
        for (JsonObject u : list("users")) {
            if (s(u, "id").equals(id)) {
                return u;
            }
        }
        return null;
    }

    private JsonObject userByPhone(String phone) {
        for (JsonObject u : list("users")) {
            if (s(u, "phone").equals(phone == null ? null : phone.trim())) {
                return u;
            }
        }
        return null;
    }

    private JsonObject deviceById(String id) {
        for (JsonObject d : list("devices")) {
            if (s(d, "deviceId").equals(id)) {
                return d;
            }
        }
        return null;
    }

    private JsonObject deviceOfUser(String userId) {
        for (JsonObject d : list("devices")) {
            if (userId != null && !userId.isEmpty() && s(d, "userId").equals(userId)) {
                return d;
            }
        }
        return null;
    }

    private List<JsonObject> list(String name) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : state.getAsJsonArray(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private static JsonObject without(JsonObject o, String key) {
        JsonObject copy = new JsonObject();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            if (!e.getKey().equals(key)) {
                copy.add(e.getKey(), e.getValue());
            }
        }
        return copy;
    }

    private static void sortDesc(List<JsonObject> items, final String key) {
        Collections.sort(items, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return s(b, key).compareTo(s(a, key));
            }
        });
    }

    static String s(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String nz(String v) {
        return v == null ? "" : v;
    }

    private static int intOr(String v, int fallback) {
        try {
            return Integer.parseInt(v.trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String now() {
        return format(new Date());
    }

    private static String format(Date d) {
        return new SimpleDateFormat(DATE_TIME).format(d);
    }

    private static Date parse(String s) {
        try {
            return new SimpleDateFormat(DATE_TIME).parse(s);
        } catch (java.text.ParseException e) {
            return new Date();
        }
    }

    /** The day of "2026-1-5" or "2026-01-05 08:10:00" (unpadded parts are read too), or null. */
    private static Date parseDay(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(nz(s));
        } catch (java.text.ParseException e) {
            return null;
        }
    }

    /** Replaces "today", "today-3 08:10:00", "today+200 23:59:59" in the seed with real dates. */
    private static void resolveDates(JsonElement e) {
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (v.isJsonPrimitive() && v.getAsJsonPrimitive().isString()) {
                    String resolved = resolveDate(v.getAsString());
                    if (resolved != null) {
                        entry.setValue(new JsonPrimitive(resolved));
                    }
                } else {
                    resolveDates(v);
                }
            }
        } else if (e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) {
                resolveDates(v);
            }
        }
    }

    private static String resolveDate(String s) {
        Matcher m = RELATIVE_DATE.matcher(s);
        if (!m.matches() || !(m.group(3).isEmpty() || m.group(3).startsWith(" "))) {
            return null;
        }
        Calendar c = Calendar.getInstance();
        if (m.group(1) != null) {
            int days = Integer.parseInt(m.group(2));
            c.add(Calendar.DAY_OF_MONTH, "-".equals(m.group(1)) ? -days : days);
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + m.group(3);
    }
}
