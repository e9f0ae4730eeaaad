/*
 * Indexes every injected Software declaration by its id once, at construction, and answers all
 * lookups from that immutable map.
 */
package app.gustave.connector.software;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;

import java.util.Set;
import java.util.function.Function;

import org.springframework.stereotype.Service;

@Service
public class SoftwareRegistry {

    private final ImmutableMap<String, Software> softwareDeclarations;

    /**
     * Guava's toImmutableMap throws IllegalArgumentException when two declarations share an id, so
     * duplicate ids make construction fail.
     */
    public SoftwareRegistry(Set<Software> softwareDeclarations) {
        this.softwareDeclarations = softwareDeclarations.stream()
            .collect(ImmutableMap.toImmutableMap(Software::getId, Function.identity()));
    }

    public boolean exists(String id) {
        return this.softwareDeclarations.containsKey(id);
    }

    /**
     * Instead of returning null like a map lookup, a missing id raises SoftwareNotFoundException.
     */
    public Software get(String id) throws SoftwareNotFoundException {
        Software software = softwareDeclarations.get(id);

        if (software != null) {
            return software;
        } else {
            throw new SoftwareNotFoundException(id);
        }
    }

    public ImmutableSet<Software> getAll() {
        return ImmutableSet.copyOf(this.softwareDeclarations.values());
    }
}
