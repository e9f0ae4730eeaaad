/**
 * Types in this package are non-null by default under JSpecify.
 */
@NullMarked
package app.gustave.common.retrofit;

import org.jspecify.annotations.NullMarked;
