package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

/**
 * Stand-in for the app's server www.sportapp.example (ports 8002, 8100 and 80 of GetUrl), bound to
 * 127.0.0.1; stubs/hosts maps the name there. It answers every call the app makes from state kept in
 * memory, seeded at start from seed.json next to this file (or the file named by -Dserver.seed).
 * Calls are "Area/Call/arg1,arg2,..." paths; JSON bodies for the app's POSTs, multipart for uploads.
 * Images it has no upload for are plain one-colour PNGs, videos a few placeholder bytes.
 * Start: main() (blocks) or start() (once, in-process).
 */
public final class AppServer {

	static final int[] PORTS = { 8002, 8100, 80 };
	/** The app counts weekdays in GMT+8, so "today" is taken there too. */
	static final ZoneId ZONE = ZoneId.of("GMT+08:00");
	static final String[] PROFILE = { "gUID", "iD", "loginName", "cipher", "realName", "sex", "birthYear",
			"bodyHeight", "bodyWeight", "targetWeight", "preferencePlace", "aim", "intensity", "phone",
			"addressProvince", "addressCity", "addressArea", "addressDetail", "remark", "avatar", "deviceID" };
	static final Set<String> INT_FIELDS = Set.of("iD", "birthYear", "bodyHeight", "bodyWeight", "targetWeight");
	/** Calls without a trailing slash or arguments. */
	static final Set<String> PLAIN = Set.of("User/Reg", "User/SendVCode", "User/UpdatePersonalInfo",
			"OnlineService/Feedback", "Plan/AddUserRecord");
	static final List<String> FILE_DIRS = List.of("images/", "img_newsThumb/", "Content/", "thumb_club/",
			"photo_trainer/", "lesson_vedio/", "fit_vedio/");

	private static boolean started;
	static final Map<String, List<Map<String, Object>>> db = new HashMap<>();
	/** Uploaded files by path, e.g. "images/avatar/3.jpg". */
	static final Map<String, byte[]> files = new HashMap<>();

	record Reply(int status, String type, byte[] bytes) {
	}

	public static void main(String[] args) throws InterruptedException {
		start();
		Thread.currentThread().join();
	}

