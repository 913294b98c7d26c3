/*
 * Reads every phone number of every contact and reports progress, then the full list, through the
 * given Handler. The contacts cursor is opened on the calling thread. A worker thread then walks
 * it, queries each contact's numbers, and closes both cursors. Messages with arg1 = 1 report
 * progress; a final message with arg1 = 2 carries the ContactsInfo list in obj.
 */
package com.elmera.ewater.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.PhoneLookup;

import com.elmera.ewater.bean.ContactsInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactsUtils {
	/**
	 * 获取联系人信息
	 * 
	 * **/

	public static void getContactsInfo(final Context mContext, final Handler handler) {
		
		final List<ContactsInfo> contactsInfos = new ArrayList<ContactsInfo>();
		if (contactsInfos.size()>0) {
			contactsInfos.clear();
		}
		final ContentResolver cr = mContext.getContentResolver();
		
		final Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null,
				null, null, null);
		// This counts contacts, not phone numbers.
		final int count = cursor.getCount();
		
		YLog.e(ContactsUtils.class.getSimpleName(), "mDialog.show-----");
		new Thread(){
			@Override
			public void run() {
				super.run();
				

				int index = 0;
				while (cursor.moveToNext()) {
					// 取得联系人名字
					int nameFieldColumnIndex = cursor
							.getColumnIndex(PhoneLookup.DISPLAY_NAME);
					String name = cursor.getString(nameFieldColumnIndex);

					// 取得电话号码
					String contactId = cursor.getString(cursor
							.getColumnIndex(ContactsContract.Contacts._ID));

					// The contact id is joined into the selection string, which costs one extra
					// query per contact.
					Cursor phone = cr.query(Phone.CONTENT_URI, null,
							Phone.CONTACT_ID + " = " + contactId, null, null);
					while (phone.moveToNext()) {

						String phoneNumber = phone.getString(phone
								.getColumnIndex(Phone.NUMBER));

						ContactsInfo ci = new ContactsInfo(name, phoneNumber);
						contactsInfos.add(ci);

					
						// In each progress message, what holds the contact count and arg2 holds
						// the numbers added so far, starting at 1. A contact can have several
						// numbers or none, so with 2 contacts and 3 numbers the message reads what
						// = 2 while arg2 reaches 3.
						Message msg = Message.obtain();
						msg.arg1 = 1;
						msg.arg2 = ++index;
						msg.what = count;
						handler.sendMessage(msg);
					}

					phone.close();

				}

				cursor.close();
				Message msg = Message.obtain();
				msg.arg1 =2;
				// The list is sent after the worker has finished adding to it, and it is read on
				// the Handler's thread.
				msg.obj =contactsInfos;
				handler.sendMessage(msg);
			}
		}.start();
		
	}

}
