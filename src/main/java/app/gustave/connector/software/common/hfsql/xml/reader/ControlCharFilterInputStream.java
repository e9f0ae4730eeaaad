package app.gustave.connector.software.common.hfsql.xml.reader;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.jspecify.annotations.NonNull;

/**
 * HFSQL Xml files may contain control characters, which are not allowed in XML files.
 * This class filters control characters, except for Carriage Return (CR) and Line Feed (LF), which are allowed in XML files.
 */
class ControlCharFilterInputStream extends FilterInputStream {

	ControlCharFilterInputStream(InputStream inputStream) {
		super(inputStream);
	}

	@Override
	public int read() throws IOException {
		int character = super.read();
		if (character != -1 && isIgnored(character)) {
			// A filtered byte triggers another read, so a run of control bytes is consumed until a
			// kept byte or end of stream.
			return read();
		}
		return character;
	}

	@Override
	public int read(final @NonNull byte[] bytes, final int offset, final int length) throws IOException {
		int readBytesCount = super.read(bytes, offset, length);
		int skippedBytesCount = 0;
		// Kept bytes are shifted left in place over skipped ones. For example, 5 bytes read with 2
		// control bytes leave 3 bytes at offset, and 3 is returned. End of stream (-1) skips the
		// loop and is returned unchanged.
		for (int i = offset; i < offset + readBytesCount; i++) {
			byte aByte = bytes[i];
			if (isIgnored(aByte)) {
				skippedBytesCount++;
			} else {
				bytes[i - skippedBytesCount] = bytes[i];
			}
		}
		// A chunk made only of control bytes is read again, since returning 0 would stop the reader.
		if (readBytesCount > 0 && skippedBytesCount == readBytesCount) {
			return read(bytes, offset, length);
		}
		return readBytesCount - skippedBytesCount;
	}


	private boolean isIgnored(int character) {
		// Removes 0x00-0x1F and 0x7F-0x9F except LF and CR, so tab is removed as well.
		return Character.isISOControl(character) && character != '\n' && character != '\r';
	}
}
