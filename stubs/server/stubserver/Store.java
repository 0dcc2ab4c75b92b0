// Stand-in server replacement for the app's server: in-memory state seeded from stubs/data/seed.json, and the answer for each path.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.stream.Collectors;

class Store {
	record Rec(String kind, String title, String time, String cost, String phones) {}
	record Coll(int id, int cls, int item) {}
	record Sent(int id, int item, int type, String title, String time, String phone, String audio) {}
	record Custom(int id, String user, int type, String desc, String audio, int duration) {}

	static class User {
		String id, phone, pwd, name, invite, invitedBy;
		int balance, recharges;
		final List<Rec> records = new ArrayList<>();
		final List<Coll> collections = new ArrayList<>();
		final List<Sent> sent = new ArrayList<>();
		final List<String> parts = new ArrayList<>();
	}

	private static final int[] DELAY_MINUTES = {0, 1, 5, 15};
	private final JsonObject seed;
	private final String base;
	private final List<JsonObject> catalogue = new ArrayList<>();
	private final List<String> types = new ArrayList<>(), tags = new ArrayList<>(), keywords = new ArrayList<>();
	private final Map<String, User> users = new LinkedHashMap<>();
	private final Map<String, String> outbox = new HashMap<>(), unusedCodes = new HashMap<>();
	private final List<Custom> customs = new ArrayList<>();
	final Map<String, byte[]> uploads = new HashMap<>();
	private final Random random = new Random();
	private int nextUser = 10001, nextCustom = 50001, nextColl = 1, nextSent = 1, nextUpload = 1;

	Store(String seedJson) {
		seed = JsonParser.parseString(seedJson).getAsJsonObject();
		base = seed.get("fileBase").getAsString();
		seed.getAsJsonArray("comments").forEach(e -> catalogue.add(e.getAsJsonObject()));
		seed.getAsJsonArray("types").forEach(e -> types.add(e.getAsString()));
		seed.getAsJsonArray("searchTags").forEach(e -> tags.add(e.getAsString()));
		seed.getAsJsonArray("keywords").forEach(e -> keywords.add(e.getAsString()));
	}

	/** A JsonObject, a String (plain text) or null (404). */
	Object answer(String path, Map<String, String> q, byte[] body, String contentType) {
		User u = users.get(q.getOrDefault("userid", ""));
		switch (path) {
		case "/sms": return outbox.get(q.getOrDefault("phone", ""));
		case "/App_Service/GetCommentList": return list(recommended());
		case "/App_Service/GetClassCommentList": return list(page(comments(c -> type(c) == num(q.get("tag"), -1)), q));
		case "/App_Service/CommentListId": return detail(u, num(q.get("commentId"), -1), num(q.get("type"), 0) == 1);
		case "/App_Service/CollectionAdd": return collect(u, num(q.get("ClassID"), 0), num(q.get("CommentID"), -1));
		case "/App_Service/Collection": return list(page(u == null ? List.of() : u.collections, q).stream().map(this::collRow).toList());
		case "/App_Service/CollectionDel": return uncollect(u, num(q.get("id"), -1));
		case "/App_Service/CentreElderly": return centre(u);
		case "/App_Service/RevisedData": return revise(u, q);
		case "/App_Service/Integral": return integral(u, q);
		case "/App_Service/DianshRecord": return records(u, q, r -> true);
		case "/App_Service/XiaoFeiRecord": return records(u, q, r -> r.kind().equals("order"));
		case "/App_Service/GetVersion": return version();
		case "/App_Service/RegUser": return register(q);
		case "/App_Service/SendJiLu": return list(page(u == null ? List.of() : reversed(u.sent), q).stream().map(this::sentRow).toList());
		case "/App_Service/WrietInvite": return invite(u, q.getOrDefault("invite", "").trim());
		case "/Shop_Service/UserCustom": return list(page(reversed(customsOf(u)), q).stream().map(this::customRow).toList());
		case "/Shop_Service/Integral": return share(u, num(q.get("fenshu"), -1), q.getOrDefault("shuoming", ""));
		case "/Api_Service/SearchTags": return list(page(tags, q).stream().map(t -> obj("tag", t)).toList());
		case "/Api_Service/GetSearchKeywords": return list(page(keywords.stream().filter(k -> k.contains(q.getOrDefault("Keywords", ""))).toList(), q)
				.stream().map(k -> obj("keywords", k)).toList());
		case "/Api_Service/SetSearchKeywords": return saveKeyword(q.getOrDefault("Keywords", "").trim());
		case "/Api_Service/CommentListSelete": return search(q, c -> (str(c, "title") + str(c, "description")).contains(q.getOrDefault("TStr", "")));
		case "/Api_Service/CommentSceneDesc": return search(q, c -> types.get(type(c)).equals(q.get("TStr"))
				|| c.getAsJsonArray("tags").contains(new JsonPrimitive(q.getOrDefault("TStr", ""))));
		case "/RegAct/GetRegCode": return smsCode(str(json(body), "Phone"));
		case "/RegAct/UserLogin": return login(json(body));
		case "/ADlist/GetADlist": return ads();
		case "/ReservationAct/Reservation": return reserve(json(body));
		case "/CustomAct/DeleteComment": return deleteCustom(json(body));
		case "/upload": return upload(StubServer.multipart(body, contentType));
		case "/do.aspx": q.putAll(StubServer.form(new String(body, StandardCharsets.UTF_8))); return recharge(q);
		default: return null;
		}
	}

