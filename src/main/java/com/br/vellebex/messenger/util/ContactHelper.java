/*
 * Adds and removes device contacts through the contacts provider. insertContact sends one batch of
 * three inserts: a raw contact first, then a name row and a mobile-phone row that both point back
 * to it. deleteContact finds every contact matching a number and deletes each one. The two methods
 * share no state, and the caller supplies the resolver each time.
 */
package com.br.vellebex.messenger.util;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import java.util.ArrayList;

/**
 * Writes and removes address book contacts through ContactsContract.
 */
public class ContactHelper {

	/**
	 * Any failure of the batch is only printed, so the caller can't tell whether the contact was
	 * saved.
	 */
	public void insertContact(ContentResolver resolver, String name, String phone) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		// A null account type and name make this a local raw contact that belongs to no sync
		// account.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI)
				.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null)
				.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null).build());
		// Back reference 0 takes the raw contact id from the result of the first operation. If the
		// operations are reordered, this index must change with them.
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
				.withValue(StructuredName.DISPLAY_NAME, name).build());
		ops.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
				.withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
				.withValue(Phone.NUMBER, phone)
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		try {
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void deleteContact(ContentResolver resolver, String phone) {
		// Uri.encode keeps characters such as "+" in the number from breaking the lookup path.
		Uri lookup = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
		// A null cursor means the query failed, so nothing is deleted.
		Cursor cursor = resolver.query(lookup, new String[] { ContactsContract.PhoneLookup.LOOKUP_KEY }, null, null, null);
		if (cursor == null) {
			return;
		}
		try {
			// Each matching row deletes a whole contact by its lookup key, so all duplicates for
			// the number go.
			while (cursor.moveToNext()) {
				resolver.delete(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, cursor.getString(0)), null, null);
			}
		} finally {
			// Closed in finally so the cursor is released even if a delete throws.
			cursor.close();
		}
	}
}
