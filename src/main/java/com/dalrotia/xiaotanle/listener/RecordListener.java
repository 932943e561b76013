/*
 * Single callback delivering a RecordSubmit together with an int position.
 */
package com.dalrotia.xiaotanle.listener;

import com.dalrotia.xiaotanle.enty.RecordSubmit;

public interface RecordListener {
	void RecordSubmitCallBack(RecordSubmit record,int OLDPostion);
}
