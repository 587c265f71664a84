/*
 * Stubs the contacts content providers for the contact picker tests. register stores phone and SIM
 * rows in static fields and creates one provider per authority. query then builds a cursor holding
 * only the columns that were requested.
 */
package com.normevia.contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import org.robolectric.Robolectric;

/**
 * Serves contacts to ContactsThread: phone contacts under com.android.contacts and SIM contacts
 * under icc, as {name, number} rows.
 */
public class TestContactsProvider extends ContentProvider
{
	/**
	 * These fields are static, so every provider instance Robolectric creates reads the rows from
	 * the latest register call.
	 */
	static String[][] phoneRows = {};
	static String[][] simRows = {};

	static void register(String[][] phone, String[][] sim)
	{
		phoneRows = phone;
		simRows = sim;
		// A provider is created for "sim" as well, and it answers every query with no rows.
		for (String authority : new String[] { "com.android.contacts", "icc", "sim" })
		{
			Robolectric.buildContentProvider(TestContactsProvider.class).create(authority);
		}
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order)
	{
		MatrixCursor cursor = new MatrixCursor(projection);
		String authority = uri.getAuthority();
		String[][] rows = authority.equals("icc") ? simRows : authority.equals("sim") ? new String[0][] : phoneRows;
		for (String[] row : rows)
		{
			Object[] values = new Object[projection.length];
			for (int i = 0; i < projection.length; i++)
			{
				// Name and number columns are filled from positions 0 and 1 of each row. Any other
				// requested column stays null.
				if (projection[i].equals("display_name") || projection[i].equals("name"))
					values[i] = row[0];
				else if (projection[i].equals("data1") || projection[i].equals("number"))
					values[i] = row[1];
			}
			cursor.addRow(values);
		}
		return cursor;
	}

	@Override
	public boolean onCreate()
	{
		return true;
	}

	@Override
	public String getType(Uri uri)
	{
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values)
	{
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args)
	{
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args)
	{
		return 0;
	}
}
