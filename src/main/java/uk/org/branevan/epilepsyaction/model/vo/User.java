/*
 * Holds one user's account fields and converts them to and from a Parse user record.
 * createFromParse reads the stored keys, copyToParse writes them back, and clone copies every
 * field into a new User.
 */
package uk.org.branevan.epilepsyaction.model.vo;

import com.parse.ParseUser;

public class User {
	
	public static String USERNAME = "username";	
	public static String DATA_PROTECT = "dataProtect";
	public static String SHARE_DATA = "shareData";
	public static String EMAIL = "email";
	
	public String username;
	public String email;
	public String password;
	public String passwordConfirm;
	public Boolean dataOptIn;
	public Boolean shareData;
	
	/**
	 * Password and passwordConfirm are not read from the record, so they stay null on the result.
	 */
	public static User createFromParse(ParseUser pUser) {
		User user = new User();
		user.username = pUser.getString(USERNAME);
		user.email = pUser.getString(EMAIL);
		user.dataOptIn = pUser.getBoolean(DATA_PROTECT);
		user.shareData = pUser.getBoolean(SHARE_DATA);
		
		return user;
	}
	
	/**
	 * Writes into the given ParseUser and returns that same object. Nothing is saved here.
	 */
	public ParseUser copyToParse(ParseUser parseUser) {
		parseUser.setEmail(email);
		// Left blank when editing an account: the password stays as it was.
		if (password != null && !password.equals("")) parseUser.setPassword(password);
		parseUser.setUsername(username);
		// A null flag is written as false, so these two keys always get a boolean.
		parseUser.put(DATA_PROTECT, dataOptIn != null ? dataOptIn : false);
		parseUser.put(SHARE_DATA, shareData != null ? shareData : false);
		return parseUser;
	}
	
	@Override
	public User clone() {
		User user = new User();
		user.username = this.username;
		user.email = this.email;
		user.password = this.password;
		user.passwordConfirm = this.passwordConfirm;
		user.dataOptIn = this.dataOptIn;
		user.shareData = this.shareData;
		return user;
	}

}
