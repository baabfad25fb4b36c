/*
 * Part of the stand-in server: a data file of tab-separated rows under a header row.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Table {

	/** Rows of the file, each a map from column name to value ("" where empty). Lines starting with # are skipped. */
	static List<Map<String, String>> read(File file) throws IOException {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		String[] header = null;
		for (String line : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
			if (line.trim().isEmpty() || line.startsWith("#")) {
				continue;
			}
			String[] cells = line.split("\t", -1);
			if (header == null) {
				header = cells;
				continue;
			}
			Map<String, String> row = new LinkedHashMap<String, String>();
			for (int i = 0; i < header.length; i++) {
				row.put(header[i], i < cells.length ? cells[i].trim() : "");
			}
			rows.add(row);
		}
		return rows;
	}
}
