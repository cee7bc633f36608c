/*
 * Stand-in for the TTFirmService SOAP service (/services/TTFirmService) that the app's search,
 * notices, policies and settings screens call: getAppVersion, searchCompany, sendMessage,
 * getNotice, searchNotice, getPolicy, searchPolicy. Answers are the JSON text the callers parse,
 * "[]" for nothing, computed from the seed's companies, notices and policies; sent messages are kept.
 */
package server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class FirmService {
	static Map<String, Object> version;
	static List<Map<String, Object>> companies, notices, policies;
	/** Error reports, feedback and consult messages sent with sendMessage (in0..in5). */
	static final List<Map<String, Object>> messages = new ArrayList<>();

	@SuppressWarnings("unchecked")
	static void load(Map<String, Object> seed) {
		version = (Map<String, Object>) seed.get("version");
		companies = (List<Map<String, Object>>) seed.get("companies");
		notices = sorted((List<Map<String, Object>>) seed.get("notices"), "news_intertime");
		policies = sorted((List<Map<String, Object>>) seed.get("policies"), "poli_intertime");
	}

	/** Newest first. */
	private static List<Map<String, Object>> sorted(List<Map<String, Object>> l, String time) {
		List<Map<String, Object>> s = new ArrayList<>(l);
		s.sort((a, b) -> ((String) b.get(time)).compareTo((String) a.get(time)));
		return s;
	}

	static synchronized String answer(Soap c) {
		switch (c.method) {
		case "getAppVersion": {
			long newest = (Long) version.get("versionCode");
			if (c.getInt("in0", 0) >= newest)
				return "[]";
			return Json.write(List.of(Json.obj("versionCode", newest, "versionName", version.get("versionName"),
					"url", StandInServer.BASE + "/apk/souqi.apk", "info", version.get("info"))));
		}
		case "searchCompany": {
			String k = keyword(c.get("keywords"));
			List<Map<String, Object>> found = search(companies, "firm_name", k, x -> true);
			List<Object> out = new ArrayList<>();
			for (Map<String, Object> f : StandInServer.page(found, c.getInt("pageNumber", 1), c.getInt("pageCount", 10))) {
				Map<String, Object> row = Json.obj("firm_name", f.get("firm_name"), "firm_address", f.get("firm_address"),
						"firm_phone", f.get("firm_phone"), "firm_vocation", f.get("firm_vocation"), "firm_postcode",
						f.get("firm_postcode"), "firm_introduce", f.get("firm_introduce"), "pos_x", f.get("pos_x"), "pos_y",
						f.get("pos_y"), "user_id", f.get("user_id"), "firm_count", found.size());
				out.add(row);
			}
			return Json.write(out);
		}
		case "sendMessage": {
			String text = c.get("in1");
			if (text == null || text.trim().isEmpty())
				return "false";
			messages.add(Json.obj("companyid", c.get("in0"), "content", text, "flag", c.get("in2"), "id", c.get("in3"),
					"name", c.get("in4"), "email", c.get("in5")));
			return "true";
		}
		case "getNotice":
			return older(notices, "news_intertime", c.get("in0"), c.getInt("in2", 10), x -> true);
		case "searchNotice":
			return Json.write(StandInServer.page(search(notices, "news_title", keyword(c.get("in0")), pushed(c.get("in3"))),
					c.getInt("in1", 1), c.getInt("in2", 10)));
		case "getPolicy":
			return older(policies, "poli_intertime", c.get("in0"), c.getInt("in2", 10), ofType(c.get("in3")));
		case "searchPolicy":
			return Json.write(StandInServer.page(
					search(policies, "poli_title", keyword(c.get("in0")), pushed(c.get("in3")).and(ofType(c.get("in4")))),
					c.getInt("in1", 1), c.getInt("in2", 10)));
		default:
			return null;
		}
	}

	private static String keyword(String k) {
		return k == null ? "" : k.trim();
	}

	/** Items whose field contains the keyword ("" matches all), an exact match first. */
	static List<Map<String, Object>> search(List<Map<String, Object>> all, String field, String k,
			Predicate<Map<String, Object>> filter) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> m : all) {
			String v = (String) m.get(field);
			if (v.contains(k) && filter.test(m))
				found.add(v.equals(k) ? 0 : found.size(), m);
		}
		return found;
	}

	/** "1" keeps only the pushed items; anything else keeps all. */
	private static Predicate<Map<String, Object>> pushed(String onlyPushed) {
		return m -> !"1".equals(onlyPushed) || Boolean.TRUE.equals(m.get("pushed"));
	}

	private static Predicate<Map<String, Object>> ofType(String type) {
		return m -> type == null || type.isEmpty() || type.equals(m.get("poty_name"));
	}

	/** Up to count items strictly older than the time cursor ("" = from the newest). */
	private static String older(List<Map<String, Object>> newestFirst, String timeKey, String time, int count,
			Predicate<Map<String, Object>> filter) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> m : newestFirst)
			if (out.size() < count && filter.test(m) && (time == null || time.isEmpty() || ((String) m.get(timeKey)).compareTo(time) < 0))
				out.add(m);
		return Json.write(out);
	}
}