	@SuppressWarnings("unchecked")
	public static synchronized void start() {
		if (started)
			return;
		try {
			Map<String, Object> seed = (Map<String, Object>) Json.parse(readSeed());
			for (String k : List.of("users", "fits", "plans", "myPlans", "records", "news", "favs", "albums",
					"trainers", "messages", "clubs", "photos", "comments", "feedback", "sms"))
				db.put(k, (List<Map<String, Object>>) seed.getOrDefault(k, new ArrayList<>()));
			List<HttpServer> servers = new ArrayList<>();
			for (int port : PORTS) {
				HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				s.createContext("/", AppServer::handle);
				s.setExecutor(Executors.newCachedThreadPool(r -> {
					Thread t = new Thread(r, "app-server");
					t.setDaemon(true);
					return t;
				}));
				servers.add(s);
			}
			// started from a daemon thread, the servers' own threads are daemons too, so an
			// in-process server does not keep the JVM alive (main() blocks on its own)
			Thread starter = new Thread(() -> servers.forEach(HttpServer::start));
			starter.setDaemon(true);
			starter.start();
			starter.join();
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (InterruptedException e) {
			throw new IllegalStateException(e);
		}
		started = true;
		log("server stand-in for www.sportapp.example on 127.0.0.1 ports 8002, 8100, 80");
	}

	private static String readSeed() throws IOException {
		Path p = Path.of(System.getProperty("server.seed", "stubs/server/seed.json"));
		if (Files.exists(p))
			return Files.readString(p);
		InputStream found = AppServer.class.getResourceAsStream("seed.json"); // stubs/ on the class path
		try (InputStream in = found != null ? found : AppServer.class.getResourceAsStream("/seed.json")) {
			if (in == null)
				throw new IOException("seed.json not found at " + p.toAbsolutePath() + " nor on the class path");
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	static void log(String s) {
		System.out.println("[server] " + s);
	}

	private static void handle(HttpExchange ex) throws IOException {
		Reply r;
		// the raw scheme-specific part keeps a path that starts with "//" (GetUrl makes some) whole
		String path = ex.getRequestURI().getRawSchemeSpecificPart().replaceFirst("\\?.*", "")
				.replaceAll("/+", "/").replaceFirst("^/", "");
		try {
			byte[] body = ex.getRequestBody().readAllBytes();
			synchronized (AppServer.class) {
				r = route(ex, path, body);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			r = text(500, "server error: " + e);
		}
		log(ex.getRequestMethod() + " " + ex.getLocalAddress().getPort() + " /" + path + " -> " + r.status());
		ex.getResponseHeaders().set("Content-Type", r.type());
		boolean head = ex.getRequestMethod().equals("HEAD");
		ex.sendResponseHeaders(r.status(), head || r.bytes().length == 0 ? -1 : r.bytes().length);
		if (!head)
			ex.getResponseBody().write(r.bytes());
		ex.close();
	}

	// ---------------------------------------------------------------- routing

	private static Reply route(HttpExchange ex, String path, byte[] raw) {
		String name = path, argText = "";
		int slash = path.lastIndexOf('/');
		if (!PLAIN.contains(path) && slash >= 0) {
			name = path.substring(0, slash);
			argText = path.substring(slash + 1);
		}
		String[] a = argText.split(",", -1);
		for (int k = 0; k < a.length; k++)
			a[k] = decode(a[k]);
		String ctype = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
		switch (name) {
		// --- account
		case "User/MemberLogin": return login(argText.split(",", -1));
		case "User/GetInfo": return profile(find("users", "iD", a[0]));
		case "User/GetInfoByGUID": return profile(find("users", "gUID", a[0]));
		case "User/Reg": return register(body(raw));
		case "User/UpdatePersonalInfo": return updateProfile(body(raw));
		case "User/SendVCode": return sendSms(body(raw));
		case "User/UploadAvatar": return uploadAvatar(multipart(raw, ctype));
		case "OnlineService/Feedback": return feedback(body(raw));
		// --- plans
		case "Plan/GetPlanList_Filter": return planList(body(raw));
		case "Plan/GetPlanItems_User": return planItems(num(a, 0), num(a, 1));
		case "Plan/GetMyPlanList": return json(myPlans(num(a, 0), 0));
		case "Plan/GetMyPlanWeekday": return json(myPlans(num(a, 0), num(a, 1)));
		case "Plan/HasInMyPlan": return result(myPlan(num(a, 0), num(a, 1)) != null ? 1 : 0);
		case "Plan/AddToMyPlan": return addToMyPlan(num(a, 0), num(a, 1));
		case "Plan/DeleteFromMyPlan": return result(db.get("myPlans").remove(find("myPlans", "ID", a[0])) ? 1 : 0);
		case "Plan/SetWeekday": return setWeekday(a);
		case "Fit/GetInfo": return fit(find("fits", "ID", a[0]));
		case "Plan/AddUserRecord": return addRecord(body(raw));
		case "Plan/TodayFinishedCal": return result(Math.round(finishedToday(num(a, 0))));
		case "Plan/TodaySumCal": return result(Math.round(targetToday(num(a, 0))));
		// --- fitness class, favourites, clubs
		case "Lesson/GetNewsList": return newsList(num(a, 0));
		case "Lesson/Pages/ShowNews": return newsPage(find("news", "iD", a[0]));
		case "Lesson/IsMyFav": return result(fav(num(a, 0), num(a, 1)) != null ? 1 : 0);
		case "Lesson/News/AddToFav": return toggleFav(num(a, 0), num(a, 1));
		case "Lesson/GetFavList": return favList(num(a, 0));
		case "Lesson/Vedio/GetAlbumList": return json(pickAll(db.get("albums"), "iD", "albumName", "thumb", "intro", "sumCounter"));
		case "Lesson/Vedio/GetVedioList": return lessons(find("albums", "iD", a[0]));
		case "Club/GetClubList": return json(pickAll(db.get("clubs"), "iD", "clubName", "address", "phone", "thumb"));
		case "Club/Pages/ShowInfo": return clubPage(find("clubs", "iD", a[0]));
		// --- trainer questions
		case "Trainer/GetTrainerList": return trainerList();
		case "Trainer/GetMyAskList": return askList(num(a, 0));
		case "Trainer/GetAskRecord": return askRecord(num(a, 0), num(a, 1));
		case "Trainer/AddAskInfo": return addAsk(body(raw));
		case "Trainer/ReadMessage": return readMessages(num(a, 0), num(a, 1));
		case "Trainer/NewMessageCount": return unreadCount(num(a, 0));
		// --- photo community
		case "PhotoShow/GetPhotoListNewest": return photoList(null, Comparator.comparing(p -> -n(p, "ID")));
		case "PhotoShow/GetPhotoListHot":
			return photoList(null, Comparator.<Map<String, Object>>comparingInt(p -> -likers(p).size())
					.thenComparing(p -> -n(p, "ID")));
		case "PhotoShow/GetPhotoList": return photoList(num(a, 0), Comparator.comparing(p -> -n(p, "ID")));
		case "PhotoShow/GetPhotoComments": return comments(num(a, 0));
		case "PhotoShow/AddLike": return addLike(num(a, 0), num(a, 1));
		case "PhotoShow/AddComment": return addComment(form(raw));
		case "PhotoShow/AddPhoto": return addPhoto(multipart(raw, ctype));
		default: return file(ex, path);
		}
	}

	// ---------------------------------------------------------------- account

	/** Arguments: type, account (URLEncoder-encoded, so a '+' is a space), password, platform. */
	private static Reply login(String[] raw) {
		String account = raw.length > 1 ? decode(raw[1].replace('+', ' ')) : "";
		String password = raw.length > 2 ? decode(raw[2]) : "";
		Map<String, Object> u = find("users", "loginName", account);
		if (u == null || !password.equals(u.get("cipher")))
			return result(0);
		return result(n(u, "iD"));
	}

	private static Reply profile(Map<String, Object> u) {
		return u == null ? notFound() : json(pick(u, PROFILE));
	}

	private static Reply register(Map<String, Object> b) {
		String login = str(b, "loginName").trim(), cipher = str(b, "cipher");
		if (login.isEmpty() || cipher.isEmpty())
			return result(-1);
		if (find("users", "loginName", login) != null)
			return result(-202);
		Map<String, Object> u = new LinkedHashMap<>();
		for (String k : PROFILE)
			u.put(k, INT_FIELDS.contains(k) ? toInt(b.get(k), 0) : str(b, k));
		u.put("iD", nextId("users", "iD"));
		u.put("gUID", str(b, "GUID"));
		u.put("loginName", login);
		u.put("avatar", "");
		db.get("users").add(u);
		return result(1);
	}

	/** The user is the body's "id". */
	private static Reply updateProfile(Map<String, Object> b) {
		Map<String, Object> u = find("users", "iD", b.get("id"));
		if (u == null)
			return result(0);
		for (String k : List.of("birthYear", "sex", "bodyHeight", "bodyWeight", "targetWeight", "phone",
				"addressProvince", "addressCity", "addressArea"))
			if (b.containsKey(k))
				u.put(k, INT_FIELDS.contains(k) ? toInt(b.get(k), 0) : str(b, k));
		return result(1);
	}

	/** Stands in for the SMS gateway: records the message; 0 means sent. */
	private static Reply sendSms(Map<String, Object> b) {
		String phone = str(b, "phoneNumber");
		if (phone.isEmpty())
			return result(-1);
		db.get("sms").add(map("phoneNumber", phone, "message", str(b, "message"), "time", now("yyyy-MM-dd HH:mm:ss")));
		log("SMS to " + phone + ": " + str(b, "message"));
		return result(0);
	}

	/** The file part is named "<userId>.jpg"; answers the avatar's file name. */
	private static Reply uploadAvatar(Map<String, Object> m) {
		String name = str(m, "filename").replaceFirst(".*/", "");
		if (!m.containsKey("file") || name.isEmpty())
			return new Reply(400, "application/json; charset=utf-8", Json.write(map("result", "")).getBytes(StandardCharsets.UTF_8));
		files.put("images/avatar/" + name, (byte[]) m.get("file"));
		Map<String, Object> u = find("users", "iD", name.replaceFirst("\\..*", ""));
		if (u != null)
			u.put("avatar", name);
		return result(name);
	}

	private static Reply feedback(Map<String, Object> b) {
		if (find("users", "iD", b.get("userID")) == null || str(b, "feedback").trim().isEmpty())
			return result(0);
		db.get("feedback").add(map("userID", toInt(b.get("userID"), -1), "title", str(b, "title"),
				"feedback", str(b, "feedback"), "time", now("yyyy-MM-dd HH:mm:ss")));
		return result(1);
	}

	// ---------------------------------------------------------------- plans

	/** part: -1 all plans, 0 body-part plans, 1 whole-body plans. */
	private static Reply planList(Map<String, Object> b) {
		int part = toInt(b.get("part"), -1);
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> p : db.get("plans")) {
			if (part >= 0 && n(p, "whole") != part)
				continue;
			Map<String, Object> row = pick(p, "ID", "planName", "GUID", "type_part", "type_place", "thumb", "type_match", "remark");
			row.put("counterLike", where("myPlans", "planID", p.get("ID")).size());
			out.add(row);
		}
		return json(out);
	}

	@SuppressWarnings("unchecked")
	private static Reply planItems(int userId, int planId) {
		Map<String, Object> plan = find("plans", "ID", planId);
		if (plan == null)
			return json(List.of());
		Map<String, Object> mine = myPlan(userId, planId);
		String today = LocalDate.now(ZONE).toString();
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> it : (List<Map<String, Object>>) plan.get("items")) {
			Map<String, Object> row = pick(it, "ID", "fitID", "itemContent", "sortID", "theGroup", "theNumber", "theUnit");
			row.put("ID", String.valueOf(it.get("ID")));
			row.put("planID", planId);
			row.putAll(pick(plan, "planName", "type_match", "type_place", "type_part"));
			row.put("hasFinished", db.get("records").stream().filter(r -> n(r, "userID") == userId
					&& String.valueOf(it.get("ID")).equals(r.get("planItemID")) && today.equals(r.get("date"))).count());
			row.put("myPlanID", mine == null ? "0" : String.valueOf(mine.get("ID")));
			out.add(row);
		}
		return json(out);
	}

	/** weekday 0: all my plans with their weekday flags; 1..7: the plans set for that weekday. */
	private static List<Object> myPlans(int userId, int weekday) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> mp : where("myPlans", "userID", userId)) {
			if (weekday > 0 && n(mp, "weekday" + weekday) != 1)
				continue;
			Map<String, Object> plan = find("plans", "ID", mp.get("planID"));
			Map<String, Object> row = map("ID", String.valueOf(mp.get("ID")), "planID", n(mp, "planID"));
			row.putAll(pick(plan, "planName", "planDays", "remark"));
			row.put("counterDays", db.get("records").stream().filter(r -> n(r, "userID") == userId
					&& n(r, "planID") == n(mp, "planID")).map(r -> r.get("date")).distinct().count());
			if (weekday == 0)
				for (int d = 1; d <= 7; d++)
					row.put("weekday" + d, n(mp, "weekday" + d));
			out.add(row);
		}
		return out;
	}

