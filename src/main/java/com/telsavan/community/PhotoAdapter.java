/*
 * Turns the shared list of PhotoListItem entries into list rows, leaving binding and click
 * handling to PhotoListItemView. The click callback and animation view are attached once, when a
 * row is inflated. Every getView call then rebinds the row to its position, passing this adapter
 * so the row can read its data.
 */
package com.telsavan.community;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.telsavan.R;

import java.util.List;

public class PhotoAdapter extends BaseAdapter {
    private Context mContext;
    private List<PhotoListItem> mDatas;
    private IPhotoListItemClick mCallback;
    private View animaView;
    /**
     * Position from the most recent getView call. That is the last row bound, not necessarily the
     * one clicked or visible.
     */
    private int currPos;

    public PhotoAdapter(Context context, List<PhotoListItem> datas, IPhotoListItemClick callback, View view) {
        mContext = context;
        mDatas = datas;
        mCallback = callback;
        this.animaView = view;
    }
    
    public List<PhotoListItem> getDatas() {
        return mDatas;
    }
    
    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are shown.
        return mDatas == null ? 0 : mDatas.size();

    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	this.currPos = position;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.community_photo_list_item, parent, false);
            
            // Only freshly inflated rows are set up, because recycled rows already carry the
            // callback and animation view.
            if(convertView instanceof PhotoListItemView){
                ((PhotoListItemView)convertView).setOnPhotoItemClickListener(mCallback);
                ((PhotoListItemView)convertView).setAnimaView(animaView);
            }
        }
        
        // A row that is not a PhotoListItemView is returned without binding.
        if(convertView instanceof PhotoListItemView){
            ((PhotoListItemView)convertView).bindView(this, position);
        }

        return convertView;
    }

	public int getCurrPos() {
		return currPos;
	}
}
