/**
 * Type references in this package are non-null unless annotated otherwise.
 */
@NullMarked
package app.gustave.common.template;

import org.jspecify.annotations.NullMarked;
