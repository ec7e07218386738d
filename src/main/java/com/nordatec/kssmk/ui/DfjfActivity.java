package com.nordatec.kssmk.ui;

import com.nordatec.kssmk.ui.base.BaseActivity;

/** TEMPORARY: written by its issue. */
public class DfjfActivity extends BaseActivity {
}
