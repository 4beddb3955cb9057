package com.telvaza.tech.hm.pigeon;

import android.widget.ImageView;
import android.widget.TextView;

public final class ContactViewHolder
{
	final ContactsAdapter adapter;

	public long contactId;
	public ImageView facebookIcon;
	public ImageView itemImage;
	public TextView itemTitle;
	public ImageView lastIcon;

	public ContactViewHolder(ContactsAdapter adapter)
	{
		this.adapter = adapter;
	}
}
