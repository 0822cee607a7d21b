/*
 * Defines the SQLite database file name and version, and for each table its name, its column names
 * and the CREATE and DROP statements built from them. Each nested class builds its DDL by joining
 * its own constants, so renaming a constant changes both the statement and any code that names
 * that column. Table and column names are wrapped in single quotes, and every table uses an `_id`
 * column declared NOT NULL as its primary key. The three tables have no links between them.
 */
package com.bravidor.speedtestmaster.db;

public class DbMeata {
    public final static String	DB_NAME				= "QBMini20131227-db.db";
    /**
     * Schema version number kept next to the file name, so the two can be changed together when
     * the table layout changes.
     */
    public final static int		DB_VERSION			= 10;
    /**
     * Names of the RECORD table's columns, plus the statements that create and drop it.
     */
    public static class TableRecord {
        public static final String TABLENAME = "RECORD";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_UID = "UID";
        public static final String COLUMN_RANK = "RANK";
        /**
         * The constant is named DATE, but the SQL column it names is TIME.
         */
        public static final String COLUMN_DATE = "TIME";
        public static final String COLUMN_LATENCY = "LATENCY";
        public static final String COLUMN_UPLOADSPEED = "UPLOAD_SPEED";
        public static final String COLUMN_DOWNLOADSPEED = "DOWNLOAD_SPEED";
        public static final String COLUMN_LONGITUDE = "LONGITUDE";
        public static final String COLUMN_LATITUDE = "LATITUDE";
        public static final String COLUMN_ADDRESS = "ADDRESS";
        public static final String COLUMN_NETTYPE = "NET_TYPE";
        public static final String COLUMN_USEFLOWBYTE = "USE_FLOW_BYTE";
        public static final String COLUMN_RECORD_STATUS = "RECORD_STATUS";
        public static final String COLUMN_SERVERIP = "SERVER_IP";
        public static final String COLUMN_INTERNALIP = "INTERNAL_IP";
        public static final String COLUMN_EXTERNALIP = "EXTERNAL_IP";
        public static final String COLUMN_NETWORK_NAME = "NETWORK_NAME";
        public static final String COLUMN_USED_TIME = "USED_TIME";
        public static final String COLUMN_RECORD_ID = "RECORD_ID";
        /**
         * Columns of the current Record that CREATE_TABLE lacks; TrafficDatabase adds them.
         */
        public static final String COLUMN_STDDEV = "STDDEV";
        public static final String COLUMN_PACKET_LOSS = "PACKET_LOSS";
        public static final String COLUMN_ISP = "ISP";
        public static final String COLUMN_IS_VIP = "IS_VIP";
        public static final String COLUMN_TEST_SCENE = "TEST_SCENE";
        public static final String COLUMN_SIGNAL_STRENGTH = "SIGNAL_STRENGTH";
        //@formatter:off
		public final static String CREATE_TABLE = "CREATE TABLE '"+TABLENAME+"' ('"+COLUMN_ID+"'  INTEGER(20) NOT NULL," 
				+"'"+COLUMN_UID+"'  INTEGER     ," 
				+"'"+COLUMN_RANK+"' INTEGER     ,"
				+"'"+COLUMN_DATE+"' INTEGER     ,"
				+"'"+COLUMN_LATENCY+"' REAL\t\t,"
				+"'"+COLUMN_UPLOADSPEED+"' REAL ,"
				+"'"+COLUMN_DOWNLOADSPEED+"' REAL ,"
				+"'"+COLUMN_LATITUDE+"'  REAL    ,"
				+"'"+COLUMN_LONGITUDE+"' REAL   ,"
				+"'"+COLUMN_ADDRESS+"' TEXT     ,"
                +"'"+COLUMN_NETTYPE+"' INTEGER ,"
                +"'"+COLUMN_USEFLOWBYTE+"' INTEGER ,"
				+"'"+COLUMN_SERVERIP+"' TEXT   ,"
				+"'"+COLUMN_INTERNALIP+"' TEXT ,"
				+"'"+COLUMN_EXTERNALIP+"' TEXT , "
                +"'"+COLUMN_NETWORK_NAME+"' TEXT , "
                +"'"+COLUMN_USED_TIME+"' INTEGER , "
                +"'"+COLUMN_RECORD_ID+"' INTEGER , "
                +"'"+COLUMN_RECORD_STATUS+"' INTEGER , "
                +"PRIMARY KEY (" + "'"+COLUMN_ID+"'" +")" + ");";
		
		/**
		 * IF EXISTS makes this a no-op when the table was never created, so it can run before
		 * CREATE_TABLE on a fresh or an old database.
		 */
		public final static String DROP_TABLE = "DROP TABLE IF EXISTS '"+TABLENAME+"'" ;
		//@formatter:on

    }


    /**
     * Traffic table, one row per `type` value with separate wifi and gprs totals; `updatetime` is
     * stored as TEXT, while the totals are INTEGER.
     */
    public static class TrafficStatsTable {
        public static final String TABLENAME    = "traffic";
        public static final String COLUMN_ID    = "_id";
        public static final String COLUMN_TYPE  = "type";
        public static final String COLUMN_WIFITOTAL  = "wifi_total";
        public static final String COLUMN_GPRSTOTAL ="gprs_total";
        public static final String COLUMN_UPDATETIME = "updatetime";

        public final static String CREATE_TABLE = "CREATE TABLE '"+TABLENAME+"' ('"+COLUMN_ID+"'  INTEGER(20) NOT NULL,"
                +"'"+COLUMN_TYPE+"' INTEGER    ,"
                +"'"+COLUMN_WIFITOTAL+"' INTEGER     ,"
                +"'"+COLUMN_GPRSTOTAL+"' INTEGER     ,"
                +"'"+COLUMN_UPDATETIME+"' TEXT\t ,"
                +"PRIMARY KEY (" + "'"+COLUMN_ID+"'" +") " + ");";

        /**
         * Also uses IF EXISTS, so dropping a table that was never created is not an error.
         */
        public final static String DROP_TABLE = "DROP TABLE IF EXISTS '"+TABLENAME+"'" ;
    }

    /**
     * USER table holding an OPENUDID string, a remaining count and the time of the last
     * consumption.
     */
    public static class TableUser {
        public static final String TABLENAME = "USER";
        public static final String COLUMN_ID = "_id";
        public static final String COLUMN_OPENUDID = "OPENUDID";
        public static final String COLUMN_COUNTLEFT = "COUNTLEFT";
        public static final String COLUMN_LASTCONSUMETIME = "LASTCONSUMETIME";
        /**
         * Columns in order: `_id` (the NOT NULL primary key), OPENUDID as TEXT, COUNTLEFT as
         * INTEGER and LASTCONSUMETIME as INTEGER(20).
         */
        public final static String CREATE_TABLE = "CREATE TABLE '" + TABLENAME + "' ('" + COLUMN_ID + "'  INTEGER(20) NOT NULL,"
                + "'" + COLUMN_OPENUDID + "' TEXT\t ,"
                + "'" + COLUMN_COUNTLEFT + "' INTEGER    ,"
                + "'" + COLUMN_LASTCONSUMETIME + "' INTEGER(20)    ,"
                + "PRIMARY KEY (" + "'" + COLUMN_ID + "'" + ") " + ");";

        public final static String DROP_TABLE = "DROP TABLE IF EXISTS '" + TABLENAME + "'";

    }
}
