package com.ibm.rcl.reporting.util;

import java.util.ArrayList;
import java.util.List;

// Keeps track of the users that have been added
public class UserSession {
    
    /**
     * A raw, static, unsynchronized list. It is shared by all callers, holds duplicates if a user
     * is added twice, and is never cleared.
     */
    private static List users = new ArrayList<>();

    private UserSession() {
            
    }
    // single instance of this class
    private static UserSession self = null;

    public static UserSession getInstance(){
            if (self == null){
                    self = new UserSession();
            }
            return self;
    }
    
    public static void addUser(String user) {
	users.add(user);
    }
    
    public static boolean isUserAdded(String user) {
	return users.contains(user);
    }
}
