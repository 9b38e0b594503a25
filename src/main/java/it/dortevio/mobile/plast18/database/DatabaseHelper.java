package it.dortevio.mobile.plast18.database;

import android.content.Context;
import android.database.Cursor;
import android.provider.BaseColumns;

public class DatabaseHelper {

    private static SQLiteDatabase sqliteDatabase;


    /**
     * Binds this helper to the shared SQLiteDatabase instance.
     * @param context the calling context
     */

    public DatabaseHelper(Context context) {
        SQLiteDatabase localRef = sqliteDatabase;
        sqliteDatabase = SQLiteDatabase.getInstance(context.getApplicationContext());
    }


    public int clearTable(String tableName) {
        int status = sqliteDatabase.getWritableDatabase().delete(tableName,"1",null);
        return status;
    }


    /**
     * Check whether the passed table has any rows
     * @param table the table
     * @return 'true' if the table is empty, 'false' otherwise
     */
    public boolean isEmpty(String table){
        android.database.sqlite.SQLiteDatabase db = sqliteDatabase.getReadableDatabase();
        boolean isEmpty = false;

        Cursor cur = db.rawQuery("SELECT COUNT(*) FROM " + table, null);

        if (cur != null)
        {
            cur.moveToFirst();

            if (cur.getInt (0) == 0) isEmpty = true;
        }

// close the cursor
        if(cur != null && !cur.isClosed()){
            cur.close();
        }

        return isEmpty;

    }





    /**
     * Delete rows from the table that match a given where clause
     * @param table the table to delete from
     * @param whereClause the where condition, or null to match all rows
     * @param whereClauseValues the value(s) to substitute for (optional) '?' placeholders
     *              in the where clause
     * @return the number of rows affected
     */
    public int delete(String table, String whereClause, String whereClauseValues[]){

        android.database.sqlite.SQLiteDatabase db = sqliteDatabase.getWritableDatabase();
        int status = db.delete(table,whereClause,whereClauseValues);
        return status;

    }


    /**
     * Delete one row from the table at a given position
     * @param table the table to delete from
     * @param id the row id attribute
     * @return the number of rows affected
     */
    public int deleteById(String table,long id){
        android.database.sqlite.SQLiteDatabase db = sqliteDatabase.getWritableDatabase();
        String whereClause = BaseColumns._ID + "=?";
        String[] whereArgs  = new String[]{String.valueOf(id)};
        int status = db.delete(table,whereClause,whereArgs);
        return status;

    }






}