	private static Map<String, Object> myPlan(int userId, int planId) {
		return where("myPlans", "userID", userId).stream().filter(mp -> n(mp, "planID") == planId).findFirst().orElse(null);
	}

	/** 1 added, 2 already in my plans, 0 no such user or plan. A new plan is set for every weekday. */
	private static Reply addToMyPlan(int userId, int planId) {
		if (find("users", "iD", userId) == null || find("plans", "ID", planId) == null)
			return result(0);
		if (myPlan(userId, planId) != null)
			return result(2);
		Map<String, Object> mp = map("ID", nextId("myPlans", "ID"), "userID", userId, "planID", planId);
		for (int d = 1; d <= 7; d++)
			mp.put("weekday" + d, 1);
		db.get("myPlans").add(mp);
		return result(1);
	}

	private static Reply setWeekday(String[] a) {
		Map<String, Object> mp = find("myPlans", "ID", a[0]);
		int day = num(a, 1), state = num(a, 2);
		if (mp == null || day < 1 || day > 7 || (state != 0 && state != 1))
			return result(0);
		mp.put("weekday" + day, state);
		return result(1);
	}

	private static Reply fit(Map<String, Object> f) {
		return f == null ? notFound() : json(pick(f, "breathe", "effect", "theUnit", "point", "place", "cal", "name", "mediaFile"));
	}

