/*
 * Turns a list of sections into one flat list adapter for a ListView, in which each section header
 * is followed by its rows, and leaves only the row views to subclasses. The constructor flattens
 * the input into ItemHolder entries. getView then draws headers itself through inflateSectoin and
 * hands every row to the subclass's inflateRow. Header positions report as disabled, so they
 * cannot be selected.
 */
package com.epson.mtgolflib.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.dto.SectionItems;

import java.util.ArrayList;

public abstract class SectionBaseAdapter extends BaseAdapter {
	
	private int mSectionLayoutId;
	private int mRowLayoutId;
	private LayoutInflater mInflater;
	/**
	 * Flattened entries built by indexing, whose indexes are the adapter positions. For section A
	 * with two rows and section B with one, position 0 is header A, positions 1 and 2 are its
	 * rows, position 3 is header B and position 4 is its row, so getCount is 5.
	 */
	private ArrayList<ItemHolder> mItems;
	
	public SectionBaseAdapter(int sectionLayoutId, int rowLayoutId, LayoutInflater inflater,
									ArrayList<SectionItems> items){
		mSectionLayoutId = sectionLayoutId;
		mRowLayoutId = rowLayoutId;
		mInflater = inflater;
		indexing(items);
	}

	@Override
	public int getCount() {
		return mItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public boolean isEnabled(int position) {
		ItemHolder item = (ItemHolder)getItem(position);
		return !item.isSection();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retView;
		ItemHolder item = (ItemHolder)getItem(position);
		if(item.isSection()){
			retView = this.inflateSectoin(convertView, (String)item.getItem());
		}
		else{
			retView = this.inflateRow(convertView, item.getItem(), position);
		}
		return retView;
	}
	
	private View inflateSectoin(View convertView, String section){
		View sectionView = null;
		Object holderObj = null;
		if (convertView != null){
			sectionView = convertView;
			// The holder is stored with the section layout id as tag key, so a recycled row view
			// has no holder under this key and is replaced by a freshly inflated header view.
			holderObj = convertView.getTag(mSectionLayoutId);
		}
		
		SectionViewHolder holder;
		if (holderObj == null) {
			sectionView = mInflater.inflate(mSectionLayoutId, null, false);
			holder = new SectionViewHolder();
			holder.mTxtSection = (TextView)sectionView.findViewById(R.id.listview_section_textview);
			sectionView.setTag(mSectionLayoutId, holder);
		}
		else {
			holder = (SectionViewHolder)holderObj;
		}
		
		holder.mTxtSection.setText(section);
		
		return sectionView;
	}
	
	/**
	 * Rebuilds mItems from scratch and replaces the old list. itemList must not be null, and a
	 * section with no rows still yields its header entry.
	 */
	protected void indexing(ArrayList<SectionItems> itemList){
		mItems = new ArrayList<>();
		for(SectionItems section : itemList){
			mItems.add(new ItemHolder(section.getSectionText(), true));
			for(Object item : section.getRowItems()){
				mItems.add(new ItemHolder(item, false));
			}
		}
	}
	
	protected abstract View inflateRow(View convertView, Object item, int position);
	
	protected LayoutInflater getLayoutInflater(){
		return mInflater;
	}
	
	protected int getRowLayoutId(){
		return mRowLayoutId;
	}
	
	protected class ItemHolder{
		private Object mItem;
		private boolean mIsSection;
		
		public ItemHolder(Object item, boolean isSection){
			mItem = item;
			mIsSection = isSection;
		}

		public Object getItem() {
			return mItem;
		}

		public void setItem(Object mItem) {
			this.mItem = mItem;
		}

		public boolean isSection() {
			return mIsSection;
		}

		public void setIsSection(boolean mIsSection) {
			this.mIsSection = mIsSection;
		}
	}

	private static class SectionViewHolder {
		private TextView mTxtSection;
	}

}
