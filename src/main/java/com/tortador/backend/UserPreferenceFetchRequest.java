/*
 * Request body for fetching preferences; it carries only the BaseRequest fields.
 */
package com.tortador.backend;

public class UserPreferenceFetchRequest extends BaseRequest{

}
