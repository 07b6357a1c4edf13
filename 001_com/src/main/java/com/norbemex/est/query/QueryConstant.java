/*
 * Holds the keys of the command-line parameters that give the query id, the database login and the
 * WebSocket address.
 */
package com.norbemex.est.query;

public class QueryConstant {

    public static final String QUERY_CONFIG = "query_config";


    public static final String QUERY_DB_URL = "query_db_url";

    public static final String QUERY_DB_USERNAME = "query_db_username";

    public static final String QUERY_DB_PASSWORD = "query_db_password";

    public static final String WEB_SOCKET_URL = "web_socket_url";


}
