/*
 * Shows golf clubs grouped under section headers, building each row from either a ClubInfo or a
 * GolfBagItem, and lets callers map between list positions and clubs. The position lookups go
 * through getClubInfo, which turns header positions into null, and they scan the flattened list
 * from the top.
 */
package com.epson.mtgolflib.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.commons.util.CodeConverterUtil;
import com.epson.mtgolflib.dto.ClubInfo;
import com.epson.mtgolflib.dto.GolfBagItem;
import com.epson.mtgolflib.dto.SectionItems;

import java.util.ArrayList;

public class SectionGolfBagAdapter extends SectionBaseAdapter{
	
	private Context mContext;
	
	public SectionGolfBagAdapter(int sectionLayoutId, int rowLayoutId, LayoutInflater inflater,
			ArrayList<SectionItems> items) {
		// With this constructor mContext stays null, and it is still passed to the club type
		// conversion for ClubInfo rows.
		super(sectionLayoutId, rowLayoutId, inflater, items);
	}
	
	public SectionGolfBagAdapter(Context con,int sectionLayoutId, int rowLayoutId, LayoutInflater inflater,
			ArrayList<SectionItems> items) {
		super(sectionLayoutId, rowLayoutId, inflater, items);
		mContext = con;
	}

	@Override
	protected View inflateRow(View convertView, Object item, int position) {
		View RowView = null;
		Object holderObj = null;
		if(convertView != null){
			RowView = convertView;
			holderObj = convertView.getTag(getRowLayoutId());
		}
		
		ViewHolder holder;
		if (holderObj == null) {
			RowView = getLayoutInflater().inflate(getRowLayoutId(), null, false);
			holder = new ViewHolder();
			holder.mClubType = (TextView)RowView.findViewById(R.id.setting_golf_bag_item_tv_type);
			holder.mClubName = (TextView)RowView.findViewById(R.id.setting_golf_bag_item_tv_name);
			RowView.setTag(getRowLayoutId(), holder);
		}
		else{
			holder = (ViewHolder)holderObj;
		}
				
		// Compares exact classes, so only ClubInfo itself takes this branch. Its club type goes
		// through CodeConverterUtil for display, while a GolfBagItem's club type goes to setText
		// unconverted.
		if(item.getClass() == ClubInfo.class){
			ClubInfo golfBag = (ClubInfo)item;
			holder.mClubType.setText(CodeConverterUtil.convertClubType(mContext,golfBag.getClubType()));
			holder.mClubName.setText(golfBag.getClubName());
		}
		else{
			GolfBagItem golfBag = (GolfBagItem)item;
			holder.mClubType.setText(golfBag.getClubType());
			holder.mClubName.setText(golfBag.getClubName());
		}
		
		return RowView;
	}
	public ClubInfo getClubInfo(int position) {
		ItemHolder holder = (SectionBaseAdapter.ItemHolder)(super.getItem(position));
		// Returns null for a header position.
		if ((holder == null) || (holder.isSection())){
			return null;
		}
		return (ClubInfo)holder.getItem();
	}
	/**
	 * Returns the position of the first row whose club number matches, or -1 when none does. Each
	 * call is a linear scan over all positions.
	 */
	public int getPositionOfClub(int clubNumber) {
		for (int i = 0; i < getCount(); i++) {
			ClubInfo clubInfo = getClubInfo(i);
			if ((clubInfo != null) && (clubInfo.getClubNumber() == clubNumber)) {
				return i;
			}
		}
		return -1;
	}
	/**
	 * Same scan as getPositionOfClub but matching on club type, so when several clubs share a type
	 * only the earliest position is returned.
	 */
	public int getPositionOfClubType(int clubType) {
		for (int i = 0; i < getCount(); i++) {
			ClubInfo clubInfo = getClubInfo(i);
			if ((clubInfo != null) && (clubInfo.getClubType() == clubType)) {
				return i;
			}
		}
		return -1;
	}
	
	private static class ViewHolder {
		private TextView mClubType;
		private TextView mClubName;
	}
}
