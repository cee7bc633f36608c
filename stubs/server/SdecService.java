/*
 * Stand-in for the month-report server (/server/sdec/<method>, url-encoded form POSTs) of the
 * 投服局 module: month reports of projects (getReportList, getReport, getDecList, getReportMonth,
 * saveOrUpdateReport, delReport, uploadPicture), push messages (getPushMsgList, getDecUsers, pushMsg)
 * and the uploaded pictures, served back by GET at the path uploadPicture returned. Replies are a
 * JSON array whose first object holds "body" (or "imgpath"). The token must be one issued at a
 * SooqiComService login, else the reply is HTTP 403.
 */
package server;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;

public class SdecService {
	static List<Map<String, Object>> users, projects;
	/** Newest first. */
	static final List<Map<String, Object>> reports = new ArrayList<>(), messages = new ArrayList<>();
	static final Map<String, byte[]> pictures = new HashMap<>();
	static int lastId;

	@SuppressWarnings("unchecked")
	static void load(Map<String, Object> seed) {
		users = (List<Map<String, Object>>) seed.get("users");
		projects = (List<Map<String, Object>>) seed.get("projects");
		for (Map<String, Object> r : (List<Map<String, Object>>) seed.get("month_reports")) {
			reports.add(0, r);
			lastId = Math.max(lastId, Integer.parseInt((String) r.get("report_id")));
		}
		for (Map<String, Object> m : (List<Map<String, Object>>) seed.get("push_messages"))
			messages.add(0, m);
	}

