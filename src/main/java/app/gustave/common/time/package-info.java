/**
 * Makes types in this package non-null unless annotated as nullable.
 */
@NullMarked
package app.gustave.common.time;

import org.jspecify.annotations.NullMarked;
