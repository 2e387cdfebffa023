/*
 * Empty marker interface; it declares no endpoints or constants.
 */
package com.tortador.backend;

public interface UtilityUrlService {
}