	private List<JsonObject> recommended() {
		List<JsonObject> rows = new ArrayList<>();
		int per = seed.get("recommendPerType").getAsInt();
		for (int t = 0; t < types.size(); t++) {
			final int type = t;
			comments(c -> type(c) == type).stream().limit(per).forEach(rows::add);
		}
		return rows;
	}

	private JsonObject detail(User u, int id, boolean custom) {
		boolean collected = u != null && u.collections.stream().anyMatch(c -> c.cls() == (custom ? 1 : 0) && c.item() == id);
		if (custom) {
			Custom c = custom(id);
			return c == null ? null : obj("commentId", id, "title", c.desc(), "description", c.desc(), "audioUrl", c.audio(),
					"cost", seed.get("customCost").getAsString(), "iscollection", collected ? "1" : "0", "duration", String.valueOf(c.duration()));
		}
		JsonObject c = comment(id);
		return c == null ? null : obj("commentId", id, "title", str(c, "title"), "description", str(c, "description"), "audioUrl", base + str(c, "audio"),
				"cost", str(c, "cost"), "iscollection", collected ? "1" : "0", "duration", str(c, "duration"));
	}

	private JsonObject collect(User u, int cls, int id) {
		if (u == null || (cls == 1 ? custom(id) == null : comment(id) == null)) return obj("Success", "参数不合法");
		if (u.collections.stream().anyMatch(c -> c.cls() == cls && c.item() == id)) return obj("Success", "已经收藏过了");
		u.collections.add(new Coll(nextColl++, cls, id));
		return obj("Success", "收藏成功");
	}

	private JsonObject collRow(Coll c) {
		if (c.cls() == 1) {
			Custom x = custom(c.item());
			return obj("id", c.id(), "resourceid", c.item(), "className", 1, "title", x.desc(), "description", x.desc(),
					"imgurl", base + seed.get("customImage").getAsString());
		}
		JsonObject x = comment(c.item());
		return obj("id", c.id(), "resourceid", c.item(), "className", 0, "title", str(x, "title"), "description", str(x, "description"),
				"imgurl", base + str(x, "img"));
	}

	private JsonObject uncollect(User u, int id) {
		if (u == null || !u.collections.removeIf(c -> c.id() == id)) return obj("count", 1, "Success", "该收藏不存在");
		return obj("count", 0, "Success", "删除收藏成功");
	}

	private JsonObject centre(User u) {
		if (u == null) return obj("count", 0, "DataList", "");
		JsonObject info = obj("balance", String.valueOf(u.balance), "collecount", u.collections.size(), "customcount", customsOf(u).size(),
				"phone", u.phone, "userName", u.name, "userid", u.id, "userimg", base + seed.get("userImage").getAsString(), "id", u.invite,
				"usecount", u.records.stream().filter(r -> r.kind().equals("order")).count(), "rechargecount", u.recharges);
		return obj("count", 1, "DataList", info.toString());
	}

	private JsonObject revise(User u, Map<String, String> q) {
		if (u == null) return obj("count", 1, "Success", "参数不合法");
		if (q.containsKey("username")) {
			if (q.get("username").trim().isEmpty()) return obj("count", 1, "Success", "用户名不能为空");
			u.name = q.get("username").trim();
			return obj("count", 0, "Success", "用户名修改成功");
		}
		if (!u.pwd.equals(q.get("pwdCheck"))) return obj("count", 1, "Success", "原密码错误");
		if (q.getOrDefault("pwd", "").isEmpty()) return obj("count", 1, "Success", "新密码不能为空");
		u.pwd = q.get("pwd");
		return obj("count", 0, "Success", "密码修改成功");
	}

