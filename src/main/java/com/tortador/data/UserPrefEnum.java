package com.tortador.data;

/**
 * The constant names are used as SharedPreferences keys, so renaming one loses the values stored
 * under it.
 */
public enum UserPrefEnum {

	/* store saved categories list , separate each category by'#' */
	SAVEDCATEGORIES,

	/* Store user gender */
	USERGENDER,

	/* To store mobile no */
	MOBILENUM,

	/* To store user name */
	USERNAME,

	/* To store data Notification Flag*/
	NOTIFICATIONFLAG,
	
	/* To store social feed flag */
	SOCIALFEEDFLAG,
	
	/* To store date of birth */
	DATEOFBIRTH

	
}
