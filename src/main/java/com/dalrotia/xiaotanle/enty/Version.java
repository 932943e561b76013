/*
 * Holds a version's code, name, url, update log and necessary flag.
 */
package com.dalrotia.xiaotanle.enty;

public class Version
{
	 public String VersionCode;
	 public String VersionName;
	 public String Url;
	 public String UpdateLog;
	 public boolean Necessary;
}
