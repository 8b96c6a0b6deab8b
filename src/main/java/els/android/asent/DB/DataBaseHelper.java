/*
 * Opens the app's SQLite database phdb.db and seeds it on first run from a demo database bundled
 * in the assets. The constructor copies the asset into place only when no database file exists
 * yet. It then opens the database writable, which lets SQLiteOpenHelper run onCreate or onUpgrade
 * against schema version 2, and adds any missing columns. Only after a fresh copy does it set the
 * terminal state to unsynchronized and pass a configuration id and endpoint to DataBase. The
 * constructor closes its connection before returning, so callers get a live one through
 * getDataBase.
 */
package els.android.asent.DB;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import els.android.asent.Activity.Debug;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.Vector;

public class DataBaseHelper extends SQLiteOpenHelper{
 
	//The Android's default system path of your application database.
	private static String DB_PATH = "";
	/**
	 * Used both as the SQLiteOpenHelper name and as the copy target, so the copied asset and the
	 * helper's database are the same file.
	 */
	private static String DB_NAME = "phdb.db";
 
	/**
	 * Shared by the constructor, the create and upgrade callbacks and getDataBase; it may hold a
	 * closed connection, which getDataBase replaces.
	 */
	protected SQLiteDatabase myDataBase;
 
	private final Context myContext;
  
    /**
     * Constructor
     * Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     * @param context
     */
    public DataBaseHelper(Context context) {    	
    	 
    	// Version 2: a stored database with a lower version goes through onUpgrade when it is
    	// first opened.
    	super(context, DB_NAME, null, 2);	    			    	    
    	// Static and rewritten by every construction; it must be set before the copy below, which
    	// builds the target path from it.
    	DB_PATH = "/data/data/"+ context.getApplicationInfo().packageName + "/databases/";
        this.myContext = context;	                
        
        boolean Synchronizacja = false;
        String s = "";
    	// A copy failure, such as a missing asset, is caught so construction continues with
    	// Synchronizacja false.
    	try{ Synchronizacja = copyDataBase(); } catch(Exception e){ s = "" + e.getMessage(); }
        	        
        Debug.Debug(Debug.DEBUG_TAG_INFO, "DataBasHelper konstruktor");
        SQLiteDatabase checkDB = getWritableDatabase();        
        if(checkDB != null){
            Debug.Debug(Debug.DEBUG_TAG_INFO, "DataBasHelper checkDB != null");
        	myDataBase = checkDB;
        	        	        	
        	// Runs on every construction, not only on create or upgrade, so a copied asset
        	// database also gets any columns it lacks.
        	upToDateDataBase(myDataBase, myContext);
        	            	
        	if(Synchronizacja) {            		     
        		// Every PHStanTerminala row gets BezSynchronizacji = 1; this branch runs only when
        		// the asset file was copied during this construction.
        		myDataBase.execSQL(" update PHStanTerminala set BezSynchronizacji = 1 ");        		
        		int Kraj = 0;
        		BufferedReader br = null;
        		try {
        			String sCurrentLine;

        			br = new BufferedReader(new InputStreamReader(myContext.getAssets().open("online_demo.txt"), "UTF-8"));

        			// Only the first line is read. An empty file leaves Kraj at 0, and a line that
        			// is not a whole number raises NumberFormatException, which the IOException
        			// handler does not catch.
        			if ((sCurrentLine = br.readLine()) != null) {
        				Kraj = Integer.parseInt(sCurrentLine);
        			}

        		} catch (IOException ex) {                			
        			// no readable asset: take the id from the van table instead
        			Cursor c = myDataBase.rawQuery("select id as id from phvan where id > 0", null);
        			if(c.moveToFirst()) { Kraj = c.getInt(c.getColumnIndexOrThrow("id")); }
        			c.deactivate();
        			c.close();        			                		   
        		} finally {
        			try {
        				if (br != null)br.close();
        			} catch (IOException ex) {
        			}                		
        		}
        		        		        		        		        		
        		try {                			
        			String ip = "0";	                			
        				int Port = Integer.parseInt(ip);
        				// Exceptions from these calls are logged and not rethrown, so construction
        				// still finishes.
        				DataBase.Instance().setKonfiguracjaEndpoint("0.0.0.0", Port);
        				DataBase.Instance().setKonfiguracjaID(Kraj);
        			}
        		catch (Exception e) { Debug.Debug(Debug.DEBUG_TAG_EXCEPTION, e.getMessage()); }                					        		        	
        	}
        	 
        	// myDataBase refers to this same connection, so after this close getDataBase finds it
        	// not open and fetches a new one.
        	checkDB.close();    	       	
        } 
        else {
        	Debug.Debug(Debug.DEBUG_TAG_INFO, "DataBasHelper checkDB == null");
        }	

    }	
 	
