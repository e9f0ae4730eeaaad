/*
 * Polls what a desktop session shows: the tray menu's entries, the Swing buttons of the visible
 * windows, and the lines of the record file named by STUBS_RECORD_FILE. Every lookup goes through
 * await(), which tries up to 300 times 100 ms apart and returns silently on timeout. Each caller
 * therefore checks once more afterwards and fails with an assertion naming what was missing.
 */
package app.gustave.connector;

import static org.assertj.core.api.Assertions.assertThat;

import dorkbox.systemTray.Entry;
import dorkbox.systemTray.MenuItem;
import dorkbox.systemTray.Status;
import dorkbox.systemTray.SystemTray;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

/**
 * What a person sees and clicks on the desktop that .ci/run starts: the tray menu, the windows of
 * the notifications, and the calls the stand-ins of stubs/ recorded.
 */
public final class Desktop {

    /**
     * Read when the class loads: without the environment variable, Path.of gets null and class
     * initialisation fails.
     */
    public static final Path RECORD_FILE = Path.of(System.getenv("STUBS_RECORD_FILE"));

    private Desktop() {
    }

    /**
     * Unlike a BooleanSupplier, a condition may throw checked exceptions, such as the IOException
     * of records().
     */
    public interface Condition {
        boolean holds() throws Exception;
    }

    public static void await(Condition condition) throws Exception {
        for (int attempt = 0; attempt < 300 && !condition.holds(); attempt++) {
            Thread.sleep(100);
        }
    }

    public static <T extends Entry> T awaitTrayEntry(Class<T> type, String text) throws Exception {
        // The type test comes first, so entries of other types are never cast.
        Predicate<Entry> matches = entry -> type.isInstance(entry)
                && text.equals(entry instanceof Status status ? status.getText() : ((MenuItem) entry).getText());
        // SystemTray.get() can return null until the tray exists, so the menu is read only after
        // that check.
        await(() -> SystemTray.get() != null && SystemTray.get().getMenu().getEntries().stream().anyMatch(matches));
        return type.cast(SystemTray.get().getMenu().getEntries().stream().filter(matches).findFirst()
                .orElseThrow(() -> new AssertionError("No tray entry " + text)));
    }

    public static AbstractButton awaitButton(String text) throws Exception {
        await(() -> findButton(text).isPresent());
        return findButton(text).orElseThrow(() -> new AssertionError("No visible button " + text));
    }

    private static Optional<AbstractButton> findButton(String text) {
        // isShowing() also requires every ancestor to be shown, so buttons on hidden panels of a
        // visible window are skipped.
        return components(AbstractButton.class).filter(button -> text.equals(button.getText()) && button.isShowing()).findFirst();
    }

    public static <T extends Component> Stream<T> components(Class<T> type) {
        return Stream.of(Window.getWindows()).filter(Window::isVisible).flatMap(Desktop::descendants)
                .filter(type::isInstance).map(type::cast);
    }

    private static Stream<Component> descendants(Component component) {
        Stream<Component> children = component instanceof Container container
                ? Stream.of(container.getComponents()).flatMap(Desktop::descendants) : Stream.empty();
        // Each component comes before its children, so the whole tree is walked depth first.
        return Stream.concat(Stream.of(component), children);
    }

    public static void click(AbstractButton button) throws Exception {
        // The click runs on the Swing event thread, and this call waits until its listeners have
        // returned.
        SwingUtilities.invokeAndWait(button::doClick);
    }

    public static void awaitRecord(String record) throws Exception {
        await(() -> records().contains(record));
        assertThat(records()).contains(record);
    }

    public static List<String> records() throws IOException {
        // A missing file means nothing has been recorded yet, which gives an empty list instead of
        // an exception.
        return Files.exists(RECORD_FILE) ? Files.readAllLines(RECORD_FILE) : List.of();
    }
}
