/*
 * Shows recorded swings grouped under section headers, one row per SwingListItem, with club, head
 * speed, rotation, grip ratio, time, rating, first comment line and a bookmark toggle. Three lists
 * indexed by adapter position hold each row's bookmark state, whether that state was seeded from
 * the item, and its swing id. inflateRow fills these lists as rows are bound, and isEnabled and
 * the row colouring read the swing ids back. Callers set the current swing, the disabled swing and
 * the display unit, and read results through getBookmarkList, getSwingIdList and getPosition.
 */
package com.epson.mtgolflib.widget;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.epson.mtgolflib.R;
import com.epson.mtgolflib.commons.util.CodeConverterUtil;
import com.epson.mtgolflib.commons.util.LogUtil;
import com.epson.mtgolflib.commons.util.UnitConverterUtil;
import com.epson.mtgolflib.dto.SectionItems;
import com.epson.mtgolflib.dto.SwingListItem;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Locale;

public class SectionSwingListAdapter extends SectionBaseAdapter {

	private CompoundButton.OnCheckedChangeListener mChangeListener;
	/**
	 * Bookmark state per adapter position. Header positions get padding entries that stay false.
	 */
	private ArrayList<Boolean> mCheckList = new ArrayList<>();
	/**
	 * Set to true once a position's bookmark has been seeded from its item. From then on
	 * mCheckList, not the item, drives the toggle, so user changes survive view recycling.
	 */
	private ArrayList<Boolean> mPassedCheckList = new ArrayList<>();
    /**
     * Swing id per adapter position, -1 until that row has been bound.
     */
    private ArrayList<Integer> mSwingIdList = new ArrayList<>();
	/**
	 * Position of the last bookmark the user toggled, or -1 before any toggle.
	 */
	private int mListPosition = -1;
	private boolean mIsChecked;
	private Context mContext;
	private Resources mResource;

	private int mCurrentSwingId;
	private int mCurrentSwingColor;
	private int mDisableSwingId;
	/**
	 * The hour field KK runs from 0 to 11. The constructor replaces the AM/PM markers on this
	 * shared static formatter each time an instance is created.
	 */
	private static final SimpleDateFormat MEASURED_AT_DATE_FORMAT = new SimpleDateFormat("KK:mm:ss a", Locale.getDefault());
	private int mDispUnit;

