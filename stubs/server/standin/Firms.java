/*
 * Part of the stand-in server: the firms API (catalogue search by rubric, firm info, logos),
 * answered from firms.tsv and firm-logos/ in the data folder.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class Firms implements StandInServer.Part {

	private static final Pattern SEARCH = Pattern.compile("/firm\\.json/catalogue/search/groups:([^/]+)/?");
	private static final Pattern INFO = Pattern.compile("/firm\\.json/info/([^/]+)/?");
	private static final Pattern LOGO = Pattern.compile("/(firm-logos/[^/]+\\.png)");

	private final File data;
	private final List<Map<String, String>> firms;

	Firms(File data) throws IOException {
		this.data = data;
		firms = Table.read(new File(data, "firms.tsv"));
	}

	@Override
	public StandInServer.Answer answer(String path, Map<String, List<String>> query) throws IOException {
		Matcher m;
		if ((m = SEARCH.matcher(path)).matches()) {
			return search(m.group(1), query);
		}
		if ((m = INFO.matcher(path)).matches()) {
			Map<String, String> f = null;
			for (Map<String, String> r : firms) {
				if (r.get("id").equals(m.group(1))) {
					f = r;
				}
			}
			if (f == null) {
				return null;
			}
			Map<String, Object> o = new LinkedHashMap<String, Object>();
			o.put("id", f.get("id"));
			o.put("title", f.get("title"));
			o.put("downtime", f.get("downtime").replace("\\n", "\n"));
			o.put("description", f.get("description"));
			o.put("email", f.get("email"));
			return StandInServer.Answer.json(Json.write(o));
		}
		if ((m = LOGO.matcher(path)).matches()) {
			File f = new File(data, m.group(1));
			return f.isFile() ? new StandInServer.Answer(200, "image/png", Files.readAllBytes(f.toPath())) : null;
		}
		return null;
	}

	/**
	 * The firms of a rubric: with coords "lat:lon" each gets its distance in km and they are sorted by it,
	 * radius (km) keeps the nearer ones; then the page asked for.
	 */
	private StandInServer.Answer search(String group, Map<String, List<String>> query) {
		String coords = first(query, "coords");
		double radius = first(query, "radius") == null ? -1 : Double.parseDouble(first(query, "radius"));
		int page = first(query, "page") == null ? 1 : Integer.parseInt(first(query, "page"));
		int perPage = first(query, "per-page") == null ? 20 : Integer.parseInt(first(query, "per-page"));
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		for (Map<String, String> f : firms) {
			if (!Arrays.asList(f.get("groups").split(",")).contains(group)) {
				continue;
			}
			Map<String, Object> o = firm(f);
			if (coords != null) {
				String[] ll = coords.split(":");
				double d = distance(Double.parseDouble(ll[0]), Double.parseDouble(ll[1]), Double.parseDouble(f.get("lat")), Double.parseDouble(f.get("lon")));
				if (radius >= 0 && d > radius) {
					continue;
				}
				o.put("distance", String.format(java.util.Locale.ROOT, "%.4f", d));
			}
			found.add(o);
		}
		if (coords != null) {
			found.sort(Comparator.comparingDouble(o -> Double.parseDouble((String) o.get("distance"))));
		}
		Map<String, Object> answer = new LinkedHashMap<String, Object>();
		answer.put("count", String.valueOf(found.size()));
		int from = Math.min(found.size(), (page - 1) * perPage);
		answer.put("result", new ArrayList<Object>(found.subList(from, Math.min(found.size(), from + perPage))));
		return StandInServer.Answer.json(Json.write(answer));
	}

	private static Map<String, Object> firm(Map<String, String> f) {
		Map<String, Object> o = new LinkedHashMap<String, Object>();
		o.put("id", f.get("id"));
		o.put("object_id", f.get("object_id"));
		o.put("title", f.get("title"));
		o.put("address", f.get("address"));
		o.put("www", f.get("www"));
		o.put("logo", f.get("logo").isEmpty() ? "" : Classifieds.ROOT + f.get("logo"));
		Map<String, Object> coords = new LinkedHashMap<String, Object>();
		coords.put("lat", f.get("lat"));
		coords.put("lon", f.get("lon"));
		o.put("coords", coords);
		o.put("phones", Arrays.asList(f.get("phones").split(",")));
		List<Object> rubrics = new ArrayList<Object>();
		for (String title : f.get("rubrics").split(",")) {
			Map<String, Object> r = new LinkedHashMap<String, Object>();
			r.put("title", title);
			rubrics.add(r);
		}
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		result.put("result", rubrics);
		o.put("rubrics", result);
		return o;
	}

	/** Great-circle distance in km. */
	static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLon = Math.toRadians(lon2 - lon1);
		double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
		return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
	}

	private static String first(Map<String, List<String>> query, String key) {
		List<String> values = query.get(key);
		return values == null || values.isEmpty() || values.get(0).isEmpty() ? null : values.get(0);
	}
}
