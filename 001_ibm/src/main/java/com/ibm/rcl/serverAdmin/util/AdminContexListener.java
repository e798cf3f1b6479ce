package com.ibm.rcl.serverAdmin.util;

import com.ibm.rcl.serverAdmin.cache.ServerStatusCacheService;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.net.URI;
import java.util.List;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * Runs once per web application start. It migrates user report directories if needed, then
 * restores saved report images, then touches the server status cache.
 */
public class AdminContexListener implements ServletContextListener {

	String installLoc = null;

	@Override
	public void contextInitialized(ServletContextEvent ce) {
		Logger.getLogger(this.getClass()).debug("Inside contextInitialized.");
		
		// Computed once per listener instance. It stays null if JAZZ_HOME cannot be resolved, and
		// the copy and restore steps then only skip or log.
		if (installLoc == null) {
			installLoc = getInstallLoc();
			Logger.getLogger(this.getClass()).debug("Install Location  --> " + installLoc);
		}

		// An existing .upgrade file marks a completed data copy
		int UPGRADE_FILE_COPY_CHECK = 1;

		try {
			// getServerPath already ends with a separator, so the relative path is appended
			// directly.
			File upgradeCheckFile = new File(RuntimeParams.getInstance().getServerPath() + "conf/rcladmin/.upgrade");
			if (!upgradeCheckFile.exists()) {
				// A missing marker means the user data copy has not run yet. Any exception while
				// checking falls back to 1, which skips the copy.
				UPGRADE_FILE_COPY_CHECK = 0;
			}
			Logger.getLogger(this.getClass()).debug(
							"Property read from  conf/rcladmin/RCLServerAdminConfiguration.properties UPGRADE_FILE_COPY_CHECK="
									+ UPGRADE_FILE_COPY_CHECK);
		} catch (Exception e) {
			Logger.getLogger(this.getClass())
					.error("Could not read the UPGRADE_FILE_COPY_CHECK from conf/rcladmin/RCLServerAdminConfiguration.properties. Setting the UPGRADE_FILE_COPY_CHECK to default 1.",
							e);

			UPGRADE_FILE_COPY_CHECK = 1;
		}

		// UPGRADE_FILE_COPY_CHECK = 0 means all user data
		// should be copied to both LDAP and Direct user specific locations
		if (UPGRADE_FILE_COPY_CHECK == 0) {

			copyUserDataToBothUMTypes();

		}

		// Runs on every start, whatever the upgrade check decided.
		restoreSavedReportImages();

		// the server status cache fills at start-up and then refreshes on its timer
		ServerStatusCacheService.getInstance();
	}

	@Override
	public void contextDestroyed(ServletContextEvent ce) {
		/* No operation required for context listener destroyed. */
	}

	/**
	 * Method for copy user specific directories from Data and Query directory
	 * to LDAP_ and DETECT_ directories
	 */
	private void copyUserDataToBothUMTypes() {
		// Get the install location to iterate over various data files.

		if (installLoc != null) {
			// Now check for current data directories and query directories.
			String reportDir_Path = installLoc + "/server/Reports";
			File reportDirFile = new File(reportDir_Path);

			File childDir[] = reportDirFile.listFiles();

			// Stays true unless a directory copy fails. The marker is written only when every copy
			// succeeded, so a failed run is attempted again on the next start.
			boolean copyStatus = true;
			// listFiles returns null when Reports is missing or unreadable. That still counts as
			// success and writes the marker.
			if (childDir != null) {
				for (File file : childDir) {
					if (file.isDirectory()) {
						Logger.getLogger(this.getClass()).debug("Name " + file.getName());
						if (file.getName().equals("Data") || file.getName().equals("Queries")) {
							Logger.getLogger(this.getClass()).debug("Data path " + file.getAbsolutePath());
							File[] dataFiles = file.listFiles();
							if (dataFiles != null) {
								for (File dataFile : dataFiles) {
									Logger.getLogger(this.getClass()).debug("Name " + dataFile.getName());
									// Prefixed directories are the copy targets. Skipping them
									// keeps a rerun from producing names such as LDAP_LDAP_user1.
									if ((dataFile.getName().startsWith("LDAP_") || dataFile.getName().startsWith(
											"DETECT_"))) {
										Logger.getLogger(this.getClass()).debug(
												"Directory " + dataFile.getName() + " should not be copied.");
									} else if (dataFile.isDirectory()) {
										boolean copyFlag = copyUserDirToDetectAndLDAP(file, dataFile);
										if (!copyFlag) {
											copyStatus = false;
										}
									}
								}
							}
						}
					}
				}
			}
			if (copyStatus) {
				// Create the .upgrade marker in conf/rcladmin so the copy is
				// not repeated.
				File upgradeCheckFile = new File(RuntimeParams.getInstance().getServerPath() + "conf/rcladmin/.upgrade");
				try {
					// createNewFile returns false when the marker already exists; the result is
					// not checked.
					upgradeCheckFile.createNewFile();
				} catch (IOException e) {
					Logger.getLogger(this.getClass()).error("Error while setting the reporting file upgrade ", e);
				}
			}
		}
	}