	static void handle(HttpExchange x) throws IOException {
		String reply;
		synchronized (SdecService.class) {
			reply = answer(x.getRequestURI().getPath().substring("/server/sdec/".length()), StandInServer.form(x));
		}
		if (reply.startsWith("["))
			StandInServer.send(x, 200, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
		else
			StandInServer.send(x, Integer.parseInt(reply), "text/plain", new byte[0]);
	}

	/** GET of an uploaded picture; NAMEx.jpg (thumbnail) and NAME.jpg give the same file. */
	static void picture(HttpExchange x) throws IOException {
		byte[] data;
		synchronized (SdecService.class) {
			data = pictures.get(x.getRequestURI().getPath().replace("x.jpg", ".jpg"));
		}
		if (data == null)
			StandInServer.send(x, 404, "text/plain", new byte[0]);
		else
			StandInServer.send(x, 200, "image/jpeg", data);
	}

	/** The JSON reply, or an HTTP status code as text. */
	private static String answer(String method, Map<String, String> form) {
		Map<String, Object> account = StandInServer.account(form.get("token"));
		if (account == null)
			return "403";
		String userId = (String) account.get("userId");
		boolean admin = Long.valueOf(1).equals(account.get("role"));
		int pageNumber = number(form.get("pageNumber"), 1), pageCount = number(form.get("pageCount"), 10);
		switch (method) {
		case "getReportList": {
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> r : StandInServer.page(mine(reports, "proj_id", userId, admin), pageNumber, pageCount))
				rows.add(Json.obj("report_id", r.get("report_id"), "month", r.get("month"), "proj_name",
						project((String) r.get("proj_id")).get("projname"), "create_date", r.get("create_date"),
						"verify_state", r.get("verify_state")));
			return body(rows);
		}
		case "getPushMsgList": {
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> m : messages)
				if (admin || ("," + m.get("users") + ",").contains("," + userId + ","))
					rows.add(m);
			return body(StandInServer.page(rows, pageNumber, pageCount));
		}
		case "getDecUsers":
			return body(StandInServer.page(users, pageNumber, pageCount));
		case "pushMsg": {
			String title = form.get("title"), content = form.get("content"), to = form.get("users");
			if (title == null || content == null || to == null || to.isEmpty())
				return "400";
			messages.add(0, Json.obj("msg_id", String.valueOf(messages.size() + 1), "msg_title", title, "msg_content",
					content, "create_time", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")),
					"create_user", account.get("userName"), "users", to));
			return "200";
		}
		case "getDecList": {
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> p : StandInServer.page(mine(projects, "projid", userId, admin), pageNumber, pageCount))
				rows.add(Json.obj("projid", p.get("projid"), "projname", p.get("projname")));
			return body(rows);
		}
		case "getReportMonth": {
			if (!mayUse(form.get("projId"), userId, admin))
				return "404";
			List<Object> open = new ArrayList<>();
			LocalDate now = LocalDate.now();
			for (int month = 1; month <= now.getMonthValue(); month++) {
				String ym = String.format("%d-%02d", now.getYear(), month);
				if (find("proj_id", form.get("projId"), "month", ym) == null)
					open.add(ym);
			}
			return body(open);
		}
		case "getReport": {
			Map<String, Object> r = find("report_id", form.get("reportId"), null, null);
			if (r == null || !mayUse((String) r.get("proj_id"), userId, admin))
				return "404";
			Map<String, Object> report = new HashMap<>(r);
			report.put("proj_name", project((String) r.get("proj_id")).get("projname"));
			report.put("delete_state", "0");
			return Json.write(List.of(Json.obj("body", Json.obj("report", Json.write(report)))));
		}
		case "uploadPicture": {
			byte[] data;
			try {
				data = Base64.getDecoder().decode(form.getOrDefault("base64Str", "").replaceAll("\\s", ""));
			} catch (IllegalArgumentException e) {
				return "400";
			}
			if (data.length == 0)
				return "400";
			String path = "/upload/" + form.get("reportId") + "_" + (pictures.size() + 1) + ".jpg";
			pictures.put(path, data);
			return Json.write(List.of(Json.obj("imgpath", path.replace(".jpg", "x.jpg"))));
		}
		case "saveOrUpdateReport": {
			String id = form.get("reportId");
			Map<String, Object> r = id == null ? null : find("report_id", id, null, null);
			if (!mayUse(form.get("projId"), userId, admin) || (id != null && r == null) || form.get("month") == null)
				return "400";
			String today = LocalDate.now().toString();
			if (r == null) {
				r = Json.obj("report_id", String.valueOf(++lastId), "create_date", today, "back_user", "");
				reports.add(0, r);
			}
			r.put("proj_id", form.get("projId"));
			r.put("modify_date", today);
			r.put("verify_state", "0");
			String[][] fields = { { "contact_person", "contactPerson" }, { "total_finish", "totalFinish" },
					{ "content", "content" }, { "trouble", "trouble" }, { "issue", "issue" }, { "remark", "remark" },
					{ "annual", "annual" }, { "month", "month" } };
			for (String[] k : fields)
				r.put(k[0], form.getOrDefault(k[1], ""));
			List<Object> pics = new ArrayList<>();
			for (String p : form.getOrDefault("picurl", "").split(","))
				if (!p.isEmpty())
					pics.add(Json.obj("pic_path", p, "picture_id", String.valueOf(pics.size() + 1)));
			r.put("piclist", pics);
			return "200";
		}
		case "delReport": {
			Map<String, Object> r = find("report_id", form.get("reportId"), null, null);
			if (r == null || !mayUse((String) r.get("proj_id"), userId, admin))
				return "404";
			reports.remove(r);
			return "200";
		}
		default:
			return "404";
		}
	}

	private static String body(List<?> rows) {
		return Json.write(List.of(Json.obj("body", Json.write(rows))));
	}

	private static int number(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	private static Map<String, Object> project(String projid) {
		for (Map<String, Object> p : projects)
			if (p.get("projid").equals(projid))
				return p;
		return Json.obj("projname", "");
	}

	/** A project the user owns; an administrator may use them all. */
	private static boolean mayUse(String projid, String userId, boolean admin) {
		Object owner = project(projid).get("user_id");
		return owner != null && (admin || owner.equals(userId));
	}

	/** Items (reports or projects) of the user's projects. */
	private static List<Map<String, Object>> mine(List<Map<String, Object>> all, String projKey, String userId, boolean admin) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : all)
			if (mayUse((String) m.get(projKey), userId, admin))
				out.add(m);
		return out;
	}

	private static Map<String, Object> find(String k1, String v1, String k2, String v2) {
		for (Map<String, Object> r : reports)
			if (r.get(k1).equals(v1) && (k2 == null || r.get(k2).equals(v2)))
				return r;
		return null;
	}
}
