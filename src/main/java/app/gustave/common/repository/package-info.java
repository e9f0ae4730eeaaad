@NullMarked
package app.gustave.common.repository;

import org.jspecify.annotations.NullMarked;
