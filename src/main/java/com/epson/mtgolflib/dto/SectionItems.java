/*
 * Holds a section heading and an ordered list of untyped row items, appended one at a time after
 * construction.
 */
package com.epson.mtgolflib.dto;

import java.util.ArrayList;

public class SectionItems {

	private String mSectionText;
	private ArrayList<Object> mRowItems;

	public SectionItems(String section){
		mRowItems = new ArrayList<Object>();
		mSectionText = section;
	}

	public String getSectionText(){
		return mSectionText;
	}

	public void addRowItem(Object rowItem){
		mRowItems.add(rowItem);
	}

	public ArrayList<Object> getRowItems(){
		return mRowItems;
	}
}
