package com.prisario.base.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Name some screens use for the app's activity base. It adds nothing: the base itself is
 * com.prisario.music.activity.base.BaseActivity, which extends this class.
 */
public abstract class BActivity extends AppCompatActivity {
}
