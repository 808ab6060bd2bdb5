/*
 * Keeps the last len integers added and their running sum, so add, getSumValue and getVgaValue
 * give a moving sum and average.
 */
package com.obbetia.connect.SleepQuiet.app.snore;

import java.util.ArrayList;
import java.util.List;

public class SumUtil {
	/**
	 * 数量
	 */
	private int len ;
	/**
	 * 和值
	 */
	private int value = 0;
	
	private List<Integer> list;
	
	public SumUtil(int len){
		
		this.len = len;
		list = new ArrayList<Integer>();
	}
	
	
	/**
	 * 增量添加
	 * @param i
	 * @return
	 */
	public int add(int i){
		list.add(i);
		value += i;
		if (list.size() > len) {
			value -= list.get(0);
			list.remove(0);
		}
		return value;
	}
	
	/**
	 * @return 均值
	 */
	public float getVgaValue()
	{
		// Divides by the number of items held, fewer than len at first; before any add it gives
		// NaN.
		return 1f*value/list.size();
	}
	/**
	 * @return 和
	 */
	
	public int getSumValue()
	{
		return value;
	}
}
