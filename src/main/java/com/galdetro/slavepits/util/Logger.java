/*
 * Writes timestamped log lines both to a local file and to standard output, all through static
 * state. init must run before write, because write uses the formatter and file handle that init
 * creates.
 */
package com.galdetro.slavepits.util;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Logger {

    public static boolean init = false;
    public static SimpleDateFormat logDateformatter;
    public static FileHandle logger;
    public static boolean debugLevel = false;
    public static String DEBUG = "DEBUG";
    public static String INFO = "INFO";


    // prepare the logger
    public static void init() {
        try {
            logDateformatter = new SimpleDateFormat("[yyyy-MM-dd HH:mm:ss:S] ");
            logger = Gdx.files.local("log.txt");

            // clear the log file on the first init
            if(!init) {
                // The init flag makes only the first init in the process truncate log.txt; later
                // calls keep appending and just log another START line.
                logger.writeString("", false);
                init = true;
            }

            // log the game start
            write("\n\nSTART", "Game started");

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static void dispose() {
    }


    // enable or disable DEBUG messages
    public static void debug(boolean debugState) {
        debugLevel = debugState;
    }


    public static void write(String severity, String message){
        Date currDate = new Date();
        // DEBUG lines, in any letter case, are written only while debugLevel is on; every other
        // severity is always written to both outputs with the same timestamp.
        if(!severity.equalsIgnoreCase(DEBUG) || debugLevel) {
            logger.writeString(logDateformatter.format(currDate) + severity + " " + message + "\n", true);
            System.out.println(logDateformatter.format(currDate) + severity + " " + message);
        }
    }

}
