/*
 * Reads one HFSQL XML table into a given type by resolving its file inside a directory and
 * delegating parsing to the file reader.
 */
package app.gustave.connector.software.common.hfsql.xml.reader;

import java.io.IOException;
import java.nio.file.Path;

import org.springframework.stereotype.Service;

@Service
public class HfsqlTableReader {

	private final HfsqlXmlTableFileReader hfsqlXmlTableFileReader;

	public HfsqlTableReader(HfsqlXmlTableFileReader hfsqlXmlTableFileReader) {
		this.hfsqlXmlTableFileReader = hfsqlXmlTableFileReader;
	}

	public <T> T readHfsqlXmlFile(Path directoryPath, String tableName, Class<T> type) throws IOException {
		// For example, table CLIENT in /data becomes /data/CLIENT.xml.
		Path xmlFilePath = directoryPath.resolve(tableName + ".xml");
		return hfsqlXmlTableFileReader.readHfsqlXmlTableFile(xmlFilePath, type);
	}
}
