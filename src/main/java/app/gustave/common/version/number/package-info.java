/**
 * Makes types in this package non-null by default under JSpecify.
 */
@NullMarked
package app.gustave.common.version.number;

import org.jspecify.annotations.NullMarked;
