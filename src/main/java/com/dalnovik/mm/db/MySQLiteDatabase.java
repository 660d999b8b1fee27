package com.dalnovik.mm.db;

/**
 * Has no members.
 */
public class MySQLiteDatabase {
}
