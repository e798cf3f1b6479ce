package com.ibm.rcl.serverAdmin.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class holds all the necessary information required for LDAP
 * Authorization. This should be populated when Authorization mode is set to
 * LDAP in rclconf. The ideal way of doing this is using a Property file and a
 * constructor
 */
public class LDAPConfBean {

	/**
	 * Set lazily. The constructor runs loadBeanFromProperty before getInstance reaches its own
	 * check, so the load and save methods set it themselves.
	 */
	private static Logger logger = null;

	private String registry_type = null;

	private String ldap_registry_location = null;

	private String username = null;

	private String password = null;

	private String baseDN = null;

	private String userPropertyMap = null;

	private String groupMap = null;

	private String groupName = null;

	private String groupMember = null;

	private String baseGroupDN = null;

	/** Field indicating whether ldapconf.properties succesfully loaded */
	private boolean isLoaded = false;

	/**
	 * Holds the writer from the most recent saveAsProperty call.
	 */
	public FileWriter propertyFile = null;

	/** Variable holding reference to the self object */
	private static LDAPConfBean self = null;

	/** Secret passed to the password encoding, which does not use it */
	String secret = "rlks";

	/**
	 * Returns the shared instance, creating it on first use.
	 */
	public static LDAPConfBean getInstance() {

		// The first call reads ldapconf.properties from the conf folder under the server path.
		// Later calls return the same object until nullifyBean.
		if (self == null) {
			self = new LDAPConfBean();

			if (logger == null)
				logger = Logger.getLogger("LDAPConfBean");
		}

		return self;
	}

	private LDAPConfBean() {
		String PATH_URL = RuntimeParams.getInstance().getServerPath() + "conf" + System.getProperty("file.separator");

		isLoaded = loadBeanFromProperty(PATH_URL, "ldapconf.properties");
	}

	public boolean isLoaded() {
		return (isLoaded);
	}

	public String getBaseGroupDN() {
		return baseGroupDN;
	}

	public void setBaseGroupDN(String baseGroupDN) {
		this.baseGroupDN = baseGroupDN;
	}

	/** Location of the RCLAdmin webApplication */
	private String webURL = null;

	/**
	 * Method to read the data from a Property file
	 * 
	 * @param propFileLocation
	 * @param propFileName
	 * @return true if the properties were loaded
	 */
	public boolean loadBeanFromProperty(String propFileLocation, String propFileName) {

		try {

			Properties ldapconfprop = new Properties();

			// On a null argument, a rejected path or an absent file this returns false, and fields
			// keep their earlier values.
			if (propFileLocation == null || propFileName == null)
				return false;

			if (logger == null)
				logger = Logger.getLogger("LDAPConfBean");

			File confFile = null;
			try {
				String confFileLocation = URLValidator.fileValidator(propFileLocation + File.separator + propFileName);
				if (confFileLocation != null)
					confFile = new File(confFileLocation);
			} catch (Exception ex) {
				logger.error("Error while loading the LDAP configuration bean", ex);
				return false;
			}

			// If file does not exist then return false
			if (confFile == null || !confFile.exists())
				return false;

			ldapconfprop.load(new FileInputStream(propFileLocation + System.getProperty("file.separator") + propFileName));

			// The password is stored as ##-prefixed char codes and is not URL-decoded, unlike the
			// other fields. Any missing key throws and yields false. A missing password fails
			// before any field is set, while a later missing key leaves earlier fields set.
			String decryptedPassword = decrypt(ldapconfprop.getProperty("password"), secret);

			setRegistry_type(URLDecoder.decode(ldapconfprop.getProperty("registry_type")));
			setLdap_registry_location(URLDecoder.decode(ldapconfprop.getProperty("ldap_registry_location")));
			setUsername(URLDecoder.decode(ldapconfprop.getProperty("username")));
			setPassword(decryptedPassword);
			setBaseDN(URLDecoder.decode(ldapconfprop.getProperty("baseDN")));
			setUserPropertyMap(URLDecoder.decode(ldapconfprop.getProperty("userPropertyMap")));
			setGroupMap(URLDecoder.decode(ldapconfprop.getProperty("groupMap")));
			setGroupMember(URLDecoder.decode(ldapconfprop.getProperty("groupMember")));
			setGroupName(URLDecoder.decode(ldapconfprop.getProperty("groupName")));
			setBaseGroupDN(URLDecoder.decode(ldapconfprop.getProperty("baseGroupDN")));

			logger.debug("Loading completed LDAPConfigBean");
			// toString masks the password, so this debug line does not print it.
			logger.debug(toString());

		} catch (Exception ex) {
			logger.error("Exception " + ex.toString(), ex);
			return false;
		}

		return true;
	}

