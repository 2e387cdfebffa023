/*
 * Body sent by RequestWrapper.logBiEvent, naming an event and the entity it concerns, with
 * delivery details.
 */
package com.tortador.backend;

public class BIEventRequest extends BaseRequest {
	public String eventName;
	public String entityId;
	public String entityType;
	public String rejectReason;
	public Boolean delivered;
	public String notificationId;
}
