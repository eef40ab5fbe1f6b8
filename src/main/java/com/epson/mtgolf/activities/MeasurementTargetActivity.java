/*
 * Lets the user pick one measurement target from a fixed single-choice list and returns it to the
 * caller. The incoming value is kept in mCheckedTargerBall, checked in the list on resume,
 * replaced on each tap, and sent back as RESULT_OK on back press. If no valid value was ever held,
 * the RESULT_CANCELED set in onCreate remains. TargetListAdapter stores the raw target numbers and
 * turns each into a display label only when its row is drawn.
 */
package com.epson.mtgolf.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.epson.mtgolf.R;
import com.epson.mtgolflib.commons.util.CodeConverterUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 狙いｸﾗﾌﾞ 画面
 */
public class MeasurementTargetActivity extends MTGolfBaseActivity {

	/** [入力] 狙いｸﾗﾌﾞのItemId. */
	public static final String KEY_IN_MEA_TARGET_BALL = "com.epson.mtgolf.extras.IN_MEA_TARGET_BALL";
	
	/** [出力] 狙いｸﾗﾌﾞのItemId. */
	public static final String KEY_OUT_MEA_TARGET_BALL = "com.epson.mtgolf.extras.OUT_MEA_TARGET_BALL";
	
	/** 選択中の計測ﾀｰｹﾞｯﾄ. */
	private int mCheckedTargerBall;

	/**
	 * Activityが初めて呼ばれた際に実行する処理.
	 * @param savedInstanceState 保存されたインスタンスの状態
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_list_view);
		
		// This stays the result when back is pressed without a non-negative target.
		setResult(RESULT_CANCELED);
		
		final ListView listView = (ListView) findViewById(R.id.common_list_view);
		// リスト項目リスト作成
		List<Integer> mListItems = new ArrayList<Integer>();
		// Rows appear in the order of this list: 5 is position 0 and 4 is position 4. The numbers
		// are passed to CodeConverterUtil for their labels.
		mListItems.add(5);
		mListItems.add(3);
		mListItems.add(7);
		mListItems.add(6);
		mListItems.add(4);
        TargetListAdapter adapter =	new TargetListAdapter(this.getBaseContext(), 
        		R.layout.checked_text_listview_item, R.id.listview_item_textview, mListItems);
        listView.setAdapter(adapter);
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		listView.setOnItemClickListener(new ListView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter holds Integer items, so the tapped row yields the target number
				// itself, not its position; tapping position 2 stores 7.
				Integer target = (Integer)((ArrayAdapter<?>)parent.getAdapter()).getItem(position);
				MeasurementTargetActivity.this.mCheckedTargerBall = target;
			}
		});
        
        // Intentから値を取得する
	    Intent intent = getIntent();
	    // -1 means no target was supplied, and it matches no row.
	    mCheckedTargerBall = intent.getIntExtra(MeasurementTargetActivity.KEY_IN_MEA_TARGET_BALL, -1);	// 狙いｸﾗﾌﾞ
	    
	}

	/**
	 * 再表示時の処理.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		final ListView listView = (ListView) findViewById(R.id.common_list_view);
		TargetListAdapter adapter = (TargetListAdapter)listView.getAdapter();
		// getPosition looks the boxed value up in the item list and returns -1 when it is absent.
		// For example, an incoming 6 gives 3 and that row is checked, while -1 checks nothing.
		int pos = adapter.getPosition(mCheckedTargerBall);
		if (pos >= 0) {
			listView.setItemChecked(pos, true);
		}
	}
	
	/**
	 * 戻るｷｰを押した際の処理.
	 */
	@Override
	public void onBackPressed() {
		// Only a real target is returned; -1 leaves RESULT_CANCELED in place.
		if (mCheckedTargerBall >= 0) {
			Intent intent = new Intent();
			// Intentに渡す
			intent.putExtra(MeasurementTargetActivity.KEY_OUT_MEA_TARGET_BALL, mCheckedTargerBall);
			setResult(RESULT_OK, intent);		
    	}
    	
    	super.onBackPressed();
	}

	/**
	 * 画面のﾀｲﾄﾙを取得する.
	 * 【付加情報】画面のﾀｲﾄﾙを定義したResourceのIDを取得する<br>
	 * @return 画面のﾀｲﾄﾙのID
	 */
	@Override
	protected int getCustomTitle() {
        return R.string.measurement_target_title;
	}
	
	/**
	 * 狙いｸﾗﾌﾞ用アダプタ.<br>
	 */
	private class TargetListAdapter extends ArrayAdapter<Integer> {
		/** リソースID. */
		private int mResource;
		/** テキスト用リソースID. */
		private int mTextViewResourceId;
		
		/**
		 * コンストラクタ.
		 * @param context コンテキスト
		 * @param resource リソースID
		 * @param textViewResourceId テキストリソースID
		 * @param items 計測ﾀｰｹﾞｯﾄリスト
		 */
		public TargetListAdapter(Context context, int resource, 
				int textViewResourceId, List<Integer> items) {
			super(context, resource, textViewResourceId, items);
			mResource = resource;
			mTextViewResourceId = textViewResourceId;
		}
		
		/**
		 * {@inheritDoc}
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view;
			// A recycled row is reused as it is; only its text is replaced below.
			if (convertView != null) {
				view = convertView;
			} else {
				LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
						Context.LAYOUT_INFLATER_SERVICE);
				view = inflater.inflate(mResource, null);
			}
			TextView textView = (TextView) view.findViewById(mTextViewResourceId);
			// The label is worked out on each draw from the stored target number.
			textView.setText(CodeConverterUtil.convertTargetId(getContext(), getItem(position)));
			
			return view;
		}
	}

}
