/*
 * Deserializes one HFSQL XML table file into a requested type, opening it through a
 * control-character filter and mapping it with one shared Jackson XML mapper.
 */
package app.gustave.connector.software.common.hfsql.xml.reader;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;

import org.springframework.stereotype.Service;

import tools.jackson.databind.DeserializationFeature;
import tools.jackson.databind.MapperFeature;
import tools.jackson.dataformat.xml.XmlMapper;
import tools.jackson.datatype.guava.GuavaModule;

@Service
class HfsqlXmlTableFileReader {

	/**
	 * Shared by every call; property names match case-insensitively, and a null value for a
	 * primitive field becomes its default instead of failing.
	 */
	private static final XmlMapper XML_OBJECT_MAPPER = XmlMapper.builder()
			.addModule(new GuavaModule())
			.enable(MapperFeature.ACCEPT_CASE_INSENSITIVE_PROPERTIES)
			.disable(DeserializationFeature.FAIL_ON_NULL_FOR_PRIMITIVES)
			.build();

	<T> T readHfsqlXmlTableFile(Path filePath, Class<T> type) throws IOException {
		// A missing file throws FileNotFoundException here, before parsing.
		final var inputStream = buildInputStream(filePath);
		return XML_OBJECT_MAPPER.readValue(inputStream, type);
	}

	private InputStream buildInputStream(Path filePath) throws FileNotFoundException {
		// Remove invalid control characters from HFSQL XML
		return new ControlCharFilterInputStream(new FileInputStream(filePath.toFile()));
	}
}
