/*
 * Request body adding a list of friend identifiers to the BaseRequest fields.
 */
package com.tortador.backend;

import java.util.List;

public class UserFriendsDataInput extends BaseRequest{
	
	public List<String> userFriendList;

}
