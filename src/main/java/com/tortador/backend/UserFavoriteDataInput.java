/*
 * Request body that names one entity to favorite or unfavorite: its id and its type, plus the
 * common user fields.
 */
package com.tortador.backend;

/**
 * Body of the favorite save and remove calls; entityType is one of the EntityTypeValues.
 */
public class UserFavoriteDataInput extends BaseRequest {
	private String entityId;
	private String entityType;

	public void setEntityId(String entityId) {
		this.entityId = entityId;
	}
	public void setEntityType(String entityType) {
		this.entityType = entityType;
	}
}
