/**
 * Makes types in this package non-null by default under JSpecify unless marked nullable.
 */
@NullMarked
package app.gustave.common.location;

import org.jspecify.annotations.NullMarked;
