/*
 * Opens the edit/delete popup for a contact row. The clicked view's tag must be a
 * ContactViewHolder. It is copied onto both popup buttons so the activity's onClick can find the
 * contact id. The new view and PopupWindow are stored on the activity, replacing any earlier ones,
 * so they can be dismissed later.
 */
package com.telvaza.tech.hm.pigeon.address;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;

import com.telvaza.tech.hm.pigeon.ContactViewHolder;
import com.telvaza.tech.hm.pigeon.R;

final class ContactButtonClickListener implements View.OnClickListener
{
    final AddContactActivity activity;

    ContactButtonClickListener(AddContactActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void onClick(View view)
    {
        ContactViewHolder holder = (ContactViewHolder)view.getTag();

        LayoutInflater layoutInflater
        = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  

        // A non-null facebookIcon on the holder is what marks the row as a Facebook contact here.
        boolean hasFbIcon = false;

        if (holder.facebookIcon != null)
        {
        	hasFbIcon = true;
        }
        
        activity.popupView = layoutInflater.inflate(R.layout.popupwindow_edit, null); 

        Button editButton = (Button)activity.popupView.findViewById(R.id.buttonEdit);
        editButton.setTag(holder);
        
        // Facebook contacts cannot be edited
        if (hasFbIcon)
        {
            editButton.setVisibility(View.GONE);
        }
        
        Button delButton = (Button)activity.popupView.findViewById(R.id.buttonDel);
        
        delButton.setTag(holder);
        
        activity.popupWindow = new 	PopupWindow
        	            (
        	                activity.popupView,
        	                ViewGroup.LayoutParams.WRAP_CONTENT,	//layout_width
        	                ViewGroup.LayoutParams.WRAP_CONTENT	    //layout_height
        	            );
        
        // A popup that is focusable and outside-touchable and has a background drawable is
        // dismissed by a touch outside it.
        activity.popupWindow.setBackgroundDrawable(activity.getResources().getDrawable(R.drawable.rounded_corners_pop));

        activity.popupWindow.setFocusable(true);
        activity.popupWindow.setOutsideTouchable(true);
        activity.popupWindow.showAsDropDown(view, -140, -100);
    }
}
