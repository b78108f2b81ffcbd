/*
 * Keeps the stocklist table of stock codes, names, abbreviations and the Shanghai/Shenzhen code,
 * with lookups by code, a substring search and two ways to load data. updateDbStock replaces the
 * whole table through a temporary table and a row-count check. addUPdateDbStock merges records
 * into the existing table, updating rows whose code is present and inserting the rest. Database
 * access goes through DBManager with index 0, and the search, the table swap and the merge share
 * one lock object.
 */
package com.renvevan.qfgj.comm.sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.renvevan.qfgj.mode.comm.sqlite.DBStockRes;
import com.renvevan.qfgj.product.stock.StockInfo;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppLog;

public class DBHelperStock extends SQLiteOpenHelper {

	public DBHelperStock(Context context, String name) {
		this(context,name,VERSION);
	}
	public DBHelperStock(Context contex,String name,int version){
		this(contex,name,null,version);
	}
	public DBHelperStock(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
	}

	private static final String Tag = "DBHelperStock";
	private static final String TABLE_NAME = "stocklist";
	private static final String TEMP_TABLE = TABLE_NAME+"_";
	private static final String DB_CREATE = "create table if not exists "
			+ TABLE_NAME + "(" + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+ "stockCode text not null, "
			+ "stockName text not null, "
			+ "stockAbbr text," //股票缩写
			+ "create_time text," //创建时间
			+ "stockCode_shsz text not null" //股票沪市深市
			+ ") ";

	private static final int VERSION = 1;

