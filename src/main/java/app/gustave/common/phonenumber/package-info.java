/**
 * Treats every type in this package as non-null unless annotated nullable.
 */
@NullMarked
package app.gustave.common.phonenumber;

import org.jspecify.annotations.NullMarked;
