/*
 * Generic minimum, maximum and range helpers over Comparable values, each using compareTo.
 */
package com.lanbelio.algorithm;

/**
 * 数学函数
 */
public class MathUtils 
{
	static public final String TAG = "MathUtils";
	
	static public <T extends Comparable<T>> T min(T... Ts)
	{
		// Starts from the first argument, so a call with no arguments throws. On ties the earlier
		// element is kept.
		T min = Ts[0];
		
		for(T t : Ts)
		{			
			min = t.compareTo(min) < 0 ? t : min;
		}
		
		return min;
	}
	
	static public <T extends Comparable<T>> T max(T... Ts)
	{
		T max = Ts[0];
		
		for(T t : Ts)
		{			
			max = t.compareTo(max) > 0 ? t : max;
		}
		
		return max;
	}
	
	static public <T extends Comparable<T>> T between(T input, T min, T max)
	{
		if(min.compareTo(input) < 0)
		{
			return input;
		}
		else if(min.compareTo(max) > 0)
		{
			input = max;
		}
		else
		{
			input = min;
		}
		
		return input;
	}
}
