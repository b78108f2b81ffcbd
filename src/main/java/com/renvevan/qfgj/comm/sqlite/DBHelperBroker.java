/*
 * Keeps the security_department table of brokers with their province, city and department, answers
 * a drill-down of queries over it, and replaces the whole table from downloaded records.
 * provinceQuery, cityQuery and departmentQuery must be called in that order, because each stores
 * its input in a field that the later queries bind. The reads and the final table swap share one
 * lock object, and every method that opens the database goes through DBManager with index 1.
 */
package com.renvevan.qfgj.comm.sqlite;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import com.renvevan.qfgj.mode.comm.sqlite.DBBrokerRes;

import java.util.ArrayList;

import unnamed.AppLog;

public class DBHelperBroker extends SQLiteOpenHelper {
	public DBHelperBroker(Context context, String name) {
		this(context,name,VERSION);
	}
	public DBHelperBroker(Context contex,String name,int version){
		this(contex,name,null,version);
	}
	public DBHelperBroker(Context context, String name, SQLiteDatabase.CursorFactory factory,
			int version) {
		super(context, name, factory, version);
		AppLog.debug(Tag, "name="+name);
	}

	private static final String Tag = "DBHelperBroker";
	/**
	 * The live table and the temporary table share this column list, so the renamed temporary
	 * table has the same columns.
	 */
	private static final String DB_STUCTURE = "(" 
	        + "id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, "
			+ "name text not null,"
			+ "province text not null, "
			+ "city text not null, "
			+ "department text not null,"
			+ "trader_id INTEGER not null,"
			+ "province_id INTEGER not null,"
			+ "city_id INTEGER not null,"
			+ "department_id INTEGER not null,"
			+ "create_time text"
			+ ")";
	private static final String TABLE_NAME = "security_department";
	/**
	 * Suffixed with "new" to name the temporary table built during an update.
	 */
	private static final String TEMP_TABLE = "security_department_";
	private static final String DB_CREATE = "create table if not exists "
			+ TABLE_NAME + DB_STUCTURE;

	private static final int VERSION = 1;
	
	private Object mUpdateDBLockBroker = new Object();
	
	/**
	 * 证券公司查询
	 * @param departmentINPUT
	 * @return
	 */
	public Cursor brokerQuery(String departmentINPUT) {
		// The input is wrapped in % so any name containing it matches, and a % or _ in the input
		// also acts as a wildcard; grouping gives one row per distinct name.
		String sql = "select * from "  
		+ TABLE_NAME +" where " +"name"+ " like ? group by name" ;
		AppLog.info(Tag, sql);
		synchronized (mUpdateDBLockBroker) {
			SQLiteDatabase db = DBManager.getInstance().openDatabase(1);
			return db.rawQuery(sql, new String[]{"%" + departmentINPUT + "%"});
		}
	}
	
/**
 * 省查找
 * @param nameINPUT
 * @return
 */
	private String name="";
	/**
	 * These fields remember the selections between drill-down calls and start empty, so calling
	 * cityQuery before provinceQuery binds an empty name.
	 */
	private String province = "";
	private String city = "";
	public Cursor provinceQuery(String nameINPUT) {
		String sql = "select * from "  
				+ TABLE_NAME +" where " +"name"+ " = ? group by province" ;
				this.name = nameINPUT;
				AppLog.info(Tag, sql);
				synchronized (mUpdateDBLockBroker) {
					SQLiteDatabase db = DBManager.getInstance().openDatabase(1);
					return db.rawQuery(sql, new String[]{String.valueOf(nameINPUT)});
				}
		
	}
/**
 * 市查找
 * @param provinceINPUT
 * @return
 */
	public Cursor cityQuery(String provinceINPUT) {
		// Grouping by city returns one row per city even when several departments
		// match.
		String sql = "select * from "  
				+ TABLE_NAME +" where " +"name"+ " = ? " +
				"and " +"province"+ " = ? group by city" ;
				this.province = provinceINPUT;
				AppLog.info(Tag, sql);
				synchronized (mUpdateDBLockBroker) {
					SQLiteDatabase db = DBManager.getInstance().openDatabase(1);
					return db.rawQuery(sql, new String[]{String.valueOf(name), String.valueOf(provinceINPUT)});
				}
		
	}
	
/**
 * 营业部查找
 * @param cityINPUT
 * @return
 */
	public Cursor departmentQuery(String cityINPUT) {
		String sql = "select * from "  
				+ TABLE_NAME +" where " +"name"+ " = ? " +"and "
				+"province"+ " = ? " +
				"and " +"city"+ " = ? group by department" ;
				this.city = cityINPUT;
				AppLog.info(Tag, sql);
				synchronized (mUpdateDBLockBroker) {
					SQLiteDatabase db = DBManager.getInstance().openDatabase(1);
					return db.rawQuery(sql, new String[]{String.valueOf(name), String.valueOf(province), String.valueOf(cityINPUT)});
				}
		
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		 db.execSQL(DB_CREATE);

	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		
		
	}
	

