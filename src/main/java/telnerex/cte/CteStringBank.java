/*
 * Lists the library's translatable texts as enum constants. A caller picks a constant and calls
 * getI18n, which passes the constant to EnumUtil for lookup, so each constant's name is its text
 * key and renaming one changes which text is found.
 */
package telnerex.cte;

import telnerex.cte.util.EnumUtil;

/**
 * The library's translatable texts. Each constant's text is read from the MessageBundle of this
 * package under the key "CteStringBank.<constant>" (see EnumUtil).
 */
public enum CteStringBank {

	/**
	 * Constants are kept in ASCII order of their names. Their names are keys rather than display
	 * text, so odd spellings must stay as they are.
	 */
	Add,
	Add_to_Favorites,
	April,
	August,
	Choose_columns,
	Close,
	DECR,
	Data_is_being_loaded6_Please_wait666,
	December,
	DeletTableLayout,
	Delete,
	Do_you_want_to_override_the_content9,
	Edit,
	Error_in_sending_mail6,
	F,
	Failed_to_sort710012,
	February,
	File_already_exists6_,
	From7,
	Horizontal_scroll,
	INCR,
	Invalid_SMTP_host_name,
	Invalid_address,
	Invalid_from_value,
	January,
	July,
	June,
	LOADING_DOTS,
	Live_Feeds,
	LockApplication,
	M,
	March,
	May,
	NEW_REPORT,
	NewSchedulePolicy,
	No,
	No_leading_and_trailing_spaces_allowed_2,
	November,
	October,
	Please_enter_a_valid_name_1,
	Please_enter_a_valid_name_2,
	Please_enter_a_valid_value,
	Please_enter_valid_value6,
	Please_specify_at_least_one_recipient,
	Properties,
	RpcHTTPSocket_0,
	RpcHTTPSocket_2,
	RpcHTTPSocket_3,
	S,
	SMTP_Host7_,
	SMTP_Parameters,
	Save_User_Preferences,
	Save_to_File,
	Searching,
	September,
	Subject7,
	T,
	Tasks,
	Text_file,
	To7,
	Today,
	Unknown_Host_7,
	W,
	Yes,
	connectionFailed;

	/**
	 * The text is looked up again on every call, and nothing is cached in this enum.
	 */
	public String getI18n() {
		return EnumUtil.getI18n(this);
	}
}
