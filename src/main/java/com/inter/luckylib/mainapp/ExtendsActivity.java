package com.inter.luckylib.mainapp;

import android.app.Activity;

/**
 * Base Activity of the library's screens shown outside the app, such as the charging screen.
 */
public class ExtendsActivity extends Activity {
}
