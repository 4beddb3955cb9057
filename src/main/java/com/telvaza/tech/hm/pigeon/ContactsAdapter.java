package com.telvaza.tech.hm.pigeon;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.telvaza.tech.hm.pigeon.address.AddContactActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ContactsAdapter extends SimpleAdapter
{
	private List data;
	private LayoutInflater inflater;
	private AddContactActivity activity;
	public Map checkedStates = new HashMap();

	public ContactsAdapter(Context context, List data, String[] from, int[] to, Activity activity)
	{
		super(context, data, R.layout.contacts_list_items_single, from, to);
		this.inflater = LayoutInflater.from(context);
		this.data = data;
		this.activity = (AddContactActivity)activity;

		for (int i = 0; i < data.size(); i++)
		{
			this.checkedStates.put(i, false);
		}
	}

	public final int getCount()
	{
		return this.data.size();
	}

	public final Object getItem(int position)
	{
		return position;
	}

	public final long getItemId(int position)
	{
		return position;
	}

	public final View getView(int position, View view, ViewGroup parent)
	{
		ContactViewHolder holder;
		View v = view;

		try
		{
			if (view != null)
			{
				holder = (ContactViewHolder)view.getTag();
				v = view;
			}
			else
			{
				holder = new ContactViewHolder(this);

				v = this.inflater.inflate(R.layout.contacts_list_items_single, null);

				holder.itemImage = (ImageView)v.findViewById(R.id.ItemImage);
				holder.itemTitle = (TextView)v.findViewById(R.id.ItemTitle);
				holder.lastIcon = (ImageView)v.findViewById(R.id.last);

				v.setTag(holder);
			}

			if (this.data.get(position) != null)
			{
				if (((Map)this.data.get(position)).get("dbAdapterID") != null)
				{
					holder.contactId = (Long)((Map)this.data.get(position)).get("dbAdapterID");
				}

				if (((Integer)((Map)this.data.get(position)).get("fbImage")) == null)
				{
					v.findViewById(R.id.imageViewFB).setVisibility(View.GONE);
					holder.facebookIcon = null;
				}
				else
				{
					holder.facebookIcon = (ImageView)v.findViewById(R.id.imageViewFB);
					holder.facebookIcon.setVisibility(View.VISIBLE);
				}
			}

			holder.itemImage.setBackgroundResource((Integer)((Map)this.data.get(position)).get("ItemImage"));

			holder.lastIcon.setBackgroundResource((Integer)((Map)this.data.get(position)).get("LastImage"));
			holder.lastIcon.setOnClickListener(this.activity.popupOpenListener);
			holder.lastIcon.setTag(holder); // assign the viewHolder in order to identify it in the listener

			holder.itemTitle.setText(((Map)this.data.get(position)).get("ItemTitle").toString());
			return v;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return v;
		}
	}
}