	private void restoreSavedReportImages() {
		Logger.getLogger(this.getClass()).debug("Restoring saved report images during context initialization.");
		if (installLoc != null) {
			String srcImagesLoc = installLoc + "/saved-configurations/server/tomcat/webapps/rcladmin/images/Reports";
			String destImagesLoc = installLoc + "/server/tomcat/webapps/rcladmin/images/Reports";

			Logger.getLogger(this.getClass()).debug("Saved report images location: " + srcImagesLoc);
			Logger.getLogger(this.getClass()).debug("Destination location: " + destImagesLoc);

			try {
				File filesrcImagesLoc = new File(srcImagesLoc);

				// If no files to be copied then avoid empty directory creation.
				if (filesrcImagesLoc.isDirectory() && filesrcImagesLoc.listFiles().length != 0) {
					// If the copy throws, the clean below is skipped and the saved images remain
					// for the next start.
					FileUtils.copyDirectory(filesrcImagesLoc, new File(destImagesLoc));
					Logger.getLogger(this.getClass()).info("Restored saved report images.");
					/*
					 * If image files to be copied then clean source location
					 * and remove parent directories if empty.
					 */
					FileUtils.cleanDirectory(filesrcImagesLoc);
					// Deletes the emptied Reports directory and then each empty parent upward,
					// stopping at the first directory that still has entries.
					removeDirIfEmpty(filesrcImagesLoc, true);
				} else {
					Logger.getLogger(this.getClass()).info("No saved report images to be restored.");
				}
			} catch (NullPointerException ne) {
				Logger.getLogger(this.getClass()).error("Problem while restoring saved report images.");
				Logger.getLogger(this.getClass()).error("Source or destination location does not exists.", ne);
			} catch (IOException ioe) {
				Logger.getLogger(this.getClass()).error("Problem while restoring saved report images.");
				Logger.getLogger(this.getClass()).error("IOException while restoring saved reports images.", ioe);
			} catch (Exception e) {
				Logger.getLogger(this.getClass()).error("Problem while restoring saved report images.");
				Logger.getLogger(this.getClass()).error("Unknown exception while restoring saved reports images.", e);
			}
		} else {
			Logger.getLogger(this.getClass()).error("Problem while restoring saved report images.");
			Logger.getLogger(this.getClass()).error("Invalid install location. '" + installLoc + "'");
		}
	}

	/**
	 * Removes the dir tree if its empty.
	 * 
	 * @param cleanDirs
	 * @param recursive
	 */
	private void removeDirIfEmpty(File cleanDirs, boolean recursive) {
		// Deletes cleanDirs only when it is an existing empty directory, then repeats on its
		// parent if recursive is set. Null or non-empty input does nothing, and any error is
		// logged and ends the climb.
		File deleteDir = null;

		Logger.getLogger(this.getClass()).debug("Try removing directory if empty: " + cleanDirs);

		try {
			if (cleanDirs != null && cleanDirs.isDirectory() && cleanDirs.listFiles().length == 0) {
				deleteDir = cleanDirs;
				// The parent is taken before deletion. At a filesystem root getParentFile gives
				// null, which ends the recursion.
				cleanDirs = cleanDirs.getParentFile();

				FileUtils.deleteDirectory(deleteDir);
				Logger.getLogger(this.getClass()).debug("Removed dir: " + deleteDir.getAbsolutePath());

				if (recursive) {
					Logger.getLogger(this.getClass()).debug("Recursively removing parent directories if empty.");
					removeDirIfEmpty(cleanDirs, true);
				}
			}
		} catch (Exception ioe) {
			Logger.getLogger(this.getClass())
					.error("Exception occured while removing directory: " + deleteDir, ioe);
		}
	}