	/** "每日签到" (the daily sign-up) is granted once a day; any other note (邀请好友) each time. */
	private JsonObject integral(User u, Map<String, String> q) {
		int n = num(q.get("fenshu"), -1);
		String what = q.getOrDefault("shuoming", "");
		if (u == null || n < 0) return obj("count", 2, "Success", "参数不合法");
		if (what.equals("每日签到") && u.records.stream().anyMatch(r -> r.kind().equals("integral") && r.title().equals(what) && r.time().startsWith(today())))
			return obj("count", 1, "Success", "今天已" + what + "，明天再来");
		credit(u, n, "integral", what);
		return obj("count", 0, "Success", what + "成功，积分+" + n);
	}

	private JsonObject share(User u, int n, String what) {
		if (u == null || n < 0) return obj("Success", "参数不合法");
		if (u.records.stream().filter(r -> r.kind().equals("share") && r.time().startsWith(today())).count() >= seed.get("shareDailyCap").getAsInt())
			return obj("Success", "已达到上限");
		credit(u, n, "share", what);
		return obj("Success", "操作成功");
	}

	private JsonObject records(User u, Map<String, String> q, Predicate<Rec> which) {
		List<Rec> rows = u == null ? List.of() : reversed(u.records).stream().filter(which).toList();
		return list(page(rows, q).stream().map(r -> obj("title", r.title(), "addtime", r.time(), "cost", r.cost(), "phones", r.phones())).toList());
	}

	private JsonObject version() {
		JsonObject v = seed.getAsJsonObject("version");
		return obj("VersionInt", v.get("VersionInt").getAsInt(), "Version", str(v, "Version"), "apkurl", base + str(v, "apk"), "notes", str(v, "notes"));
	}

	/** falg 0 registers a new phone, falg 1 sets a new password; both need the last code sent to the phone. */
	private JsonObject register(Map<String, String> q) {
		String phone = q.getOrDefault("phone", ""), pwd = q.getOrDefault("password", "");
		User u = users.values().stream().filter(x -> x.phone.equals(phone)).findFirst().orElse(null);
		boolean codeOk = unusedCodes.containsKey(phone) && unusedCodes.get(phone).equals(q.get("code"));
		boolean retrieve = "1".equals(q.get("falg"));
		if (retrieve && u == null) return obj("count", 1, "Success", "该手机号尚未注册", "userid", "");
		if (!retrieve && u != null) return obj("count", 1, "Success", "该手机号已注册", "userid", "");
		if (!codeOk) return obj("count", 3, "Success", "验证码错误", "userid", "");
		if (pwd.isEmpty()) return obj("count", 1, "Success", "密码不能为空", "userid", "");
		unusedCodes.remove(phone);
		if (retrieve) {
			u.pwd = pwd;
			return obj("count", 0, "Success", "密码已重置，请用新密码登录", "userid", u.id);
		}
		u = new User();
		u.id = String.valueOf(nextUser++);
		u.phone = phone;
		u.pwd = pwd;
		u.name = "用户" + phone.substring(Math.max(0, phone.length() - 4));
		u.invite = Integer.toString(Integer.parseInt(u.id) * 7 + 100000, 36).toUpperCase();
		users.put(u.id, u);
		credit(u, seed.get("newUserBalance").getAsInt(), "bonus", "新用户注册赠送");
		if (!q.getOrDefault("Invitation", "").isBlank()) invite(u, q.get("Invitation").trim());
		return obj("count", 0, "Success", "注册成功", "userid", u.id);
	}

	private JsonObject invite(User u, String code) {
		User from = users.values().stream().filter(x -> x.invite.equalsIgnoreCase(code)).findFirst().orElse(null);
		if (u == null || from == null || from == u || u.invitedBy != null) return obj("count", 1, "Success", "邀请码无效或已使用过邀请码");
		u.invitedBy = from.id;
		int reward = seed.get("inviteReward").getAsInt();
		credit(u, reward, "invite", "填写邀请码奖励");
		credit(from, reward, "invite", "邀请好友奖励");
		return obj("count", 0, "Success", "邀请码提交成功");
	}

	private JsonObject customRow(Custom c) {
		return obj("CommentId", c.id(), "CommentType", c.type(), "Description", c.desc(), "Cost", seed.get("customCost").getAsString(),
				"AudioUrl", c.audio());
	}

