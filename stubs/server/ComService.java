/*
 * Stand-in for the SooqiComService SOAP service (/services/SooqiComService) of the enterprise
 * report system: login (getCompanyByCount), monthly reports of a company (getThisYearReports,
 * getReportsByYear, getAccumulativeReportsByYear, addReport), company detail and the administrator's
 * statistics and lists. Every answer is the JSON text {"status","reason","count","body"}; status 1
 * success, 2 a token that was issued at no login, 0 a failure with a reason. Reports come from the
 * seed (rows [companyID, year, month, pduValue, ratio, late]) plus those added here.
 */
package server;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ComService {
	static List<Map<String, Object>> companies;
	/** companyID + "/" + year + "/" + month (1-12) to {pduValue, ratio, late}. */
	static final Map<String, Map<String, Object>> reports = new LinkedHashMap<>();

	@SuppressWarnings("unchecked")
	static void load(Map<String, Object> seed) {
		companies = (List<Map<String, Object>>) seed.get("companies");
		for (List<Object> r : (List<List<Object>>) seed.get("reports"))
			reports.put(r.get(0) + "/" + r.get(1) + "/" + r.get(2),
					Json.obj("pduValue", r.get(3), "ratio", r.get(4), "late", ((Long) r.get(5)) == 1));
	}

	static synchronized String answer(Soap c) {
		String m = c.method;
		if (m.equals("getCompanyByCount")) {
			Object a = StandInServer.login(c.get("in0"));
			if (a instanceof String)
				return fail((String) a);
			Map<?, ?> u = (Map<?, ?>) a;
			Map<String, Object> user = Json.obj("role", u.get("role"));
			for (String k : new String[] { "type", "companyID", "companyName", "userId", "userName" })
				if (u.get(k) != null)
					user.put(k, u.get(k));
			return ok(user, 1);
		}
		if (m.equals("getCompanyDetail")) {
			Map<String, Object> f = company(c.get("in0"));
			if (f == null)
				return fail("企业不存在");
			return ok(Json.obj("companyName", f.get("firm_name"), "phone", f.get("firm_phone"), "address",
					f.get("firm_address"), "postcode", f.get("firm_postcode"), "introduce", f.get("firm_introduce"),
					"industry", f.get("firm_vocation"), "map",
					Json.obj("pos_x", String.valueOf(f.get("pos_x")), "pos_y", String.valueOf(f.get("pos_y")))), 1);
		}
		if (!m.equals("addReport") && !m.startsWith("get") && !m.equals("search"))
			return null;
		if (StandInServer.account(c.get("in0")) == null)
			return Json.write(Json.obj("status", 2, "reason", "登录已失效，请重新登录"));
		int year = c.getInt("in2", 0);
		switch (m) {
		case "getThisYearReports":
			return yearReports(c.get("in1"), LocalDate.now().getYear());
		case "getReportsByYear":
		case "getAccumulativeReportsByYear":
			return yearReports(c.get("in1"), year);
		case "addReport":
			return addReport(c.get("in1"), year, c.getInt("in3", -1), c.get("in4"), c.get("in5"));
		case "getTotalByYearAndMonth": {
			year = c.getInt("in1", 0);
			int month = c.getInt("in2", 0), normal = 0, late = 0;
			double total = 0, normalValue = 0, lateValue = 0;
			for (Map<String, Object> f : companies) {
				Map<String, Object> r = reports.get(f.get("user_id") + "/" + year + "/" + month);
				if (r == null)
					continue;
				double v = Double.parseDouble((String) r.get("pduValue"));
				total += v;
				if ((Boolean) r.get("late")) {
					late++;
					lateValue += v;
				} else {
					normal++;
					normalValue += v;
				}
			}
			return ok(Json.obj("total", (long) total, "normal", normal, "untreated", companies.size() - normal - late,
					"timeLimit", late, "normal_value", (long) normalValue, "timeLimit_value", (long) lateValue), 1);
		}
		case "getTotalNormal":
		case "getTotaUntreated":
		case "getTotaTimeLimit": {
			year = c.getInt("in1", 0);
			int month = c.getInt("in2", 0);
			List<Map<String, Object>> rows = new ArrayList<>();
			for (Map<String, Object> f : companies) {
				Map<String, Object> r = reports.get(f.get("user_id") + "/" + year + "/" + month);
				boolean wanted = m.equals("getTotaUntreated") ? r == null
						: r != null && (Boolean) r.get("late") == m.equals("getTotaTimeLimit");
				if (!wanted)
					continue;
				Map<String, Object> row = Json.obj("companyID", f.get("user_id"), "companyName", f.get("firm_name"));
				if (m.equals("getTotalNormal")) {
					row.put("ratio", r.get("ratio"));
					row.put("pduValue", r.get("pduValue"));
				}
				rows.add(row);
			}
			return ok(Json.obj("reports", StandInServer.page(rows, c.getInt("in3", 1), c.getInt("in4", 10))), rows.size());
		}
		case "search": {
			String k = c.get("in1") == null ? "" : c.get("in1").trim();
			List<Object> rows = new ArrayList<>();
			for (Map<String, Object> f : FirmService.search(companies, "firm_name", k, x -> true))
				rows.add(Json.obj("companyID", f.get("user_id"), "companyName", f.get("firm_name")));
			return ok(rows, rows.size());
		}
		case "getTotalReports": {
			year = c.getInt("in1", 0);
			List<Object> rows = new ArrayList<>();
			for (int month = 1; month <= lastMonth(year); month++) {
				double sum = 0;
				for (Map<String, Object> f : companies) {
					Map<String, Object> r = reports.get(f.get("user_id") + "/" + year + "/" + month);
					sum += r == null ? 0 : Double.parseDouble((String) r.get("pduValue"));
				}
				rows.add(Json.obj("month", month, "pduValue", String.format(Locale.ROOT, "%.1f", sum)));
			}
			return ok(rows, rows.size());
		}
		default:
			return null;
		}
	}

	/** The last month a year's list shows: December, or this month in the current year. */
	private static int lastMonth(int year) {
		LocalDate now = LocalDate.now();
		return year < now.getYear() ? 12 : year == now.getYear() ? now.getMonthValue() : 0;
	}

	private static Map<String, Object> company(String id) {
		for (Map<String, Object> f : companies)
			if (f.get("user_id").equals(id))
				return f;
		return null;
	}

	/** Months 1..lastMonth(year) of one company, submitted or not. */
	private static String yearReports(String companyID, int year) {
		if (company(companyID) == null)
			return fail("企业不存在");
		List<Object> months = new ArrayList<>();
		for (int month = 1; month <= lastMonth(year); month++) {
			Map<String, Object> r = reports.get(companyID + "/" + year + "/" + month);
			months.add(Json.obj("month", month, "pduTotalValue", r == null ? "" : r.get("pduValue"), "ratio",
					r == null ? "" : r.get("ratio"), "isSub", r == null ? 0 : 1));
		}
		return ok(Json.obj("year", year, "reports", months), months.size());
	}

	/** Month 0 (sent for the last row of the list) stands for that list's last month. */
	private static String addReport(String companyID, int year, int month, String pdu, String ratio) {
		if (company(companyID) == null)
			return fail("企业不存在");
		if (month == 0)
			month = lastMonth(year);
		if (month < 1 || month > lastMonth(year))
			return fail("该月份不能提报");
		try {
			Double.parseDouble(pdu);
			Double.parseDouble(ratio);
		} catch (Exception e) {
			return fail("数据格式错误");
		}
		boolean late = LocalDate.now().isAfter(LocalDate.of(year, month, 1).plusMonths(1).minusDays(1));
		reports.put(companyID + "/" + year + "/" + month, Json.obj("pduValue", pdu, "ratio", ratio, "late", late));
		return ok(null, 0);
	}

	private static String ok(Object body, int count) {
		Map<String, Object> r = Json.obj("status", 1, "count", count);
		if (body != null)
			r.put("body", body);
		return Json.write(r);
	}

	private static String fail(String reason) {
		return Json.write(Json.obj("status", 0, "reason", reason));
	}
}
