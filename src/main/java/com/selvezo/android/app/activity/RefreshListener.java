package com.selvezo.android.app.activity;

/**
 * Type of HomeActivity's refreshListener field, which the screen never assigns or calls; no
 * member of it is used anywhere.
 */
interface RefreshListener {
}
