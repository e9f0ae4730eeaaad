/**
 * Makes types in this package non-null by default under JSpecify.
 */
@NullMarked
package app.gustave.common.validation.manual;

import org.jspecify.annotations.NullMarked;