	private Object mUpdateDBLockStock = new Object();
	/**
	 * Matches rows where the given column contains INPUT anywhere: for field "stockName" and INPUT
	 * "ab" it binds "%ab%". The returned cursor is left open for the caller.
	 */
	public Cursor stockQuery(String field, String INPUT) {
		// the column name cannot be bound, only the searched value
		String sql = "select * from "  
			+ TABLE_NAME+ " where "+field+" like ?";
		AppLog.info(Tag, "sql="+sql);
		
		synchronized (mUpdateDBLockStock) {
			SQLiteDatabase db = DBManager.getInstance().openDatabase(0);
			Cursor cursor = DBManager.getInstance().openDatabase(0).rawQuery(sql, new String[]{"%"+INPUT+"%"});
			AppLog.info(Tag, "db="+db.isOpen());
			AppLog.info(Tag, "cursor="+cursor.getCount());
			return cursor;
		}
	}
	
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		 db.execSQL(DB_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public boolean updateDbStock(String oldVersion, String newVersion,ArrayList<DBStockRes> records){
		SQLiteDatabase db = DBManager.getInstance().openDatabase(0);
		//1.建立临时表
		String tempTable = TEMP_TABLE+"new";
		// The temporary table repeats the columns of DB_CREATE by hand, so a column change has to
		// be made in both strings.
		String tempDbCreate = "create table if not exists "+ tempTable + "(" + 
	        "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "+ 
			"stockCode text not null, "+ "stockName text not null, "+ "stockAbbr text,"+ "create_time text," +"stockCode_shsz text not null)";
		db.execSQL(tempDbCreate);
		
		//2.写入数据到临时表
		String insertSql = "insert into "+tempTable+"(stockCode,stockName,stockAbbr,create_time,stockCode_shsz)"+" values(?,?,?,?,?)";
		SQLiteStatement sts = db.compileStatement(insertSql);
		db.beginTransaction();
		try{
			for(int i=0; i<records.size(); i++){
				sts.bindString(1, records.get(i).code);
				sts.bindString(2, records.get(i).name);
				sts.bindString(3, records.get(i).abbr);
				sts.bindString(4, records.get(i).create_time);
				sts.bindString(5, records.get(i).code_shsz);
				sts.executeInsert();
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
		}finally {
			// An insert that throws, including bindString on a null field, is dropped without a
			// log; endTransaction then rolls back, the row count below comes up short and false is
			// returned.
			db.endTransaction();
		}
		
		boolean isSuccess;
		
		//3.查询总条数
		String countSql = "SELECT * FROM "+tempTable;
		Cursor cursor = db.rawQuery(countSql, null);
		int allCount = cursor.getCount();
		//4.如果成功将临时表替换为正式表
		String tempToTable = "ALTER TABLE "+tempTable+" RENAME TO "+TABLE_NAME;
		// For example, 1000 records that were all committed give allCount 1000 and the table is
		// swapped; any mismatch drops the temporary table and keeps the old one.
		if(allCount==records.size()){
			synchronized (mUpdateDBLockStock) {
			db.execSQL("drop table if exists "+TABLE_NAME);
			db.execSQL(tempToTable);
			}
			isSuccess = true;
		}else{
			db.execSQL("drop table if exists "+tempTable);
			isSuccess = false;
		}
		
		DBManager.getInstance().closeDatabase(0);
		return isSuccess;
	}

	
	public StockInfo getStockInfo(String code) {
		StockInfo stockInfo = new StockInfo();
		stockInfo.stock_code = code;
		SQLiteDatabase db = DBManager.getInstance().openDatabase(0);
		try{
		    String countSql = "select stockName, stockCode_shsz, stockAbbr from "+TABLE_NAME+" where stockCode = ?";
	        Cursor cursor = db.rawQuery(countSql, new String[]{code});
	        // If no row matches, stockInfo keeps only the code; if several rows match, the last
	        // row's values win.
	        while (cursor.moveToNext()) {
	        	stockInfo.stock_name = cursor.getString(cursor.getColumnIndex("stockName"));
	        	stockInfo.stock_code_shsz = cursor.getString(cursor.getColumnIndex("stockCode_shsz"));
	        	stockInfo.abs = cursor.getString(cursor.getColumnIndex("stockAbbr"));
	        }
	        cursor.close();
		}catch(Exception e){
		}finally{
			// closeDatabase runs even when the query throws, so each open here is paired with a
			// close in DBManager.
			DBManager.getInstance().closeDatabase(0);
		}
		
		return stockInfo;
	}
	
	public String getStockCodeShsz(String code) {
		// Falls back to the input code, so an unknown code "X1" comes back as "X1".
		String stock_code_shsz = code;
		SQLiteDatabase db = DBManager.getInstance().openDatabase(0);
		try{
		    String countSql = "select stockCode_shsz from "+TABLE_NAME+" where stockCode = ?";
	        Cursor cursor = db.rawQuery(countSql, new String[]{code});
	        while (cursor.moveToNext()) {
	            stock_code_shsz = cursor.getString(cursor.getColumnIndex("stockCode_shsz"));
	        }
	        cursor.close();
		}catch(Exception e){
		}finally{
			DBManager.getInstance().closeDatabase(0);
		}
		return stock_code_shsz;
	}
	
	public boolean addUPdateDbStock(ArrayList<DBStockRes> records){
		// Existing codes are looked up first so that each record can be routed to update or
		// insert.
		String countSql = "select stockCode from "+TABLE_NAME+" where stockCode in (";
		for (int i=0; i<records.size(); i++){
			if (i != 0){
				countSql += ", ";
			}
			// quotes are doubled so a code cannot end the SQL literal
			countSql += "'"+String.valueOf(records.get(i).code).replace("'", "''")+"'";
		}
		countSql += ")";
		List<String> history = new ArrayList<String>();
		Cursor cursor = DBManager.getInstance().openDatabase(0).rawQuery(countSql, null);
		while (cursor.moveToNext()) {
			int index = cursor.getColumnIndex("stockCode");
			String stockCode = cursor.getString(index);
			history.add(stockCode);
		}
		cursor.close();
		// The read closes its handle before the write reopens the database under the lock.
		DBManager.getInstance().closeDatabase(0);
		
		//写入数据库
		synchronized (mUpdateDBLockStock) {
			SQLiteDatabase db = DBManager.getInstance().openDatabase(0);
			db.beginTransaction();
			try{
				for(DBStockRes item : records){
					ContentValues value = new ContentValues();
					value.put("stockCode", item.code);
					value.put("stockName", item.name);
					value.put("stockAbbr", item.abbr);
					value.put("create_time",item.create_time);
					value.put("stockCode_shsz",item.code_shsz);
					
					// history is not updated inside the loop, so a code repeated in records but
					// absent from the table is inserted twice.
					if (history.contains(item.code)){
						db.update(TABLE_NAME, value, "stockCode = ?", new String[]{item.code});
					}else{
						db.insert(TABLE_NAME, null, value);
					}
				}
				db.setTransactionSuccessful();
			}catch(Exception e){
				// Returning here still runs finally, which ends the transaction without success,
				// rolling back every change of this call, and closes the database.
				return false;
			}finally {
				db.endTransaction();
				DBManager.getInstance().closeDatabase(0);
			}
		
		}
		
		return true;
	}
}