	/** The app sends cal 0; the calories are worked out here from the exercise's calories per unit. */
	@SuppressWarnings("unchecked")
	private static Reply addRecord(Map<String, Object> b) {
		int userId = toInt(b.get("userID"), -1), planId = toInt(b.get("planID"), -1);
		Map<String, Object> plan = find("plans", "ID", planId);
		if (find("users", "iD", userId) == null || plan == null)
			return result(0);
		String itemId = str(b, "planItemID");
		Map<String, Object> item = ((List<Map<String, Object>>) plan.get("items")).stream()
				.filter(it -> String.valueOf(it.get("ID")).equals(itemId)).findFirst().orElse(null);
		if (item == null)
			return result(0);
		int group = toInt(b.get("theGroup"), n(item, "theGroup")), number = toInt(b.get("theNumber"), n(item, "theNumber"));
		double cal = calPerUnit(item) * number * Math.max(group, 1);
		db.get("records").add(map("userID", userId, "planID", planId, "planItemID", itemId, "myPlanID", str(b, "myPlanID"),
				"theGroup", group, "theNumber", number, "cal", cal, "date", LocalDate.now(ZONE).toString()));
		return result(1);
	}

	private static double calPerUnit(Map<String, Object> item) {
		Map<String, Object> f = find("fits", "ID", item.get("fitID"));
		return f == null ? 0 : ((Number) f.get("cal")).doubleValue();
	}

