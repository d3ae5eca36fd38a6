package com.prisario.music.activity.base;

import com.prisario.base.activity.BActivity;

/**
 * Another name for the activity base. It adds nothing: BaseActivity extends this class, so a
 * BaseActivity may be cast to it.
 */
public abstract class BMusicActivity extends BActivity {
}
