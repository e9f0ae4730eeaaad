/*
 * Reads the sessions table from an HFSQL XML export and turns qualifying rows into VegaSession
 * values. After the shared id filters, rows without a date and rows that have a patient but no
 * treatment are discarded. The remaining rows are parsed: the date and the recurrence end date
 * must parse, while the start and end times are optional. A session whose dates fail to parse is
 * logged at warn level and returned as null, which the stream then filters away.
 */
package app.gustave.connector.software.vega.xml.reader;

import static app.gustave.connector.software.common.hfsql.clean.Deduplicator.deduplicate;
import static app.gustave.connector.software.common.hfsql.clean.KeyBasedCleaner.cleanEmptyStringKey;
import static com.google.common.collect.ImmutableList.toImmutableList;

import app.gustave.connector.software.common.hfsql.xml.jackson.HfsqlDateTimeParser;
import app.gustave.connector.software.common.hfsql.xml.reader.HfsqlTableReader;
import app.gustave.connector.software.vega.xml.domain.VegaSession;
import app.gustave.connector.software.vega.xml.reader.model.VegaDatabaseStructure;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlSession;
import app.gustave.connector.software.vega.xml.reader.model.VegaXmlSessions;

import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Predicate;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
class VegaXmlSessionsReader {

	private static final Logger LOGGER = LoggerFactory.getLogger(VegaXmlSessionsReader.class);

	private final HfsqlTableReader hfsqlTableReader;

	VegaXmlSessionsReader(HfsqlTableReader hfsqlTableReader) {
		this.hfsqlTableReader = hfsqlTableReader;
	}

	ImmutableList<VegaSession> readVegaSessions(Path directoryPath) throws IOException {
		VegaXmlSessions vegaXmlSessions = hfsqlTableReader.readHfsqlXmlFile(
			directoryPath,
			VegaDatabaseStructure.SESSIONS_TABLE_NAME,
			VegaXmlSessions.class);

		if (vegaXmlSessions == null) {
			return ImmutableList.of();
		}

		return vegaXmlSessions.getSessions()
			.stream()
			.filter(cleanEmptyStringKey(VegaXmlSession::getId))
			.filter(deduplicate(VegaXmlSession::getId))
			.filter(session -> session.getDate() != null)
			// a session with a patient is only kept when it is linked to a treatment
			.filter(session -> session.getPatientId().isEmpty() || !session.getTreatmentId().isEmpty())
			.map(this::readVegaSession)
			.filter(Objects::nonNull)
			.collect(toImmutableList());
	}

	/**
	 * Returns null rather than throwing on a DateTimeParseException, and the nonNull filter in
	 * readVegaSessions relies on this; for example, a row with a valid date but a malformed
	 * recurrence end date is still dropped.
	 */
	private VegaSession readVegaSession(VegaXmlSession vegaXmlSession) {
		try {
			LocalDate date = HfsqlDateTimeParser.parseDate(vegaXmlSession.getDate());
			Optional<LocalTime> startTime = parseTime(vegaXmlSession.getStartTime());
			Optional<LocalTime> endTime = parseTime(vegaXmlSession.getEndTime());
			LocalDate recurrenceEndDate = HfsqlDateTimeParser.parseDate(vegaXmlSession.getRecurrenceEndDate());
			return new VegaSession(
				vegaXmlSession.getId(),
				vegaXmlSession.getPhysiotherapistId(),
				vegaXmlSession.getPatientId(),
				date,
				startTime,
				endTime,
				recurrenceEndDate,
				vegaXmlSession.getSubject(),
				vegaXmlSession.isWholeDay(),
				vegaXmlSession.getTreatmentId(),
				vegaXmlSession.getStatus(),
				vegaXmlSession.getSessionCategoryId());
		}
		catch (DateTimeParseException e) {
			LOGGER.warn("Ignore session {} because of invalid date", vegaXmlSession, e);
			return null;
		}
	}

	/**
	 * An absent or blank time string yields an empty Optional without calling the parser;
	 * otherwise the Optional from parseTimeIfPossible is returned as it stands, so a value of "
	 * " gives empty.
	 */
	private Optional<LocalTime> parseTime(Optional<String> time) {
		return time.filter(Predicate.not(String::isBlank)).flatMap(HfsqlDateTimeParser::parseTimeIfPossible);
	}
}