	private static double finishedToday(int userId) {
		String today = LocalDate.now(ZONE).toString();
		return db.get("records").stream().filter(r -> n(r, "userID") == userId && today.equals(r.get("date")))
				.mapToDouble(r -> ((Number) r.get("cal")).doubleValue()).sum();
	}

	/** The calories of all items of the user's plans set for today's weekday. */
	@SuppressWarnings("unchecked")
	private static double targetToday(int userId) {
		int weekday = LocalDate.now(ZONE).getDayOfWeek().getValue();
		double sum = 0;
		for (Map<String, Object> mp : where("myPlans", "userID", userId)) {
			Map<String, Object> plan = find("plans", "ID", mp.get("planID"));
			if (plan == null || n(mp, "weekday" + weekday) != 1)
				continue;
			for (Map<String, Object> it : (List<Map<String, Object>>) plan.get("items"))
				sum += calPerUnit(it) * n(it, "theNumber") * Math.max(n(it, "theGroup"), 1);
		}
		return sum;
	}

	// ---------------------------------------------------------------- class, favourites, clubs

	/** kind 1 news, 2 basic knowledge. */
	private static Reply newsList(int kind) {
		return json(pickAll(where("news", "kind", kind), "iD", "title", "thumb"));
	}

	private static Reply newsPage(Map<String, Object> item) {
		return item == null ? notFound() : page(str(item, "title"), str(item, "body"));
	}

	private static Map<String, Object> fav(int userId, int id) {
		return where("favs", "userID", userId).stream().filter(f -> n(f, "id") == id).findFirst().orElse(null);
	}

	/** Toggles: adds the item to the user's favourites or takes it out; 1 done, 0 no such user or item. */
	private static Reply toggleFav(int userId, int id) {
		// the club page sends club ids to this call too (the seed keeps club ids apart from news ids)
		if (find("users", "iD", userId) == null || (find("news", "iD", id) == null && find("clubs", "iD", id) == null))
			return result(0);
		Map<String, Object> f = fav(userId, id);
		if (f != null)
			db.get("favs").remove(f);
		else
			db.get("favs").add(map("userID", userId, "id", id));
		return result(1);
	}