	/**
	 * Method to save the LDAP config bean as a Property File. This will be saved
	 * in the conf folder
	 * 
	 * @return always false
	 */
	public boolean saveAsProperty(String location, String filename) {

		try {

			if (logger == null)
				logger = Logger.getLogger("LDAPConfBean");

			// A null password or other field throws here or below. The error is only logged, and
			// the file may hold just the lines written before it.
			String encryptedPassword = encrypt(password, secret);

			propertyFile = new FileWriter(location + System.getProperty("file.separator") + filename);
			BufferedWriter out = new BufferedWriter(propertyFile);
			// Values are URL-encoded to match the decoding in loadBeanFromProperty; line order
			// does not matter to Properties.
			out.write("registry_type=" + URLEncoder.encode(registry_type));
			out.write("\n");
			out.write("ldap_registry_location=" + URLEncoder.encode(ldap_registry_location));
			out.write("\n");
			out.write("username=" + URLEncoder.encode(username));
			out.write("\n");
			out.write("password=" + encryptedPassword);
			out.write("\n");
			out.write("baseDN=" + URLEncoder.encode(baseDN));
			out.write("\n");
			out.write("userPropertyMap=" + URLEncoder.encode(userPropertyMap));
			out.write("\n");
			out.write("groupMap=" + URLEncoder.encode(groupMap));
			out.write("\n");
			out.write("groupMember=" + URLEncoder.encode(groupMember));
			out.write("\n");
			out.write("baseGroupDN=" + URLEncoder.encode(baseGroupDN));
			out.write("\n");
			// The last line has no newline; Properties reads it without one.
			out.write("groupName=" + URLEncoder.encode(groupName));
			out.close();

		} catch (Exception ex) {

			logger.error("RCL_ADMIN_ERROR", ex);
		}

		return false;

	}

	/**
	 * @return the webURL
	 */
	public String getWebURL() {
		return webURL;
	}

	/**
	 * @param webURL
	 *            the webURL to set
	 */
	public LDAPConfBean setWebURL(String webURL) {
		this.webURL = webURL;
		return this;
	}

	public String getRegistry_type() {
		return registry_type;
	}

	public LDAPConfBean setRegistry_type(String registry_type) {
		this.registry_type = registry_type;
		return this;
	}

	public String getLdap_registry_location() {
		return ldap_registry_location;
	}

	public LDAPConfBean setLdap_registry_location(String ldap_registry_location) {
		this.ldap_registry_location = ldap_registry_location;
		return this;
	}

	public String getUsername() {
		return username;
	}

	public LDAPConfBean setUsername(String username) {
		this.username = username;
		return this;
	}

	public String getPassword() {
		return password;
	}

	public LDAPConfBean setPassword(String password) {
		this.password = password;
		return this;
	}

	public String getBaseDN() {
		return baseDN;
	}

	public LDAPConfBean setBaseDN(String baseDN) {
		this.baseDN = baseDN;
		return this;
	}

	public String getUserPropertyMap() {
		return userPropertyMap;
	}

	public LDAPConfBean setUserPropertyMap(String userPropertyMap) {
		this.userPropertyMap = userPropertyMap;
		return this;
	}

	public String getGroupMap() {
		return groupMap;
	}

	public LDAPConfBean setGroupMap(String groupMap) {
		this.groupMap = groupMap;
		return this;
	}

	public String getGroupName() {
		return groupName;
	}

	public LDAPConfBean setGroupName(String groupName) {
		this.groupName = groupName;
		return this;
	}

	public String getGroupMember() {
		return groupMember;
	}

	public LDAPConfBean setGroupMember(String groupMember) {
		this.groupMember = groupMember;
		return this;
	}

	/**
	 * Encodes each char as "##" followed by its char code.
	 */
	private static String encrypt(String input, String secret) {
		// Example: "ab" becomes "##97##98". The secret argument is not read.
		String output = "";
		int spos = 0;
		for (int pos = 0; pos < input.length(); pos++) {

			output += ("##" + (int) input.charAt(pos));
		}
		return output;
	}

	/**
	 * Custom Decryption scheme for util common property variables Uses ascii chars
	 * for encryption scheme
	 * 
	 * @param input
	 *            the string to be decrypted
	 * @param secret
	 *            the secret key
	 * @return output is the decrypted value
	 */
	private static String decrypt(String input, String secret) {

		String ascii[] = input.split("##");
		String output = "";
		int spos = 0;
		// Starts at 1 because the leading "##" leaves ascii[0] empty, e.g. "##97##98" splits to
		// "", "97", "98" and gives "ab". A non-numeric part throws NumberFormatException.
		for (int pos = 1; pos < ascii.length; pos++) {
			int asciiVal = Integer.valueOf(ascii[pos]).intValue();
			output += Character.toString((char) asciiVal);
		}

		return output;
	}

	@Override
	public String toString() {
		return "LDAP URL " + getLdap_registry_location() + "\n" + "Username :" + getUsername() + "\n"
				+ "Password: ***************" + "\n" + "Base DN " + getBaseDN() + "\n" + "Group Base DN: "
				+ getBaseGroupDN() + "\n" + "Group Map: " + getGroupMap() + "\n" + "Group Member: " + getGroupMember()
				+ "\n" + "Group Name : " + getGroupName() + "\n" + "User Property Map:" + getUserPropertyMap();

	}

	/**
	 * The next getInstance builds a new instance and rereads the properties file.
	 */
	public static void nullifyBean() {
		self = null;
	}
}
