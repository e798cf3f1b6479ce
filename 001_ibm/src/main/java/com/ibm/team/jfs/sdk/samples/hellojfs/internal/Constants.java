/*
 * Shared names for the hello sample: the HttpParams key for the client, storage and endpoint
 * names, two RDF/XML greeting bodies, cookie names and a SPARQL query template.
 */
package com.ibm.team.jfs.sdk.samples.hellojfs.internal;

/**
 * Every field is implicitly public, static and final, as in any interface.
 */
public interface Constants {

	/**
	 * AppInitializer stores the JazzHttpClient in HttpParams under this key.
	 */
	String HTTP_CLIENT_PARAM_NAME = "httpClient";
	// Application namespace
	final static String STORAGE_AREA_NAME = "com.ibm.team.jfs.sdk.samples.hellojfs";
	/**
	 * Display label paired with the storage area name above.
	 */
	final static String STORAGE_AREA_LABEL = "Hello JFS";
	// service endpoint
	final static String SERVICE_ENDPOINT = "hello";
	
	/**
	 * Greeting body for the morning, with content Good Morning; the empty rdf:about refers to the
	 * document's own base URI.
	 */
	final static String GREETING_MESSAGE_AM = 
	"<hellojfs:Greeting xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\r\n" +
	"  \txmlns:hellojfs=\"http://jazz.net/xmlns/foundation/samples/hellojfs/1.0/\"\r\n" + 
	"  \trdf:about=\"\">\r\n" + 
	"\t<hellojfs:meridiem>am</hellojfs:meridiem>\r\n" + 
	"\t<hellojfs:content>Good Morning</hellojfs:content>\r\n" + 
	"</hellojfs:Greeting>";
	  
	/**
	 * Same shape as the morning greeting, but with meridiem pm and content Hello.
	 */
	final static String GREETING_MESSAGE_PM = 
	"<hellojfs:Greeting xmlns:rdf=\"http://www.w3.org/1999/02/22-rdf-syntax-ns#\"\r\n" +
	"  \txmlns:hellojfs=\"http://jazz.net/xmlns/foundation/samples/hellojfs/1.0/\"\r\n" + 
	"  \trdf:about=\"\">\r\n" + 
	"\t<hellojfs:meridiem>pm</hellojfs:meridiem>\r\n" + 
	"\t<hellojfs:content>Hello</hellojfs:content>\r\n" + 
	"</hellojfs:Greeting>";
	
	/**
	 * These resource names pair with the am and pm greeting bodies.
	 */
	final static String GREETING_MESSAGE_AM_RESOURCE_NAME = "AM";
	
	final static String GREETING_MESSAGE_PM_RESOURCE_NAME = "PM";

	//cookie names
	final static String ACCESS_TOKEN_COOKIE_NAME = "hello_access_token";
	/**
	 * Holds the access token secret, next to the token cookie above.
	 */
	final static String ACCESS_TOKEN_SECRET_COOKIE_NAME = "hello_access_token_secret";
	/**
	 * %s is a format placeholder inside single quotes; formatting it with am matches resources
	 * whose meridiem is the literal am.
	 */
	final static String GREETING_SPARQL = "PREFIX hellojfs: <http://jazz.net/xmlns/foundation/samples/hellojfs/1.0/> \r\n" +
	"SELECT ?content ?resource\r\n" +
	"WHERE {\r\n" +
	" ?resource hellojfs:content ?content .\r\n" +
	" ?resource hellojfs:meridiem '%s'}";
}