	private static Reply favList(int userId) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> f : where("favs", "userID", userId)) {
			Map<String, Object> item = find("news", "iD", f.get("id"));
			if (item != null)
				out.add(pick(item, "iD", "title"));
		}
		return json(out);
	}

	@SuppressWarnings("unchecked")
	private static Reply lessons(Map<String, Object> album) {
		return album == null ? json(List.of())
				: json(pickAll((List<Map<String, Object>>) album.get("lessons"), "iD", "title", "fileName", "forderName"));
	}

	private static Reply clubPage(Map<String, Object> c) {
		return c == null ? notFound()
				: page(str(c, "clubName"), str(c, "info"), "地址：" + str(c, "address"), "电话：" + str(c, "phone"));
	}

	// ---------------------------------------------------------------- trainer questions

	/** Trainer 0 is the fitness group: the app adds its row itself, so the list leaves it out. */
	private static Reply trainerList() {
		List<Map<String, Object>> ts = new ArrayList<>(db.get("trainers"));
		ts.removeIf(t -> n(t, "ID") == 0);
		ts.sort(Comparator.comparing(t -> n(t, "sortID")));
		return json(pickAll(ts, "ID", "name", "goodAt", "honor", "photo", "position", "sortID", "motto"));
	}

	private static List<Map<String, Object>> conversation(int userId, int trainerId) {
		return where("messages", "userID", userId).stream().filter(m -> n(m, "trainerID") == trainerId).collect(Collectors.toList());
	}

	/** One row per trainer the user has talked to, latest first; iD is the conversation's last message. */
	private static Reply askList(int userId) {
		Map<Integer, Map<String, Object>> last = new LinkedHashMap<>();
		for (Map<String, Object> m : where("messages", "userID", userId))
			last.put(n(m, "trainerID"), m);
		List<Map<String, Object>> rows = new ArrayList<>();
		for (Map<String, Object> m : last.values()) {
			Map<String, Object> t = find("trainers", "ID", m.get("trainerID"));
			Map<String, Object> row = map("iD", n(m, "ID"), "trainerID", n(m, "trainerID"));
			row.putAll(pick(t, "name", "photo", "position"));
			row.put("lastTime", m.get("createTime"));
			rows.add(row);
		}
		rows.sort(Comparator.comparing(r -> -n(r, "iD")));
		return json(rows);
	}

	private static Reply askRecord(int userId, int trainerId) {
		return json(pickAll(conversation(userId, trainerId), "ID", "createTime", "type", "words"));
	}

	/** A message joins the conversation: the user's question (type 0) as read, a trainer's answer unread; 1 stored. */
	private static Reply addAsk(Map<String, Object> b) {
		int userId = toInt(b.get("userID"), -1), trainerId = toInt(b.get("trainerID"), -1), type = toInt(b.get("type"), 0);
		String words = str(b, "words").trim();
		if (find("users", "iD", userId) == null || find("trainers", "ID", trainerId) == null || words.isEmpty())
			return result(0);
		String time = str(b, "createTime").isEmpty() ? now("yyyy年MM月dd日    HH:mm:ss     ") : str(b, "createTime");
		db.get("messages").add(map("ID", nextId("messages", "ID"), "userID", userId, "trainerID", trainerId,
				"createTime", time, "type", type, "words", words, "read", type == 0));
		return result(1);
	}

	/** Marks the conversation read; answers how many messages were unread. */
	private static Reply readMessages(int userId, int trainerId) {
		int count = 0;
		for (Map<String, Object> m : conversation(userId, trainerId))
			if (Boolean.FALSE.equals(m.put("read", true)))
				count++;
		return result(count);
	}

	private static Reply unreadCount(int userId) {
		return result(where("messages", "userID", userId).stream().filter(m -> Boolean.FALSE.equals(m.get("read"))).count());
	}

	// ---------------------------------------------------------------- photo community

	/** owner null: every photo; otherwise that user's photos. */
	private static Reply photoList(Integer owner, Comparator<Map<String, Object>> order) {
		List<Map<String, Object>> ps = new ArrayList<>(owner == null ? db.get("photos") : where("photos", "userID", owner));
		ps.sort(order);
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> p : ps) {
			Map<String, Object> row = pick(p, "ID", "userID", "title", "photo", "createTime");
			row.put("likeCounter", likers(p).size());
			out.add(row);
		}
		return json(out);
	}

	@SuppressWarnings("unchecked")
	private static List<Object> likers(Map<String, Object> photo) {
		return (List<Object>) photo.computeIfAbsent("likers", k -> new ArrayList<>());
	}

	/** Each comment with its writer's loginName and avatar file name (under images/avatar/). */
	private static Reply comments(int photoId) {
		List<Object> out = new ArrayList<>();
		for (Map<String, Object> c : where("comments", "photoID", photoId)) {
			Map<String, Object> row = pick(c, "ID", "photoID", "userID", "content", "corrdinateX", "corrdinateY", "createTime");
			row.putAll(pick(find("users", "iD", c.get("userID")), "loginName", "avatar"));
			out.add(row);
		}
		return json(out);
	}

	/** 1 liked, -2 already liked by this user, 0 no such user or photo. */
	private static Reply addLike(int userId, int photoId) {
		Map<String, Object> p = find("photos", "ID", photoId);
		if (p == null || find("users", "iD", userId) == null)
			return result(0);
		if (likers(p).stream().anyMatch(l -> toInt(l, 0) == userId))
			return result(-2);
		likers(p).add(userId);
		return result(1);
	}

	private static Reply addComment(Map<String, Object> f) {
		int photoId = toInt(f.get("photoID"), -1), userId = toInt(f.get("userID"), -1);
		if (find("photos", "ID", photoId) == null || find("users", "iD", userId) == null || str(f, "content").isEmpty())
			return new Reply(400, "application/json; charset=utf-8", Json.write(map("result", 0)).getBytes(StandardCharsets.UTF_8));
		db.get("comments").add(map("ID", nextId("comments", "ID"), "photoID", photoId, "userID", userId,
				"content", str(f, "content"), "corrdinateX", toInt(f.get("corrdinateX"), 0),
				"corrdinateY", toInt(f.get("corrdinateY"), 0), "createTime", str(f, "createTime")));
		return result(1);
	}

	/** Multipart: userID, title and one file part (whatever its name); served back under images/SNS_PhotoShow/. */
	private static Reply addPhoto(Map<String, Object> m) {
		int userId = toInt(m.get("userID"), -1);
		if (find("users", "iD", userId) == null || !m.containsKey("file"))
			return new Reply(400, "application/json; charset=utf-8", Json.write(map("result", 0)).getBytes(StandardCharsets.UTF_8));
		int id = nextId("photos", "ID");
		String name = id + ".jpg";
		files.put("images/SNS_PhotoShow/" + name, (byte[]) m.get("file"));
		db.get("photos").add(map("ID", id, "userID", userId, "title", str(m, "title"), "photo", name,
				"createTime", now("yyyy年MM月dd日"), "likers", new ArrayList<>()));
		return result(1);
	}

	// ---------------------------------------------------------------- files

	private static final Map<String, byte[]> placeholders = new HashMap<>();
	/** The start of an MP4 file (an "ftyp" box): enough for a placeholder video. */
	private static final byte[] VIDEO = { 0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0,
			'i', 's', 'o', 'm', 'm', 'p', '4', '1' };

	/**
	 * Uploaded files as stored; other images a one-colour PNG (colour from the path); videos (anything
	 * but an image under lesson_vedio/ or fit_vedio/, where album thumbnails live too) placeholder bytes.
	 */
	private static Reply file(HttpExchange ex, String path) {
		if (!ex.getRequestMethod().equals("GET") && !ex.getRequestMethod().equals("HEAD")
				|| FILE_DIRS.stream().noneMatch(path::startsWith))
			return notFound();
		byte[] up = files.get(path);
		if (up != null)
			return new Reply(200, path.endsWith(".png") ? "image/png" : "image/jpeg", up);
		boolean image = path.matches("(?i).*\\.(png|jpe?g|gif)");
		if (!image && (path.startsWith("lesson_vedio/") || path.startsWith("fit_vedio/"))) {
			String range = ex.getRequestHeaders().getFirst("Range");
			if (range == null || range.startsWith("bytes=0-"))
				countPlay(path);
			return new Reply(200, "video/mp4", VIDEO);
		}
		return new Reply(200, "image/png", placeholders.computeIfAbsent(path, AppServer::png));
	}

	/** A lesson video fetched from its start counts as one play of its album. */
	@SuppressWarnings("unchecked")
	private static void countPlay(String path) {
		for (Map<String, Object> album : db.get("albums"))
			for (Map<String, Object> l : (List<Map<String, Object>>) album.get("lessons"))
				if (path.equals("lesson_vedio/" + l.get("forderName") + "/" + l.get("fileName")))
					album.put("sumCounter", n(album, "sumCounter") + 1);
	}

	private static byte[] png(String key) {
		BufferedImage img = new BufferedImage(160, 160, BufferedImage.TYPE_INT_RGB);
		int rgb = Color.HSBtoRGB((key.hashCode() & 0xff) / 255f, 0.4f, 0.85f);
		for (int y = 0; y < 160; y++)
			for (int x = 0; x < 160; x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, "png", out);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return out.toByteArray();
	}

	// ---------------------------------------------------------------- request parsing

	/** Percent-decodes a path argument ('+' is kept). */
	static String decode(String s) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int k = 0; k < s.length(); k++) {
			char c = s.charAt(k);
			if (c == '%' && k + 2 < s.length() && s.substring(k + 1, k + 3).matches("[0-9a-fA-F]{2}")) {
				out.write(Integer.parseInt(s.substring(k + 1, k + 3), 16));
				k += 2;
			} else {
				out.writeBytes(String.valueOf(c).getBytes(StandardCharsets.UTF_8));
			}
		}
		return out.toString(StandardCharsets.UTF_8);
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Object> body(byte[] raw) {
		String s = new String(raw, StandardCharsets.UTF_8).trim();
		return s.startsWith("{") ? (Map<String, Object>) Json.parse(s) : new HashMap<>();
	}

	private static Map<String, Object> form(byte[] raw) {
		Map<String, Object> m = new HashMap<>();
		for (String kv : new String(raw, StandardCharsets.UTF_8).split("&")) {
			int eq = kv.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(kv.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(kv.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	/** Text parts by name; the first file part as "file" (bytes) and "filename". */
	private static Map<String, Object> multipart(byte[] raw, String ctype) {
		Map<String, Object> m = new HashMap<>();
		Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ctype);
		if (!bm.find())
			return m;
		String s = new String(raw, StandardCharsets.ISO_8859_1), d = "--" + bm.group(1).trim();
		int pos = s.indexOf(d);
		while (pos >= 0 && !s.startsWith("--", pos + d.length())) {
			int next = s.indexOf("\r\n" + d, pos + d.length());
			if (next < 0)
				break;
			String part = s.substring(pos + d.length(), next).replaceFirst("^\r\n", "");
			int h = part.indexOf("\r\n\r\n");
			if (h >= 0) {
				String head = new String(part.substring(0, h).getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8);
				byte[] content = part.substring(h + 4).getBytes(StandardCharsets.ISO_8859_1);
				String name = attr(head, "name"), filename = attr(head, "filename");
				boolean isFile = filename != null || head.toLowerCase().matches("(?s).*content-type: *(image|application)/.*");
				if (isFile && !m.containsKey("file")) {
					m.put("file", content);
					m.put("filename", filename != null ? filename : String.valueOf(name));
				} else if (!isFile && name != null) {
					m.put(name, new String(content, StandardCharsets.UTF_8));
				}
			}
			pos = next + 2;
		}
		return m;
	}

	private static String attr(String head, String key) {
		Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	// ---------------------------------------------------------------- replies and state helpers

	static Reply json(Object v) {
		return new Reply(200, "application/json; charset=utf-8", Json.write(v).getBytes(StandardCharsets.UTF_8));
	}

	static Reply result(Object v) {
		return json(map("result", v));
	}

	static Reply notFound() {
		return text(404, "not found");
	}

	static Reply text(int status, String s) {
		return new Reply(status, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static Reply page(String title, String... paragraphs) {
		StringBuilder sb = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(esc(title)).append("</title></head><body><h2>").append(esc(title)).append("</h2>");
		for (String p : paragraphs)
			sb.append("<p>").append(esc(p)).append("</p>");
		return new Reply(200, "text/html; charset=utf-8", sb.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	static String now(String pattern) {
		return LocalDateTime.now(ZONE).format(DateTimeFormatter.ofPattern(pattern));
	}

	/** The first row of a table whose key has the value (compared as text), or null. */
	static Map<String, Object> find(String table, String key, Object value) {
		List<Map<String, Object>> l = where(table, key, value);
		return l.isEmpty() ? null : l.get(0);
	}

	static List<Map<String, Object>> where(String table, String key, Object value) {
		String v = String.valueOf(value);
		return db.get(table).stream().filter(m -> v.equals(String.valueOf(m.get(key)))).collect(Collectors.toList());
	}

	static int nextId(String table, String key) {
		return db.get(table).stream().mapToInt(m -> n(m, key)).max().orElse(0) + 1;
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int k = 0; k < kv.length; k += 2)
			m.put((String) kv[k], kv[k + 1]);
		return m;
	}

	/** The given keys of a row (none of a null row). */
	static Map<String, Object> pick(Map<String, Object> src, String... keys) {
		Map<String, Object> m = new LinkedHashMap<>();
		if (src != null)
			for (String k : keys)
				m.put(k, src.get(k));
		return m;
	}

	static List<Object> pickAll(List<Map<String, Object>> rows, String... keys) {
		return rows.stream().map(r -> pick(r, keys)).collect(Collectors.toList());
	}

	static String str(Map<String, Object> m, String key) {
		Object v = m.get(key);
		return v == null ? "" : String.valueOf(v);
	}

	static int n(Map<String, Object> m, String key) {
		return toInt(m.get(key), 0);
	}

	/** A JSON number or numeric text as int; def otherwise. */
	static int toInt(Object v, int def) {
		if (v instanceof Number)
			return ((Number) v).intValue();
		try {
			return Integer.parseInt(String.valueOf(v).trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static int num(String[] a, int k) {
		return k < a.length ? toInt(a[k], -1) : -1;
	}
}
