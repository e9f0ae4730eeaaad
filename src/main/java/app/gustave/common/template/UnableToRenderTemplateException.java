/*
 * Unchecked wrapper for I/O or FreeMarker failures raised while rendering.
 */
package app.gustave.common.template;

class UnableToRenderTemplateException extends RuntimeException {

    UnableToRenderTemplateException(final Throwable cause) {
        super(cause);
    }
}