	//Copies your database from your local assets-folder to the just created empty database in the system folder, from where it can be accessed and handled.
    //This is done by transferring ByteStream's.
	private boolean copyDataBase() throws IOException{  	  		
		return CreateNewFileFromAssets();
	}
	
	 /**
	  * Returns true only when the database file was missing and the asset was written out in full;
	  * an existing file is left untouched and gives false. The asset is opened outside the try, so
	  * a missing asset throws to the caller, while a write failure inside is swallowed and gives
	  * false.
	  */
	 private boolean CreateNewFileFromAssets() throws IOException{

         boolean b = false;

         Vector<InputStream> vInputStream = new Vector<InputStream>();
         vInputStream.add(myContext.getAssets().open("phdb_demo.db"));

         if(vInputStream.size() > 0){
             try
             {                  	 
                 String outFileName = DB_PATH + DB_NAME ;
                 File outFile = new File(outFileName);
                 if(!outFile.exists()){

                     // Lets the helper create the database at this path first; the asset's bytes
                     // then overwrite that file.
                     getReadableDatabase();

                     int lenght;
                     OutputStream myOutput = new FileOutputStream(outFileName);

                     // Each stream in the vector is appended, in order, to the same output file
                     // and closed once it is drained.
                     for(InputStream i : vInputStream){
                         byte[] buffer = new byte[1024];
                         while ((lenght = i.read(buffer)) > 0) {
                             myOutput.write(buffer, 0, lenght);
                         }
                         i.close();
                     }
                     myOutput.close();
                     b = true;
                 }
                 else {
                     for(InputStream i : vInputStream){
                         i.close();
                     }
                 }
             }
             catch(IOException e)
             {
                 e.getMessage();
             }
         }
         return b;
	 }
	
	private void upToDateDataBase(SQLiteDatabase db, Context context) {
		DbStructureHelper DbStruct = new DbStructureHelper();
		DbStruct.DodajBrakujaceKolumny(db, context);
	}
	
	private void generateDataBase(SQLiteDatabase _db, Context context) throws IOException {
	
		Debug.Debug(Debug.DEBUG_TAG_INFO, "DataBasHelper generateDataBase");
		
		DbStructureHelper DbStruct = new DbStructureHelper();		
		DbStruct.addAndroidMetadata(_db);		
		DbStruct.addSynchronizacjaStruktura(_db);
		DbStruct.addStrukturaDodatkowa(_db);
		
		DbStruct.addZadaniaStruktura(_db);
		DbStruct.addPozDokStruktura(_db);
		DbStruct.addPlatnoscStruktura(_db);		
		DbStruct.addStanMagazynowyStruktura(_db);
		DbStruct.addKontrahentStruktura(_db);
		DbStruct.addListyKontrahentaStruktura(_db);
		DbStruct.addBlob(_db);
		DbStruct.addTypyDokumentowKontrahentaStruktura(_db);
		
      
		upToDateDataBase(_db, context);
		
        _db.execSQL(" PRAGMA read_uncommitted = TRUE ");
	}
	 
	/**
	 * Hands out the shared connection, opening a writable one when none is held or the held one
	 * was closed.
	 */
	public SQLiteDatabase getDataBase() throws SQLException{
	     if(myDataBase == null || !myDataBase.isOpen()) { myDataBase = getWritableDatabase(); }
	     return myDataBase;
	}
	
	/**
	 * Closes the shared connection as well as the helper's own.
	 */
	@Override
	public synchronized void close() {
	    if(myDataBase != null){ myDataBase.close(); }
	    super.close();
	}
 
	/**
	 * A generation failure is rethrown as Error rather than Exception, so handlers that catch only
	 * Exception do not stop it.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
	    Debug.Debug(Debug.DEBUG_TAG_INFO, "DataBasHelper onCreate");	    
	    try{ 
	    	generateDataBase(db, myContext); 
	    	myDataBase = db;	    	
	    }
	    catch(Exception e){throw new Error("Błąd generowania bazy danych! MSG: " + e.getLocalizedMessage()); }	        
	 }
	
	/**
	 * Runs the same full generation as onCreate on the existing database and raises the same Error
	 * on failure.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	    Debug.Debug(Debug.DEBUG_TAG_INFO, "DataBasHelper onUpgrade");	    
	    try{ 
	    	generateDataBase(db, myContext); 
	    	myDataBase = db;	    	
	    }
	    catch(Exception e){throw new Error("Błąd upgrade'owania bazy danych! MSG: " + e.getLocalizedMessage()); }	    	        
 	}
 
}
