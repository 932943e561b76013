package com.dalrotia.xiaotanle.ui;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * 带ActionBarSherlock的Activity基类
 */
public class BaseActivity extends SherlockFragmentActivity {
}