	private JsonObject sentRow(Sent s) {
		// addtime carries a ".0" tail: the send-record list shows it without its last two characters.
		return obj("id", s.id(), "commentid", String.valueOf(s.item()), "type", s.type(), "title", s.title(), "addtime", s.time() + ".0",
				"flagstr", "发送成功", "phone", s.phone(), "audiourl", s.audio());
	}

	private JsonObject saveKeyword(String k) {
		if (k.isEmpty()) return obj("count", 1, "Success", "关键字不能为空");
		if (!keywords.contains(k)) keywords.add(0, k);
		return obj("count", 0, "Success", "保存成功");
	}

	private JsonObject search(Map<String, String> q, Predicate<JsonObject> match) {
		return list(page(comments(match), q));
	}

	private JsonObject smsCode(String phone) {
		if (!phone.matches("1\\d{10}")) return obj("Success", false, "Info", "手机号码格式不正确");
		outbox.put(phone, String.format("%06d", random.nextInt(1000000)));
		unusedCodes.put(phone, outbox.get(phone));
		return obj("Success", true, "Info", "验证码已发送");
	}

	private JsonObject login(JsonObject b) {
		User u = users.values().stream().filter(x -> x.phone.equals(str(b, "Phone"))).findFirst().orElse(null);
		if (u == null) return obj("Success", false, "Info", "该手机号尚未注册", "Phone", "", "UserId", "");
		if (!u.pwd.equals(str(b, "Psw"))) return obj("Success", false, "Info", "密码错误", "Phone", "", "UserId", "");
		return obj("Success", true, "Info", "登录成功", "Phone", u.phone, "UserId", u.id);
	}

	private JsonObject ads() {
		List<JsonObject> rows = new ArrayList<>();
		for (JsonElement e : seed.getAsJsonArray("ads"))
			rows.add(obj("ImageUrl", base + str(e.getAsJsonObject(), "image"), "LinkUrl", str(e.getAsJsonObject(), "link")));
		return list(rows);
	}

	/** Takes cost x phones from the balance, keeps a consume record and one send record per phone. */
	private JsonObject reserve(JsonObject b) {
		User u = users.get(str(b, "UserId"));
		if (u == null) return obj("Success", false, "FailInfo", "用户不存在，请重新登录");
		int id = num(str(b, "CommentId"), -1), type = num(str(b, "Type"), 0);
		Custom c = type == 1 ? custom(id) : null;
		JsonObject x = type == 1 ? null : comment(id);
		if (c == null && x == null) return obj("Success", false, "FailInfo", "该语音不存在");
		List<String> phones = new ArrayList<>();
		if (b.has("PhoneList") && b.get("PhoneList").isJsonArray())
			b.getAsJsonArray("PhoneList").forEach(e -> { if (!str(e.getAsJsonObject(), "Phone").isEmpty()) phones.add(str(e.getAsJsonObject(), "Phone")); });
		if (phones.isEmpty()) return obj("Success", false, "FailInfo", "请填写接收号码");
		int total = phones.size() * (c != null ? seed.get("customCost").getAsInt() : x.get("cost").getAsInt());
		if (u.balance < total) return obj("Success", false, "FailInfo", "积分不足，请先充值");
		String title = c != null ? c.desc() : str(x, "title"), audio = c != null ? c.audio() : base + str(x, "audio");
		u.balance -= total;
		u.records.add(new Rec("order", title, time(0), "-" + total, String.join(",", phones)));
		int delay = DELAY_MINUTES[Math.max(0, Math.min(3, num(str(b, "Time"), 0)))];
		for (String p : phones) u.sent.add(new Sent(nextSent++, id, type, title, time(delay), p, audio));
		return obj("Success", true, "FailInfo", "");
	}

	private JsonObject deleteCustom(JsonObject b) {
		int id = num(str(b, "CommentId"), -1);
		if (!customs.removeIf(c -> c.id() == id && c.user().equals(str(b, "UserId")))) return obj("Success", false);
		users.values().forEach(x -> x.collections.removeIf(c -> c.cls() == 1 && c.item() == id));
		return obj("Success", true);
	}

