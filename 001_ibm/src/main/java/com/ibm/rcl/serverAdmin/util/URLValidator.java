/*
 * Checks request origins, file paths, URL strings and a shell command array, each returning false
 * or null on failure and true or the unchanged input on success. Both file-path checks read the
 * base directory from the CURRPATH runtime parameter and share isUnderPath, which compares
 * canonical paths.
 */
package com.ibm.rcl.serverAdmin.util;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class URLValidator {
    
	/**
	 * Set on first use by isValidRequest, fileValidator, filePathValidator or verifiedExecCmd;
	 * isUnderPath, isValidURL and getValidURL never touch it.
	 */
	private static Logger logger = null;   
	
	public static boolean isValidRequest(HttpServletRequest request){
	      if (logger == null)
	            logger = Logger.getLogger("URLValidator");
	      String reqref = null;      
	      reqref = request.getHeader("referer");
	      logger.debug("isValidRequest Referrer : " + reqref);
	      if ( reqref != null){
	    	logger.debug("Referrer header is not null");
	    	URL ref = null;
	    	try {
	    		ref = new URL(reqref);
	    	} catch (MalformedURLException e) {
	    		logger.debug("Http request is not valid");
	    		return false;
	    	}
	    	String host = request.getHeader("Host");
	        if(host != null && host.equalsIgnoreCase(ref.getAuthority()) && ref.getPath().startsWith(request.getContextPath() + "/")){
	        	logger.debug("Referrer is a page of this application on this host");
	        	return true;
	        }else{
	        	logger.debug("Http request is not valid");
	        	return false;
	        }
	      }else{
	    	logger.debug("Referrer header is null");
	        return false;
	      }
	}
	
	
	/**
	 * Both paths are canonicalised first, so "..", "." and symbolic links are resolved before
	 * comparing. The file passes if it equals the base or starts with the base plus a separator,
	 * so base "/opt/app" accepts "/opt/app/x" but rejects "/opt/app2/x". getCanonicalPath may
	 * throw IOException, which both callers turn into null.
	 */
	private static boolean isUnderPath(String file, String base) throws IOException{
		String b = new File(base).getCanonicalPath();
		String c = new File(file).getCanonicalPath();
		return c.equals(b) || c.startsWith(b.endsWith(File.separator) ? b : b + File.separator);
	}
	
	public static String fileValidator(String inputFile){
		try{
			if (logger == null)
	            logger = Logger.getLogger("URLValidator");			
			logger.debug("File Validator " + inputFile);
			File f = new File(inputFile);
			String retStr = null;
			// Files that do not exist are rejected before the base path is read. Any exception,
			// such as a null CURRPATH reaching new File or an IOException from canonicalisation,
			// lands in the catch and returns null.
			if (f.exists()){
				String PATH_URL =  RuntimeParams.getInstance().getValueForParam("CURRPATH") ;
				logger.debug("PATH_URL " + PATH_URL);
				if(isUnderPath(inputFile, PATH_URL)){
					retStr = inputFile;
					logger.debug("Input file is valid");
				}else{
					logger.info("Input file is invalid");
				}
			}else{
				logger.info("Input file is invalid");
			}
			return retStr;
		}catch (Exception e){
			logger.error("Exception while validating file path", e);
			logger.info("Input file is invalid");
			return null;
		}
	}
	
	/**
	 * Runs the same containment check as fileValidator but does not require the file to exist, so
	 * it also accepts paths not yet created; it returns the input unchanged or null.
	 */
	public static String filePathValidator(String inputFile){
		try{
			if (logger == null)
	            logger = Logger.getLogger("URLValidator");			
			logger.debug("File Path Validator " + inputFile);
			String retStr = null;
			String PATH_URL =  RuntimeParams.getInstance().getValueForParam("CURRPATH") ;
			logger.debug("PATH_URL " + PATH_URL);
			if(isUnderPath(inputFile, PATH_URL)){
				retStr = inputFile;
				logger.debug("Input file path is valid");
			}else{
				logger.info("Input file path is invalid");
			}
			return retStr;
		}catch (Exception e){
			logger.error("Exception while validating file path", e);
			logger.info("Input file path is invalid");
			return null;
		}
	}	
	
	/**
	 * new URL checks only the protocol and basic form, so toURI adds the stricter URI syntax test;
	 * for example, it rejects an unescaped space in the path.
	 */
	public static boolean isValidURL(String pUrl) {  
		URL u = null;  
		try {  
		    u = new URL(pUrl);  
		} catch (MalformedURLException e) {  
		    return false;  
		}
		try {  
		    u.toURI();  
		} catch (URISyntaxException e) {  
		    return false;  
		}  
		return true; 
	}
	
	/**
	 * Runs the same two-stage test as isValidURL but returns the original string on success and
	 * null on failure instead of a boolean.
	 */
	public static String getValidURL(String pUrl) {  
		URL u = null;  
		try {  
		    u = new URL(pUrl);  
		} catch (MalformedURLException e) {  
		    return null;  
		}
		try {  
		    u.toURI();  
		} catch (URISyntaxException e) {  
		    return null;  
		}  
		return pUrl; 
	}	
	
	/**
	 * Accepts only a two-element array whose first entry is exactly "/bin/sh" and whose second
	 * entry's last path component is performCustomSetup.sh, and returns that same array. For
	 * example, {"/bin/sh", "/opt/x/performCustomSetup.sh"} passes, while {"/bin/bash", ...} or any
	 * array of another length returns null.
	 */
	public static String[] verifiedExecCmd(String[] cmd) {
        if (logger == null)
            logger = Logger.getLogger("URLValidator");

        logger.debug(" inside verifiedExecCmd ");

        if (cmd.length != 2) {

            logger.debug("Command Array is not equal to 2 ");

            return null;
        }

        String tmpCmd = cmd[1];

        logger.debug(" Command to be verified  " + tmpCmd);

        if ("/bin/sh".equals(cmd[0]) && new File(tmpCmd).getName().equals("performCustomSetup.sh")) {

            logger.debug(" Command is verified");

            return cmd;

        } 
        
        else {

            logger.debug(" Command is not verified");

           return null;
        }
	}	
 }
