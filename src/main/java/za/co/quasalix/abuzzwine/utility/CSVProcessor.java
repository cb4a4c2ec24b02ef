/*
 * Reads a CSV stream line by line, drops the first line as a header, and passes each later line,
 * split on commas, to the parser, collecting the results in file order.
 */
package za.co.quasalix.abuzzwine.utility;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class CSVProcessor {

	public <T> List<T> process(BufferedReader reader, CSVParser<T> parser)
			throws IOException {
		List<T> list = new ArrayList<T>();
		String line;
		int lineCounter = 0;
		while ((line = reader.readLine()) != null) {
			lineCounter++;
			// skip header
			if (lineCounter!=1) {
				// Fields are split on every comma, so a quoted value that contains a comma is cut
				// into separate fields.
				list.add(parser.parse(line.split(",")));
			}
		}
		return list;
	}

}