	public SectionSwingListAdapter(int sectionLayoutId, int rowLayoutId, LayoutInflater inflater,
			ArrayList<SectionItems> items, CompoundButton.OnCheckedChangeListener listener, Resources res, Context con) {

		super(sectionLayoutId, rowLayoutId, inflater, items);

		mChangeListener = listener;
		mResource = res;
		mContext = con;

		// Integer.MIN_VALUE marks "no swing" for both ids until the setters are called.
		mDisableSwingId = Integer.MIN_VALUE;
		mCurrentSwingId = Integer.MIN_VALUE;

		// Fixed to 12H clock with AM/PM markers
		DateFormatSymbols dateformatsymbols = MEASURED_AT_DATE_FORMAT.getDateFormatSymbols();
		dateformatsymbols.setAmPmStrings (new String[] {
				"AM",
				"PM"
		} );
		MEASURED_AT_DATE_FORMAT.setDateFormatSymbols(dateformatsymbols);
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public long getItemId(int position) {
		// Rows report their swing id, and every header reports Integer.MIN_VALUE.
		SwingListItem item = getSwingListItem(position);
		int id = Integer.MIN_VALUE;
		if (item != null) {
			id = item.getSwingId();
		}
		return id;
	}

	public ArrayList<Boolean> getBookmarkList(){
		return mCheckList;
	}

    public ArrayList<Integer> getSwingIdList(){return mSwingIdList;}

	public int getPosition(){
		return mListPosition;
	}

	public void setDisableSwing(int swingId){
		mDisableSwingId = swingId;
	}

	/**
	 * compare picks the secondary colour for the current swing's row, and otherwise the primary
	 * one. The colour is read from resources at call time.
	 */
	public void setCurrentSwing(int swingId, boolean compare){
		mCurrentSwingId = swingId;
		if (compare) {
			mCurrentSwingColor = mResource.getColor(R.color.secondarya);
		}
		else{
			mCurrentSwingColor = mResource.getColor(R.color.primarya);
		}
	}
	public void setDispUnit(int disunit){
		mDispUnit = disunit;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent){
		View retView = super.getView(position, convertView, parent);

		ToggleButton bookmarkFlag = (ToggleButton) retView.findViewById(R.id.checked_listview_item_bookmark);
		if (bookmarkFlag != null) {
			// A new listener is attached on each bind so that it captures this call's position,
			// replacing the one left on a recycled view.
			bookmarkFlag.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if(mIsChecked == true){
						LogUtil.v("M-Tracer", "called oncheckedchanged");
						mCheckList.set(position, isChecked);
						mListPosition = position;
						mChangeListener.onCheckedChanged(buttonView, isChecked);
					}
				}
			});
		}

		return retView;
	}

	@Override
	protected View inflateRow(View convertView, Object obj, int position){
		View rowView = null;
		Object holderObj = null;

		// Grows all three lists with defaults up to position, so the set(position) calls below
		// stay in range. For a first row at position 1, entries for indexes 0 and 1 are added.
		if (mCheckList.size() <= position){
			for (int i = mCheckList.size(); i < position + 1; i++){
				mCheckList.add(false);
				mPassedCheckList.add(false);
				mSwingIdList.add(-1);
			}
		}

		if(convertView != null){
			rowView = convertView;
			holderObj = convertView.getTag(getRowLayoutId());
		}

		ViewHolder holder;
		if (holderObj == null) {
			rowView = getLayoutInflater().inflate(getRowLayoutId(), null, false);
			holder = new ViewHolder();
			holder.mToggleBookmark = (ToggleButton) rowView.findViewById(R.id.checked_listview_item_bookmark);
			holder.mTxtClub = (TextView) rowView.findViewById(R.id.swing_listview_txt_club);
			holder.mTxtSpeed = (TextView) rowView.findViewById(R.id.swing_listview_txt_speed);
			holder.mTxtRotation = (TextView) rowView.findViewById(R.id.swing_listview_txt_rotation);
			holder.mTxtGrip = (TextView) rowView.findViewById(R.id.swing_listview_txt_griprange);
			holder.mTextMeasuredAt = (TextView) rowView.findViewById(R.id.swing_listview_txt_measured_at);
			holder.mRatingBar = (RatingBar) rowView.findViewById(R.id.swing_listview_ratingbar);
			holder.mTextComment = (TextView) rowView.findViewById(R.id.swing_listview_txt_comment);
			rowView.setTag(getRowLayoutId(), holder);
		}
		else {
			holder = (ViewHolder)holderObj;
		}

		SwingListItem item = (SwingListItem) obj;

		// A recycled toggle still carries the listener from its previous bind, tied to an older
		// position. setChecked fires that listener, and this flag keeps it from recording the
		// change.
		mIsChecked = false;

		if(mPassedCheckList.get(position) == true){
			holder.mToggleBookmark.setChecked(mCheckList.get(position));
		}
		else {
			holder.mToggleBookmark.setChecked(item.isBookmarkFlag());
			mCheckList.set(position, item.isBookmarkFlag());
			mPassedCheckList.set(position, true);
		}

		mIsChecked =true;

        mSwingIdList.set(position, item.getSwingId());

		float fTemp;
		fTemp = item.getImpactHeadSpeed();
		// Head speed is converted from m/s to mph only when the display unit maps to 2.
		if (UnitConverterUtil.convertDispUnitSpeed(mDispUnit) == 2) {
			fTemp = UnitConverterUtil.mps2Mph(fTemp);
		}
		float headspeed = UnitConverterUtil.roundDown(fTemp, 1);

		fTemp = item.getTopShaftRotation();
		float rotation = UnitConverterUtil.roundDown(fTemp, 0);

		fTemp = item.getGripRatio();
		fTemp = UnitConverterUtil.toPercentage(fTemp);
		float gripAngle = UnitConverterUtil.roundDown(fTemp, 1);

		holder.mTxtClub.setText(CodeConverterUtil.convertClubType(mContext, item.getClubTypeValue()));
		holder.mTxtSpeed.setText(String.format("%.1f", headspeed));
		holder.mTxtRotation.setText(String.format("%.0f%s", rotation,mResource.getString(R.string.general_deg_sign)));
		holder.mTxtGrip.setText(String.format("%.1f%s", gripAngle,mResource.getString(R.string.general_percent)));
		holder.mTextMeasuredAt.setText(MEASURED_AT_DATE_FORMAT.format(item.getMeasuredAt()));
		holder.mRatingBar.setRating(item.getRating());
		// Only the first line of a comment is shown, so "Good\nRetry" is displayed as "Good".
		if (item.getComment().isEmpty() != true) {
			String comment= item.getComment();
			int end_of_line = comment.indexOf("\n");
			if ( end_of_line == -1 ){
				holder.mTextComment.setText(comment);
			} else {
				holder.mTextComment.setText(item.getComment().substring(0, end_of_line));
			}
		}
		else {
			holder.mTextComment.setText("");
		}

		// Disabled rows get black_01, the row whose swing id matches the current swing gets the
		// colour chosen in setCurrentSwing, and all other rows get black.
		boolean enable = isEnabled(position);
		int setcolor;
		if (enable == false) {
			setcolor = mResource.getColor(R.color.black_01);
		}
		else{
			if (mSwingIdList.get(position) == mCurrentSwingId) {
				setcolor = mCurrentSwingColor;
			}
			else{
				setcolor = mResource.getColor(R.color.black);
			}
		}
		holder.mTxtClub.setTextColor(setcolor);
		holder.mTxtSpeed.setTextColor(setcolor);
		holder.mTxtRotation.setTextColor(setcolor);
		holder.mTxtGrip.setTextColor(setcolor);

		// The left padding centres the time under a fifth of the screen width, offset by half the
		// width of "1W" in the club text's paint. With a 1080-pixel screen and "1W" 40 pixels
		// wide, the padding is 108 - 20 = 88.
		int viewWidth = mResource.getDisplayMetrics().widthPixels/5;
		float textlen = holder.mTxtClub.getPaint().measureText("1W");
		holder.mTextMeasuredAt.setPadding((int)(viewWidth/2.0f - textlen/2.0f),0,0,0);

		return rowView;
	}

	public SwingListItem getSwingListItem(int position) {
		ItemHolder holder = (SectionBaseAdapter.ItemHolder)(super.getItem(position));
		// Returns null for section headers, which is how isEnabled disables them.
		if ((holder == null) || (holder.isSection())){
			return null;
		}
		return (SwingListItem)holder.getItem();
	}

	@Override
	public boolean isEnabled(int position) {
		// Positions not yet bound count as enabled. Otherwise a position is disabled only when its
		// swing id equals the one from setDisableSwing. Section headers are never enabled.
		if (getSwingListItem(position) == null) {
			return false;
		}
		if (mSwingIdList == null || position >= mSwingIdList.size()) {
			return true;
		}

		return (mSwingIdList.get(position) != mDisableSwingId);
	}


	private static class ViewHolder {
		private ToggleButton mToggleBookmark;
		private TextView mTxtClub;
		private TextView mTxtSpeed;
		private TextView mTxtRotation;
		private TextView mTxtGrip;
		private TextView mTextMeasuredAt;
		private RatingBar mRatingBar;
		private TextView mTextComment;
	}
}
