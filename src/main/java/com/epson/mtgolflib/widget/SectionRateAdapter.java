/*
 * Lists integer rates, one per row, showing each as up to three stars, or as an "unspecified" text
 * when the value is zero or below.
 */
package com.epson.mtgolflib.widget;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RatingBar;
import android.widget.TextView;

import com.epson.mtgolflib.R;

import java.util.ArrayList;

public class SectionRateAdapter extends BaseAdapter {
	private int mLayoutId;
	private LayoutInflater mInflater;
	private ArrayList<Integer> mRates;

	public SectionRateAdapter(int layoutId, LayoutInflater inflater, ArrayList<Integer> list){
		mLayoutId = layoutId;
		mInflater = inflater;
		mRates = list;
	}

	@Override
	public int getCount() {
		return mRates.size();
	}

	@Override
	public Object getItem(int position) {
		return mRates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View retView;
		ViewHolder holder;
		if (convertView == null) {
			retView = mInflater.inflate(mLayoutId, null, false);
			holder = new ViewHolder();
			holder.mTextView = (TextView) retView.findViewById(R.id.checked_rate_listview_item_textview);
			holder.mRatingBar = (RatingBar) retView.findViewById(R.id.checked_rate_listview_item_ratingbar);
			// Caps the bar at three stars and a maximum of three, so a rate of 2 shows two of
			// three stars filled.
			holder.mRatingBar.setNumStars(3);
			holder.mRatingBar.setMax(3);
			// There is only one row layout, so the holder is stored with the plain setTag rather
			// than keyed by layout id.
			retView.setTag(holder);
		}
		else{
			retView = convertView;
			holder = (ViewHolder)retView.getTag();
		}

		Integer rate = (Integer)getItem(position);

		// Both branches set the visibility of both views because a recycled view may still show
		// the other state.
		if (rate.intValue() > 0) {
			holder.mRatingBar.setRating(rate);
			holder.mTextView.setVisibility(View.GONE);
			holder.mRatingBar.setVisibility(View.VISIBLE);
		}
		else {
			holder.mTextView.setText(R.string.library_search_unspecified);
			holder.mTextView.setVisibility(View.VISIBLE);
			holder.mRatingBar.setVisibility(View.GONE);
		}
		return retView;
	}

	static class ViewHolder {
		private TextView mTextView;
		private RatingBar mRatingBar;		
	}
}
