/*
 * Shows plain text rows under section headers, with each row item set into a single TextView.
 */
package com.epson.mtgolflib.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.dto.SectionItems;

import java.util.ArrayList;

public class SectionTextAdapter extends SectionBaseAdapter{

	public SectionTextAdapter(int sectionLayoutId, int rowLayoutId, LayoutInflater inflater,
									ArrayList<SectionItems> items) {
		super(sectionLayoutId, rowLayoutId, inflater, items);
	}
	
	@Override
	protected View inflateRow(View convertView, Object item, int position) {
		View holderView = null;
		Object holderObj = null;
		if(convertView != null){
			holderView = convertView;
			// Looks up the holder by the row layout id, so a recycled header view, whose holder is
			// tagged under the section layout id, is replaced by a new row view.
			holderObj = convertView.getTag(getRowLayoutId());
		}
		
		ViewHolder holder;
		if (holderObj == null) {
			holderView = getLayoutInflater().inflate(getRowLayoutId(), null, false);
			holder = new ViewHolder();
			holder.mTextView = (TextView)holderView.findViewById(R.id.listview_item_textview);
			holderView.setTag(getRowLayoutId(), holder);
		}
		else{
			holder = (ViewHolder)holderObj;
		}
		
		// Row items must be Strings, since any other type fails this cast.
		holder.mTextView.setText((String)item);
		
		return holderView;
	}

	private static class ViewHolder {
		private TextView mTextView;
	}
}
