/*
 * Maps a raw Vega color value to the nearest session color and caches each result under the raw
 * value, so a repeated value skips both decoding and the closest-color search.
 */
package app.gustave.connector.software.vega.synchronization.reader;

import app.gustave.connector.backend.synchronization.domain.SessionColor;
import app.gustave.connector.software.common.session.color.ClosestSessionColorComputer;
import app.gustave.connector.software.common.session.color.Color;

import java.util.concurrent.ConcurrentHashMap;

import org.springframework.stereotype.Service;

@Service
class VegaCachedSessionColorReader {

  private final ConcurrentHashMap<Integer, SessionColor> vegaColorsCache = new ConcurrentHashMap<>();

  private final VegaColorReader vegaColorReader;
  private final ClosestSessionColorComputer closestSessionColorComputer;

  VegaCachedSessionColorReader(VegaColorReader vegaColorReader, ClosestSessionColorComputer closestSessionColorComputer) {
    this.vegaColorReader = vegaColorReader;
    this.closestSessionColorComputer = closestSessionColorComputer;
  }

  SessionColor readVegaSessionColor(int vegaColor) {
    // computeIfAbsent runs the lookup at most once per value, even under concurrent calls. Entries
    // are never removed, so the cache grows with the number of distinct values seen.
    return vegaColorsCache.computeIfAbsent(vegaColor, this::doReadVegaSessionColor);
  }

  private SessionColor doReadVegaSessionColor(int vegaColor) {
    Color color = vegaColorReader.readSessionColor(vegaColor);
    return closestSessionColorComputer.computeClosestSessionColor(color);
  }

}
