/*
 * Callback for clicks inside a photo list row, where ClickTag pairs a row position with the
 * ClickType part that was clicked.
 */
package com.telsavan.community;

import android.view.View;

public interface IPhotoListItemClick {
    
    enum ClickType{
        USER_ICON,
        USER_NAME,
        PHOTO_DATE,
        PHOTO_TITLE,
        PHOTO_IMAGE,
        TV_PRAISE,
        TV_DETAILS,
        TV_SHARE,
    }
    
    class ClickTag{
        int position;
        ClickType type;
    }
	
	public void onPhotoListItemClick(View v);
}
