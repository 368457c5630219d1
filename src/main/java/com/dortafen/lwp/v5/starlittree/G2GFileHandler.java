package com.dortafen.lwp.v5.starlittree;

import android.content.Context;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * Stores small string values in app-private files. Every error is swallowed, so callers only see
 * the returned values.
 */
public class G2GFileHandler {
    Context mainContext;
    public String logPrefix = "G2GFileHandler";
    public boolean verbose;

    public G2GFileHandler(Context newContext) {
	// in activity instantiation
	mainContext = newContext;
	verbose = mainContext.getResources().getBoolean(R.bool.program_debug);
    }
    
    public boolean checkFile(String fileName){
	logTag("Checking file, " + fileName);
	try {
	    // Existence is detected by opening the file; only FileNotFoundException means absent.
	    FileInputStream slaveOne = mainContext.openFileInput(fileName);
		    // file exists, close it
	    try{
		slaveOne.close();
	    } catch(Exception e) {};
	    logTag("File, " + fileName + " found");
	    return true;
	    
	} catch(FileNotFoundException noFile) {
	    // file not found
	    logTag("File, " + fileName + " -NOT- found");
	    return false;
	} 
    }
    
    public String readFile(String fileName) {
	/*
	 * 1- Check for the saved file, returning "404" if it doesn't exist
	 * 2- read into the byte array, pass that into the string and return it
	 */
	if(!checkFile(fileName)) {
	    // "404" is a sentinel for a missing file and cannot be told apart from a file whose
	    // content is "404".
	    return "404";
	} else {
	    String readAnswer = "";
	
	    logTag("Reading file, " + fileName);
	    try {
		
		FileInputStream slaveStream = mainContext.openFileInput(fileName);
		
		// size the buffer to the bytes available
		int fileLength = slaveStream.available();
		
		// create a storage place within memory for reading in file by byte
		byte[] fileStore = new byte[fileLength];
		// read into fileStore as a holding location of the file.
		while(slaveStream.read(fileStore) > 0);
		
		// import the information into the return String
		readAnswer += new String(fileStore);
		
		// close input
		slaveStream.close();
	    } catch (Exception e) {};
	    
	    logTag("File, " + fileName + " returns, " + readAnswer + " as value");
	    
	    
	    return readAnswer;
	}
	    
    }

    public void createFile(String fileName, String content) {
	// Calling create on an existing file overwrites it through updateFile.
	if(checkFile(fileName)) {
	    updateFile(fileName,content);
	    return;
	} else {
	    logTag("Creating, " + fileName + " with value " + content);
	    try {

		FileOutputStream creationStream;
		creationStream = mainContext.openFileOutput(fileName, Context.MODE_PRIVATE);
		// write to file.
		creationStream.write(content.getBytes());
		// close the stream
		creationStream.close();
		logTag("File Creation Success");
	    } catch (Exception e) {
	    };
	}
    };

    public void updateFile(String fileName, String newContents) {
	if(!checkFile(fileName)) {
	    // After creating, execution goes on to write the same contents a second time; the result
	    // is the same.
	    createFile(fileName, newContents);
	} 
	    

	// save info to a file over writing the contents of what is saved in it
	logTag("Updating, "+ fileName + ", from " + readFile(fileName) +" to " + newContents);

	try {
	    FileOutputStream updateStream;

	    updateStream = mainContext.openFileOutput(fileName, Context.MODE_PRIVATE);
	    // write to file, replacing the old contents
	    updateStream.write(newContents.getBytes());
	    // close the stream
	    updateStream.close();
	    logTag("Update Success");
	} catch (Exception e) {};
    }

    /**
     * Log String Helper Method that only logs when the program is
     * compiled with verbose logging enabled.
     * 
     * @pre Verbose logging is equal to
     *      mainContext.getResources().getBoolean(R.bool.program_debug);
     * @post verbosed logging is displayed with logcat for the application
     */
    public void logTag(String logMessage) {
	// check if verbose is enabled
	if (verbose) {
	    // Logs at error level so messages show under default logcat filters; nothing is logged
	    // unless program_debug is true.
	    Log.e(logPrefix, logMessage);
	} else {
	    // not verbose logging. don't log
	    return;
	}
    }
}