	/**
	 * Builds the new rows in a temporary table and swaps it in only if its row count equals the
	 * number of records, so a failed load leaves the old table in place.
	 */
	public boolean updateDbBroker(String oldVersion, String newVersion,ArrayList<DBBrokerRes> records){
		SQLiteDatabase db = DBManager.getInstance().openDatabase(1);
		//1.建立临时表
		String tempTable = TEMP_TABLE+"new";
		String tempDbCreate = "create table if not exists "
				+ tempTable + DB_STUCTURE;
		AppLog.error(Tag,"sql create="+tempDbCreate);
		db.execSQL(tempDbCreate);
		
		//2.写入数据到临时表
		String insertSql = "insert into "+tempTable+"(name,province,city,department,trader_id,province_id,city_id,department_id,create_time)"+" values(?,?,?,?,?,?,?,?,?)";
		SQLiteStatement sts = db.compileStatement(insertSql);
		// If any insert throws, the catch skips setTransactionSuccessful, and endTransaction rolls
		// back every insert of this batch.
		db.beginTransaction();
		try{
			for(int i=0; i<records.size(); i++){
				sts.bindString(1, records.get(i).name);
				sts.bindString(2, records.get(i).province);
				sts.bindString(3, records.get(i).city);
				sts.bindString(4, records.get(i).department);
				sts.bindLong(5, records.get(i).trader_id);
				sts.bindLong(6, records.get(i).province_id);
				sts.bindLong(7, records.get(i).city_id);
				sts.bindLong(8, records.get(i).department_id);
				sts.bindString(9, records.get(i).create_time);
				sts.executeInsert();
			}
			db.setTransactionSuccessful();
		}catch(Exception e){
			e.printStackTrace();
		}finally {
			db.endTransaction();
		}
		
		//3.查询总条数
		String countSql = "SELECT * FROM "+tempTable;
		Cursor cursor = db.rawQuery(countSql, null);
		int allCount = cursor.getCount();
		AppLog.error(Tag, "allCount="+allCount);
		AppLog.error(Tag, "records.size()="+records.size());
		//4.如果成功将临时表替换为正式表
		String tempToTable = "ALTER TABLE "+tempTable+" RENAME TO "+TABLE_NAME;
		boolean isSuccess;
		// Worked case: 500 records where the 200th insert fails roll back to an empty temporary
		// table, 0 != 500, so it is dropped and false is returned. An empty list gives 0 == 0 and
		// replaces the table with an empty one.
		if(allCount==records.size()){
			// The drop and the rename run under the same lock as the queries, so a query does not
			// open the table between the two statements.
			synchronized (mUpdateDBLockBroker) {
			db.execSQL("drop table if exists "+TABLE_NAME);
			db.execSQL(tempToTable);
			isSuccess = true;
			}
		}else{
			db.execSQL("drop table if exists "+tempTable);
			isSuccess = false;
		}
		
		DBManager.getInstance().closeDatabase(1);
		
		return isSuccess;
	}
}