	/**
	 * Copies the user specific directories to the detect and ldap directories.
	 */
	private static boolean copyUserDirToDetectAndLDAP(File parentFile, File userSpecificDir) {
		// Example: Data/user1 is copied to Data/DETECT_user1 and Data/LDAP_user1.
		File dest_FileDetect = new File(parentFile.getAbsolutePath() + "/DETECT_" + userSpecificDir.getName());
		File dest_FileLDAP = new File(parentFile.getAbsolutePath() + "/LDAP_" + userSpecificDir.getName());

		try {
			// The source is deleted only after both copies succeed. If either copy throws, the
			// source stays and false is returned, but a finished first copy is not rolled back.
			FileUtils.copyDirectory(userSpecificDir, dest_FileDetect);
			FileUtils.copyDirectory(userSpecificDir, dest_FileLDAP);
			// Remove the user specific directories once copied to LDAP and
			// Detect types
			FileUtils.deleteDirectory(userSpecificDir);
		} catch (IOException e) {
			Logger.getLogger("AdminContexListener").error("Error occured while copying diretory.  ", e);
			return false;
		}
		return true;
	}

	/**
	 * Method to get installation location from -DJAZZ_HOME in JVM arguments.
	 * returns null in case of exception.
	 * 
	 * @return
	 */
	private String getInstallLoc() {
		String JAZZ_HOME = null;
		String installLoc = null;

		try {
			RuntimeMXBean jvmargsBean = ManagementFactory.getRuntimeMXBean();
			List<String> jvmargsList = jvmargsBean.getInputArguments();

			Logger.getLogger(this.getClass()).debug("Searching for -DJAZZ_HOME in JVM arguments");
			for (String jvmarg : jvmargsList) {
				Logger.getLogger(this.getClass()).debug("Checking jvm argument: " + jvmarg);
				// Only the first matching argument is considered
				if (jvmarg.contains("-DJAZZ_HOME")) {
					// Only the text between the first and second '=' is kept. A blank value leaves
					// JAZZ_HOME null, yet the search still stops here.
					String[] split = jvmarg.split("=");
					if ((split != null) && (split.length > 1) && (!split[1].trim().isEmpty())) {
						JAZZ_HOME = split[1].trim();
					}
					break;
				}
			}

			if (JAZZ_HOME != null) {
				// The value must be an absolute URI. Anything else throws, which is logged, and
				// null is returned.
				File jazz_home_dir = new File(new URI(JAZZ_HOME));
				jazz_home_dir = new File(jazz_home_dir.getCanonicalPath());

				if (jazz_home_dir.exists() && jazz_home_dir.isDirectory()) {
					File installLocFile = jazz_home_dir.getAbsoluteFile();

					for (int i = 2; i > 0; i--) {
						installLocFile = installLocFile.getParentFile();
						if (installLocFile == null) {
							break;
						}
					}

					if (installLocFile != null) {
						installLoc = installLocFile.getPath();
						// Backslashes become '/' so the paths later joined with '/' stay uniform.
						installLoc = installLoc.replace("\\", "/");
					}
				}
			}
		} catch (Exception e) {
			Logger.getLogger(this.getClass())
					.error("Exception occured while computing install location from -DJAZ_HOME", e);
		}

		Logger.getLogger(this.getClass()).debug("Install location: " + installLoc);
		return installLoc;
	}

	// Test main
	public static void main(String[] args) {
		// installLoc is still null here, so this only logs the invalid location.
		AdminContexListener contextListener = new AdminContexListener();
		contextListener.restoreSavedReportImages();
	}
}
