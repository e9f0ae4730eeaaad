/**
 * Makes every type in this package non-null unless annotated otherwise.
 */
@NullMarked
package app.gustave.common.translation;

import org.jspecify.annotations.NullMarked;