	/** One file per request; the last one (Current = Total) creates the user's item from the first file. */
	private JsonObject upload(Map<String, Object> f) {
		User u = users.get(String.valueOf(f.get("UserId")));
		byte[] file = (byte[]) f.get("file");
		if (u == null || file == null) return obj("Command", "CreateComment", "Success", false);
		int current = num((String) f.get("Current"), 1), total = num((String) f.get("Total"), 1);
		if (current <= 1) u.parts.clear();
		String name = "u" + nextUpload++ + "_" + String.valueOf(f.get("filename")).replaceAll("[^A-Za-z0-9._-]", "_");
		uploads.put(name, file);
		u.parts.add(name);
		if (current < total) return obj("Command", "NextFile", "Success", true);
		byte[] first = uploads.get(u.parts.get(0));
		customs.add(new Custom(nextCustom++, u.id, num((String) f.get("CommentType"), 1), String.valueOf(f.getOrDefault("Description", "")),
				base + u.parts.get(0), seconds(first)));
		u.parts.clear();
		return obj("Command", "CreateComment", "Success", true);
	}

	private JsonObject recharge(Map<String, String> p) {
		User u = users.get(p.getOrDefault("param1", ""));
		int n = num(p.get("param2"), -1);
		if (!"SyMUpdateBalance".equals(p.get("action")) || u == null || n <= 0) return obj("Command", p.getOrDefault("action", ""), "Success", false);
		u.recharges++;
		credit(u, n, "recharge", "充值");
		return obj("Command", "SyMUpdateBalance", "Success", true, "UserId", u.id, "Balance", String.valueOf(u.balance));
	}

	private void credit(User u, int n, String kind, String title) {
		u.balance += n;
		u.records.add(new Rec(kind, title, time(0), "+" + n, ""));
	}

	/** Length in whole seconds of a PCM WAV file, 0 for anything else. */
	private static int seconds(byte[] b) {
		if (b.length < 44 || !new String(b, 0, 4, StandardCharsets.ISO_8859_1).equals("RIFF")) return 0;
		int rate = (b[28] & 0xff) | (b[29] & 0xff) << 8 | (b[30] & 0xff) << 16 | (b[31] & 0xff) << 24;
		return rate <= 0 ? 0 : (b.length - 44) / rate;
	}

	private List<JsonObject> comments(Predicate<JsonObject> match) {
		return catalogue.stream().filter(match).map(c -> obj("commentId", c.get("commentId").getAsInt(), "commentTypeId", type(c),
				"className", types.get(type(c)), "title", str(c, "title"), "description", str(c, "description"), "imgurl", base + str(c, "img")))
				.collect(Collectors.toList());
	}

	private JsonObject comment(int id) {
		return catalogue.stream().filter(c -> c.get("commentId").getAsInt() == id).findFirst().orElse(null);
	}

	private Custom custom(int id) {
		return customs.stream().filter(c -> c.id() == id).findFirst().orElse(null);
	}

	private List<Custom> customsOf(User u) {
		return customs.stream().filter(c -> u != null && c.user().equals(u.id)).toList();
	}

	private static int type(JsonObject c) {
		return c.get("commentTypeId").getAsInt();
	}

	private static <T> List<T> reversed(List<T> l) {
		List<T> r = new ArrayList<>(l);
		java.util.Collections.reverse(r);
		return r;
	}

	/** Rows of page "page" (from 1) of "iis" rows each. */
	private static <T> List<T> page(List<T> all, Map<String, String> q) {
		int iis = num(q.get("iis"), 10), page = Math.max(1, num(q.get("page"), 1));
		long from = (long) (page - 1) * iis;
		return iis <= 0 || from >= all.size() ? List.of() : all.subList((int) from, (int) Math.min(all.size(), from + iis));
	}

	private static JsonObject list(List<JsonObject> rows) {
		JsonArray a = new JsonArray();
		rows.forEach(a::add);
		return obj("count", rows.size(), "DataList", a);
	}

	private static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			Object v = kv[i + 1];
			if (v instanceof JsonElement e) o.add((String) kv[i], e);
			else if (v instanceof Number n) o.addProperty((String) kv[i], n);
			else if (v instanceof Boolean b) o.addProperty((String) kv[i], b);
			else o.addProperty((String) kv[i], String.valueOf(v));
		}
		return o;
	}

	private static JsonObject json(byte[] body) {
		try {
			JsonElement e = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
			return e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
		} catch (RuntimeException e) {
			return new JsonObject();
		}
	}

	private static String str(JsonObject o, String k) {
		JsonElement e = o.get(k);
		return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
	}

	private static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	private static String today() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	private static String time(int plusMinutes) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + plusMinutes * 60000L));
	}
}
