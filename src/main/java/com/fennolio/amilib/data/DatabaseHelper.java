package com.fennolio.amilib.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 
 * This class is responsible for managing the underlying SQLite database using
 * ORMlite. To create it call {@link #init}.
 * 
 * 
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {
    /**
     * The name, version and table list are static and shared by every helper. tableTypes only
     * grows: each init call appends its classes.
     */
    private static String DATABASE_NAME;
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    private static ArrayList<Class<?>> tableTypes = new ArrayList<Class<?>>();
    private static int DATABASE_VERSION = 1;
      
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME , null, DATABASE_VERSION);
    }
    
    /**
     * Sets the database name, version and table classes and creates the helper.
     */
    public static DatabaseHelper init(Context context, String databaseName, int version, Class<?>... classes)
    {
        // the static name and version have to be set before the helper is constructed
    	DATABASE_NAME = databaseName;
    	DATABASE_VERSION = version;
    	for (int i=0;i<classes.length;i++)
    	{
    		// A class given again by a later init is not listed twice.
    		if (!tableTypes.contains(classes[i]))
    			tableTypes.add(classes[i]);
    	}
    	
        // Each call builds a new helper instance.
        return new DatabaseHelper(context);
    }
  
    
    // called when the database is first created.
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
        	// Tables are created in the order the classes were passed to init.
        	for(Class<?> classInfo : tableTypes)
        	{
                TableUtils.createTable(connectionSource, classInfo);	
        	}

            Log.i(getClass().getSimpleName(), "Created DB tables successfully");
        } catch (SQLException e) {
            Log.e(DatabaseHelper.class.getSimpleName(), "Can't create database", e);
            // Rethrown unchecked so that opening the database fails, instead of going on with
            // missing tables.
            throw new RuntimeException(e);
        }
    }
  
    // called whenever we change the version number, means onCreate will be called again.
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(TAG, "onUpgrade");
        	for(Class<?> classInfo : tableTypes)
        	{
                // An upgrade throws away all stored data. ignoreErrors is true, so a table that
                // does not exist yet does not stop the loop.
                TableUtils.dropTable(connectionSource, classInfo , true);
        	}

            // after we drop the old databases, we create the new ones
            onCreate(sqLiteDatabase, connectionSource);
        } catch (Exception e) {
            Log.e(TAG, "Can't drop databases", e);
            throw new RuntimeException(e);
        }
    }
    
    /**
     * Generic method to retrieve a Dao Object from the database
     */
    public <T> Dao<T,Integer> getGenericDao(Class<T> classInfo)
    {
    	// Every table is used with an Integer id. Returns null when the lookup throws
    	// SQLException.
    	Dao<T,Integer> dao = null;
    	try {
			dao = this.getDao(classInfo);
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return dao; 
    }
    
    /**
     * Generic method to remove all items.
     */
    public <T> int clearTable(Class<T> classInfo){
    	// Returns the number of rows deleted, or 0 when the delete throws SQLException.
    	int result = 0;
    	Dao<T,Integer> dao = this.getGenericDao(classInfo);
        DeleteBuilder<T,Integer> deleteBuilder;
		try {
			deleteBuilder = dao.deleteBuilder();
			result = deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
    }
    
    /**
     * Generic method to delete a single item
     */
    public <T> int deleteItem(Class<T> classInfo, T theObject){
    	int result = 0;
    	Dao<T,Integer> dao = this.getGenericDao(classInfo);
        try {
			// Returns the number of rows removed, or 0 on SQLException.
			result = dao.delete(theObject);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
    }
    
    /**
     * Generic method to insert a single item
     */
    public <T> void insertItem(Class<T> classInfo, T theObject){
    	Dao<T,Integer> dao = this.getGenericDao(classInfo);
    	try {
			// Insert failures are only printed, so the caller cannot tell whether the row was
			// stored.
			dao.create(theObject);
		} catch (SQLException e) {
			e.printStackTrace();
		}

    }
    /**
     * Generic method to retrieve a single item from the database
     */
    public <T> T getItemById(Class<T> classInfo, int id){
    	T item = null;
    	Dao<T,Integer> dao = this.getGenericDao(classInfo);
    	try {
			// Null when no row has this id or when the query fails.
			item = dao.queryForId(id);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return item;
    }
    
    /**
     * Generic method to retrieve a full list of data, directly from the database
     */
    public <T> List<T> getItemList(Class<T> classInfo)
    {
    	// Null, not an empty list, when the query fails.
    	List<T> itemList = null;
    	Dao<T,Integer> dao = this.getGenericDao(classInfo);
    	
    	try {
			itemList = dao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
    	return itemList;
    }  
    
    
    /**
     * Generic method to insert a whole list of data into the database. If used often,
     * we might want to retrieve the error, if the insertion isn't successful.
     */
    public <T> void batchInsertItems(Class<T> classInfo, final ArrayList<T> items){
    	try
    	{
    		final Dao<T,Integer> dao = this.getGenericDao(classInfo);
    	    // create a batch task (a Callable) that inserts all items in one batch.
    	    dao.callBatchTasks(new Callable<Void>() {
    	        public Void call() throws SQLException {
    	        	for(T item : items)
    	        	{
    	        		dao.create(item);
    	        	}
    	            return null;
    	        }
    	    });		
    	}
    	catch(Exception ex)
    	{	
    		// Any exception is only printed, including one from a null dao.
    		ex.printStackTrace();
    	}
    }
    
    
  }
