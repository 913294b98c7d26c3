/*
 * Reads and writes rows of the setting_info table, keyed by tid, through add, list, lookup, delete
 * and update calls. Every method builds a parameterized SQL statement, opens a new DBManager
 * connection, runs the statement and closes the connection before it returns. No connection is
 * shared between calls or kept by the object.
 */
package com.elmera.ewater.db;

import android.content.Context;

import java.util.List;
import java.util.Map;

public class SettingInfoImpl {

	/**
	 * Held only to build a new DBManager inside each call.
	 */
	private Context context;
	
	public SettingInfoImpl(Context context) {
		this.context = context;
	}
	/**
	 * 添加一条setting
	 * 
	 * @param settingName
	 * @param settingFlag
	 * @return
	 */
	public boolean addSetting(String settingName, String settingFlag) {
		// The placeholders bind in bindArgs order, so settingName fills the first ? and
		// settingFlag the second.
		String sql = "insert into setting_info"
				+ "(settingName,settingFlag) values (?,?)";
		Object[] bindArgs = { settingName, settingFlag };
		DBManager manager = new DBManager(context);
		manager.getDatabaseConn();
		boolean flag = manager.updateBySQL(sql, bindArgs);
		manager.closeConn();
		return flag;
	}
	
	/**
	 * 查询所有setting
	 * 
	 * @return
	 */
	public List<Map<String, String>> getSettingList() {
		// Rows come back in ascending tid order, which is the same tid that delSetting, query and
		// the update methods match on.
		String sql = "select * from setting_info order by tid";
		DBManager manager = new DBManager(context);
		manager.getDatabaseConn();
		List<Map<String, String>> list = manager.queryMultiMaps(sql, null);
		manager.closeConn();
		return list;
	}
	
	/**
	 * 按ID删除指定的SETTING信息
	 * 
	 * @param id
	 * @return
	 */
	public boolean delSetting(String id) {
		String sql = "delete from setting_info"
				+ " where tid = ?";
		Object[] bindArgs = { id };
		DBManager manager = new DBManager(context);
		manager.getDatabaseConn();
		boolean flag = manager.updateBySQL(sql, bindArgs);
		manager.closeConn();
		return flag;
	}
	
	/**
	 * 按ID查询setting信息
	 * 
	 * @param id
	 * @return Map是一行记录
	 */
	public Map<String, Object> query(String id) {
		String sql = "select * from setting_info where tid = ?";
		String[] bindArgs = { id };
		DBManager manager = new DBManager(context);
		manager.getDatabaseConn();
		Map<String, Object> map = manager.queryBySQL(sql, bindArgs);
		manager.closeConn();
		return map;
	}
	
	/**
	 * 更新SettingName字段
	 * @param settingName
	 * @param id
	 * @return
	 */
	public boolean updateSettingName(String settingName, String id) {
		String sql = "update setting_info"
				+ " set settingName=? where tid = ?";
		// Order matters here: the new name binds to settingName and id binds to tid, so swapping
		// them would match the wrong row or none.
		Object[] bindArgs = { settingName, id };
		DBManager manager = new DBManager(context);
		manager.getDatabaseConn();
		boolean flag = manager.updateBySQL(sql, bindArgs);
		manager.closeConn();
		return flag;
	}
	
	/**
	 * 更新settingFlag字段
	 * @param settingFlag
	 * @param id
	 * @return
	 */
	public boolean updateSettingFlag(String settingFlag, String id) {
		String sql = "update setting_info"
				+ " set settingFlag=? where tid = ?";
		// Only settingFlag changes; settingName and tid keep their values, and the success flag
		// comes straight from updateBySQL.
		Object[] bindArgs = { settingFlag, id };
		DBManager manager = new DBManager(context);
		manager.getDatabaseConn();
		boolean flag = manager.updateBySQL(sql, bindArgs);
		manager.closeConn();
		return flag;
	}
}
