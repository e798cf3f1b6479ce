/*
 * Reads and rewrites the RCL admin properties file under the server path reported by
 * RuntimeParams. Lookups go through a Properties object that is loaded on first use and kept in a
 * static field, so later edits to the file are not seen by getValueFromProperties or getLQEPort.
 * markUpgradeFileCopyCheck works on the file text directly rather than on that cached copy.
 */
package com.ibm.rcl.admin.restservices;

import com.ibm.rcl.serverAdmin.util.RuntimeParams;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * Reads values from the RCL Admin configuration file
 * <p/>
 */
public class AdminConfigFileReader {
	/**
	 * Null until the first lookup; after that it is reused even if loading failed, in which case
	 * it stays empty and every lookup returns null.
	 */
	private static Properties propertiesFileRead = null;
	private static Logger logger =  Logger.getLogger(AdminConfigFileReader.class.getName());

	private static void LoadProperties(){
		if(propertiesFileRead == null){
			logger.debug("Attempt to load Properties from ");
			// getServerPath is joined without a separator, so it must already end in one.
			File propertiesFile = new File(RuntimeParams.getInstance().getServerPath()+"conf/rcladmin/RCLServerAdminConfiguration.properties");
			propertiesFileRead = new Properties();	
			try{
				// On an IOException the empty Properties created above remains cached, so this
				// class does not try to read the file again.
				propertiesFileRead.load(new FileInputStream(propertiesFile));
			}catch(IOException e){
				logger.error("Could not load the Admin Conf file", e);
			}
		}
	}
	public static String getValueFromProperties(String key) {
		LoadProperties();
		return propertiesFileRead.getProperty(key);
	}

	/*
	 * This functions gets the lqe port number from the properties file(RCLServerAdminConfiguration.properties) 
	 * On sucess port number is returned else null will be returned 
	 */
	public static String getLQEPort(){
		String port=null;
		try {
			LoadProperties(); 
			String lqeEP = (String)propertiesFileRead.get("LQE_Endpoint");
			logger.debug(lqeEP);
			if(lqeEP != null){
				String[] tempStrArr =lqeEP.split(":");
				if(tempStrArr!= null && tempStrArr.length >= 3 && tempStrArr[2] != null){
					// If the third piece has no slash, indexOf returns -1, substring throws, and
					// the catch below leaves port null.
					port = tempStrArr[2].substring(0,tempStrArr[2].indexOf("/"));
				}else{
					logger.error("LQE_Endpoint property not in proper format");
					//Can not find the port number in the proper format so the returning null
				}
			}else{
				//Fail to find the port number, so returning null 
				logger.error("No LQE_Endpoint property");
			}		
		} catch (Exception e1) {
			logger.error("Exception occured when trying to get LQE Port ->",e1);
			logger.error("RCL_ADMIN_ERROR ", e1);
		}
		return port;
	}
	
	/*
	 * This functions sets/resets the value of UPGRADE_FILE_COPY_CHECK to the properties file
	 */
	public static boolean markUpgradeFileCopyCheck(String propVal) {
		BufferedReader br = null;
        String propContent = "";
        BufferedWriter out = null;
        String fs = File.separator;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream(new File(RuntimeParams.getInstance().getServerPath() + "conf" + fs + "rcladmin" + fs + "RCLServerAdminConfiguration.properties")),"ISO-8859-1"));
            String sCurrentLine;
            // Lines are copied through one by one and rejoined with CRLF endings, whatever endings
            // the file had.
            while ((sCurrentLine = br.readLine()) != null) {
            	
            	// Only a line containing the flag with value 0 is replaced, so a flag already set
            	// to another value is left as it is.
            	if((sCurrentLine.indexOf("UPGRADE_FILE_COPY_CHECK=0")) != -1) {
            		sCurrentLine = "UPGRADE_FILE_COPY_CHECK="+propVal;
            	}
                propContent = propContent + sCurrentLine;
                propContent = propContent + "\r\n";
            }
            br.close();
            // The file is reopened for writing only after it has been fully read and closed;
            // Latin-1 is the charset Properties.load uses for streams.
            out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(new File(RuntimeParams.getInstance().getServerPath() + "conf" + fs + "rcladmin" + fs + "RCLServerAdminConfiguration.properties")),"ISO-8859-1"));
            out.write(propContent);
            out.close();
            return true;
        } catch (Exception ex) {
        	logger.error("RCL_ADMIN_ERROR while updating the UPGRADE_FILE_COPY_CHECK to "+propVal, ex);
            return false;
        }
	}


}
