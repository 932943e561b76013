/*
 * Groups user id, url, files, article id, position, content and time fields.
 */
package com.dalrotia.xiaotanle.enty;

public class RecordSubmit {

	public String userID;
	public String Url;
	public String files;
	public String ActileId;
	public Integer postion;
	public String Content="'";
	public String time;
}
