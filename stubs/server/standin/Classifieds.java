/*
 * Part of the stand-in server: the classifieds API (classifier lists, search, adverts, photos, ad settings),
 * answered from classes.tsv, classifiers.tsv, adverts.tsv, ad-android.json and photos/ in the data folder.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Classifieds implements StandInServer.Part {

	static final String ROOT = "http://127.0.0.1:" + StandInServer.PORT + "/";
	static final int PAGE = 20;

	/** The column of an advert that each classifier kind counts, and the element that holds its sub-rows. */
	private static final Map<String, String> COLUMN = new HashMap<String, String>();
	private static final Map<String, String> SUB = new HashMap<String, String>();
	static {
		String[][] kinds = { { "make", "make", "" }, { "model", "model", "" }, { "category", "category", "subkyzov" },
				{ "type", "sub_category", "" }, { "engine", "engine", "subengine" }, { "gearbox", "gearbox", "subkpp" },
				{ "drive", "drive", "subprivod" }, { "region", "region", "subregion" } };
		for (String[] k : kinds) {
			COLUMN.put(k[0], k[1]);
			SUB.put(k[0], k[2]);
		}
	}

	private static final Pattern SEARCH = Pattern.compile("/search/([^/]+)/p(\\d+)/?");
	private static final Pattern ADVERT = Pattern.compile("/advert/([^/]+)/?");
	private static final Pattern PHOTO = Pattern.compile("/s3\\.ua/ab/(?:r\\d+/)*img/photos/(.+)");
	/** An advert's photo: its number i in <key>/<i>.png names one of the photo files, in turn. */
	private static final Pattern ADVERT_PHOTO = Pattern.compile("[^/]+/(\\d+)\\.png");

	private final File data;
	private final List<Map<String, String>> classes;
	private final List<Map<String, String>> classifiers;
	private final List<Map<String, String>> adverts;
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	Classifieds(File data) throws IOException {
		this.data = data;
		classes = Table.read(new File(data, "classes.tsv"));
		classifiers = Table.read(new File(data, "classifiers.tsv"));
		adverts = Table.read(new File(data, "adverts.tsv"));
		// each advert's last change lies hours_ago before the server's start
		long now = System.currentTimeMillis() / 1000 * 1000;
		for (Map<String, String> a : adverts) {
			long time = now - (long) (Double.parseDouble(a.get("hours_ago")) * 3600000);
			a.put("date_last_modify", dateFormat.format(new java.util.Date(time)));
		}
	}

	@Override
	public StandInServer.Answer answer(String path, Map<String, List<String>> query) throws IOException {
		Matcher m;
		if (path.startsWith("/classifiers/")) {
			return classifier(path.substring("/classifiers/".length()).replaceAll("/+$", ""));
		}
		if ((m = SEARCH.matcher(path)).matches()) {
			return search(m.group(1), Integer.parseInt(m.group(2)), query);
		}
		if ((m = ADVERT.matcher(path)).matches()) {
			Map<String, String> a = find(adverts, "key", m.group(1));
			return a == null ? null : StandInServer.Answer.json(Json.write(advert(a, true)));
		}
		if ((m = PHOTO.matcher(path)).matches()) {
			// a photo kept under its own path (the test gallery's), else an advert's
			File f = new File(data, "photos/" + m.group(1));
			if (!f.isFile() && (m = ADVERT_PHOTO.matcher(m.group(1))).matches()) {
				File[] photos = new File(data, "photos").listFiles(File::isFile);
				java.util.Arrays.sort(photos);
				f = photos[(Integer.parseInt(m.group(1)) - 1) % photos.length];
			}
			return f.isFile() ? new StandInServer.Answer(200, f.getName().endsWith(".png") ? "image/png" : "image/jpeg", Files.readAllBytes(f.toPath())) : null;
		}
		if (path.equals("/ab/api/ad-android.json")) {
			// the property names another settings file of the data folder, e.g. one that turns AdMob on
			String file = System.getProperty("standin.ad.settings", "ad-android.json");
			return StandInServer.Answer.json(new String(Files.readAllBytes(new File(data, file).toPath()), "UTF-8"));
		}
		return null;
	}

	// ---- classifier lists

	private StandInServer.Answer classifier(String path) {
		String[] p = path.split("/");
		List<Object> list = new ArrayList<Object>();
		if (path.equals("classes")) {
			for (Map<String, String> c : classes) {
				Map<String, Object> o = new LinkedHashMap<String, Object>();
				o.put("id", Long.valueOf(c.get("id")));
				o.put("title", c.get("title"));
				o.put("translit", c.get("translit"));
				o.put("count", count(c.get("translit"), "rubric", c.get("translit")));
				list.add(o);
			}
		} else if (path.equals("locations/ukraine/cities")) {
			list = rows("region", "-", "");
		} else if (p.length == 2 && p[1].equals("makes")) {
			list = rows("make", p[0], "");
		} else if (p.length == 4 && p[1].equals("makes") && p[3].equals("models")) {
			list = rows("model", p[0], p[2]);
		} else if (p.length == 2 && p[1].equals("categories")) {
			list = rows("category", p[0], "");
		} else if (p.length == 4 && p[1].equals("categories") && p[3].equals("sub_categories")) {
			list = rows("type", p[0], p[2]);
		} else if (p.length == 2 && p[1].equals("engine")) {
			list = rows("engine", p[0], "");
		} else if (p.length == 2 && p[1].equals("gearboxes")) {
			list = rows("gearbox", p[0], "");
		} else if (p.length == 2 && p[1].equals("drive")) {
			list = rows("drive", p[0], "");
		}
		return list.isEmpty() ? null : StandInServer.Answer.json(Json.write(list));
	}

	/** The top rows of one list with their counts, each with its sub-rows nested under the kind's element. */
	private List<Object> rows(String kind, String rubric, String parent) {
		List<Object> list = new ArrayList<Object>();
		for (Map<String, String> r : classifiers) {
			if (r.get("kind").equals(kind) && r.get("rubric").equals(rubric) && r.get("parent").equals(parent)
					&& r.get("sub_of").isEmpty()) {
				list.add(row(r));
			}
		}
		return list;
	}

	private Map<String, Object> row(Map<String, String> r) {
		String kind = r.get("kind");
		String rubric = r.get("rubric").equals("-") ? null : r.get("rubric");
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("id", Long.valueOf(r.get("id")));
		o.put("title", r.get("title"));
		o.put("translit", r.get("translit"));
		int count = count(rubric, COLUMN.get(kind), r.get("id"));
		List<Object> subs = new ArrayList<Object>();
		for (Map<String, String> s : classifiers) {
			if (s.get("kind").equals(kind) && s.get("rubric").equals(r.get("rubric")) && s.get("sub_of").equals(r.get("id"))) {
				Map<String, Object> so = row(s);
				count += (Integer) so.get("count");
				subs.add(so);
			}
		}
		o.put("count", count);
		if (!r.get("group_id").isEmpty()) {
			Map<String, Object> g = new LinkedHashMap<String, Object>();
			g.put("id", Long.valueOf(r.get("group_id")));
			g.put("title", r.get("group_title"));
			g.put("translit", r.get("group_translit"));
			o.put(kind.equals("model") ? "modelgroup" : "typegroup", g);
		}
		if (!subs.isEmpty()) {
			o.put(SUB.get(kind), subs);
		}
		return o;
	}

	/** Adverts of the rubric (any rubric when null) whose column holds the value. */
	private int count(String rubric, String column, String value) {
		int n = 0;
		for (Map<String, String> a : adverts) {
			if ((rubric == null || a.get("rubric").equals(rubric)) && a.get(column).equals(value)) {
				n++;
			}
		}
		return n;
	}

	// ---- search

	private StandInServer.Answer search(String rubric, int page, Map<String, List<String>> q) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> a : adverts) {
			if (a.get("rubric").equals(rubric) && matches(a, q)) {
				found.add(a);
			}
		}
		sort(found, last(q, "sort", "date"));
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("count", found.size());
		if (!q.containsKey("only_count")) {
			int perPage = Integer.parseInt(last(q, "per-page", String.valueOf(PAGE)));
			List<Object> result = new ArrayList<Object>();
			for (int i = (page - 1) * perPage; i < found.size() && i < page * perPage; i++) {
				result.add(advert(found.get(i), false));
			}
			answer.put("result", result);
		}
		return StandInServer.Answer.json(Json.write(answer));
	}

	private boolean matches(Map<String, String> a, Map<String, List<String>> q) {
		// make/model pairs: the advert matches any pair given
		boolean anyPair = false, pairMatches = false;
		for (int i = 1; i <= 3; i++) {
			String make = last(q, "make" + i, null);
			if (make != null) {
				anyPair = true;
				String model = last(q, "model" + i, null);
				pairMatches |= a.get("make").equals(make) && (model == null || a.get("model").equals(model));
			}
		}
		if (anyPair && !pairMatches) {
			return false;
		}
		if (!in(a, "category", q.get("categories")) || !in(a, "sub_category", q.get("sub_categories"))
				|| !in(a, "engine", q.get("engine")) || !in(a, "gearbox", q.get("gearbox")) || !in(a, "drive", q.get("drive"))
				|| !in(a, "ecotype", q.get("ecotype"))) {
			return false;
		}
		if (!in(a, "region", q.get("region1"))) {
			return false;
		}
		String[][] ranges = { { "price", "price" }, { "year", "year" }, { "seats", "seats" }, { "tonnage", "tonnage" },
				{ "mileage", "mileage" }, { "capacity_body", "capacity_body" }, { "capacity", "capacity" },
				{ "dimension_length", "length" } };
		for (String[] r : ranges) {
			if (!inRange(a.get(r[1]), last(q, r[0] + "_from", null), last(q, r[0] + "_to", null))) {
				return false;
			}
		}
		String period = last(q, "period", "0");
		if (!period.equals("0") && Double.parseDouble(a.get("hours_ago")) > Double.parseDouble(period)) {
			return false;
		}
		String since = last(q, "api_date_modify", null);
		if (since != null && a.get("date_last_modify").compareTo(since.replace('_', ' ')) < 0) {
			return false;
		}
		List<String> statuses = java.util.Arrays.asList(a.get("statuses").split(","));
		for (String s : list(q, "statuses")) {
			if (!statuses.contains(s)) {
				return false;
			}
		}
		for (String s : list(q, "no_statuses")) {
			if (statuses.contains(s)) {
				return false;
			}
		}
		String[][] flags = { { "autosalon", "autosalon" }, { "photo", "photos" }, { "haggle", "haggle" },
				{ "autosalon_action", "autosalon_action" }, { "isrent", "isrent" } };
		for (String[] f : flags) {
			boolean on = !a.get(f[1]).equals("0");
			if ((q.containsKey("only_" + f[0]) && !on) || (q.containsKey("no_" + f[0]) && on)) {
				return false;
			}
		}
		return true;
	}

	/** Whether the advert's row in the column, or the row it is a sub-row of, is one of the values (or none is given). */
	private boolean in(Map<String, String> a, String column, List<String> values) {
		if (values == null || values.contains(a.get(column))) {
			return true;
		}
		Map<String, String> r = find(classifiers, "id", a.get(column));
		return r != null && values.contains(r.get("sub_of"));
	}

	private static boolean inRange(String value, String from, String to) {
		if (from == null && to == null) {
			return true;
		}
		if (value.isEmpty()) {
			return false;
		}
		double v = Double.parseDouble(value);
		return (from == null || v >= Double.parseDouble(from)) && (to == null || v <= Double.parseDouble(to));
	}

	private void sort(List<Map<String, String>> found, final String sort) {
		Comparator<Map<String, String>> byDate = Comparator.comparing((Map<String, String> a) -> a.get("date_last_modify"))
				.reversed().thenComparing(a -> a.get("key"));
		Comparator<Map<String, String>> c = byDate;
		if (sort.startsWith("price") || sort.startsWith("year")) {
			String column = sort.startsWith("price") ? "price" : "year";
			c = Comparator.comparingDouble((Map<String, String> a) -> Double.parseDouble(a.get(column)));
			if (sort.endsWith("_down")) {
				c = c.reversed();
			}
			c = c.thenComparing(byDate);
		}
		Collections.sort(found, c);
	}

	// ---- adverts

	/** An advert as the app reads it: its fields, the titles of its classifier rows and its photo URLs. */
	private Map<String, Object> advert(Map<String, String> a, boolean full) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("key", a.get("key"));
		o.put("date_last_modify", a.get("date_last_modify"));
		o.put("hot", a.get("hot"));
		o.put("title", title(a.get("make")) + " " + title(a.get("model")));
		o.put("price", Integer.valueOf(a.get("price")));
		o.put("currency_translit", "usd");
		o.put("currency_title", "$");
		o.put("year", Integer.valueOf(a.get("year")));
		o.put("userregion_title", title(a.get("region")));
		List<Object> preview = new ArrayList<Object>(), thumbs = new ArrayList<Object>();
		for (int i = 1; i <= Integer.parseInt(a.get("photos")); i++) {
			preview.add(ROOT + "s3.ua/ab/r300/img/photos/" + a.get("key") + "/" + i + ".png");
			thumbs.add(ROOT + "s3.ua/ab/r100/img/photos/" + a.get("key") + "/" + i + ".png");
		}
		o.put("photo_tumb", thumbs);
		if (full) {
			o.put("mileage", a.get("mileage"));
			o.put("engine_title", title(a.get("engine")));
			o.put("capacity", a.get("capacity"));
			o.put("gearbox_title", title(a.get("gearbox")));
			o.put("description", a.get("description"));
			List<Object> phones = new ArrayList<Object>();
			for (String phone : new String[] { a.get("phone1"), a.get("phone2") }) {
				if (!phone.isEmpty()) {
					phones.add(phone);
				}
			}
			o.put("phones", phones);
			o.put("email", a.get("email"));
			o.put("url", ROOT + "auto/" + a.get("key") + ".html");
			o.put("photo_preview", preview);
		}
		return o;
	}

	private String title(String id) {
		Map<String, String> r = find(classifiers, "id", id);
		return r == null ? "" : r.get("title");
	}

	// ---- helpers

	private static Map<String, String> find(List<Map<String, String>> rows, String column, String value) {
		for (Map<String, String> r : rows) {
			if (r.get(column).equals(value)) {
				return r;
			}
		}
		return null;
	}

	/** The last value given for the key (the app appends later choices, e.g. of sort), or the default. */
	private static String last(Map<String, List<String>> q, String key, String def) {
		List<String> v = q.get(key);
		return v == null ? def : v.get(v.size() - 1);
	}

	private static List<String> list(Map<String, List<String>> q, String key) {
		return q.containsKey(key) ? q.get(key) : Collections.<String>emptyList();
	}
}
