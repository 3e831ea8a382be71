/*
 * Holds one shared record of per-face attribute arrays behind a synchronized static instance.
 * obtain reuses that instance or builds one through create, which replaces any earlier instance
 * and sizes every per-face array to the given count. All arrays share one index per face. copy
 * builds a separate instance that is never stored as the shared one.
 */
package com.elnenor.edit.widget.face;

import android.util.SparseIntArray;

/**
 * 人脸属性单例 - 每张脸一组属性值, 各数组与 {@link #faceCount} 等长, 索引对齐。
 * {@link #allocateArrays()} 时 {@link #flags} 默认为 {@code 102}。
 */
public class FaceAttributeState
{
	private static FaceAttributeState instance;

	/**
	 * Stays -1 until initWithCount runs; a count of zero or less leaves every array null.
	 */
	public int faceCount = -1;
	public int[] flags;
	public SparseIntArray[] attributeMaps;

	public int[] ageValues;
	public int[] genderValues;
	public int[] smileValues;
	public int[] glassesValues;
	public int[] raceValues;
	public int[] skinValues;
	public int[] hairValues;
	public float[] scores;

	private FaceAttributeState()
	{
		//prevent external initialization
	}

	/**
	 * 复位单例 - 下次 {@link #obtain(int)} 会重新创建。
	 */
	public synchronized static void reset()
	{
		instance = null;
	}

	public synchronized static FaceAttributeState peekInstance()
	{
		return instance;
	}

	/**
	 * 获取单例 - 已存在则直接返回, 否则走 {@link #create(int)} 创建。
	 */
	public synchronized static FaceAttributeState obtain(int faceCount)
	{
		// The argument is ignored once an instance exists, so obtain(3) after create(1) still
		// returns a one-face state; call create to resize.
		if(instance == null)
		{
			return create(faceCount);
		}
		else
		{
			return peekInstance();
		}
	}

	public synchronized static FaceAttributeState create(int faceCount)
	{
		reset();
		instance = new FaceAttributeState();
		instance.initWithCount(faceCount);
		return instance;
	}

	/**
	 * 返回深拷贝 (不含 {@link #scores})。
	 */
	public FaceAttributeState copy()
	{
		FaceAttributeState newState = new FaceAttributeState();
		newState.faceCount = faceCount;
		// With null flags the copy carries only faceCount. scores is never allocated here, so it
		// stays null in the copy even when the source has it.
		if(flags != null)
		{
			newState.flags = new int[flags.length];
			newState.attributeMaps = new SparseIntArray[flags.length];

			newState.ageValues = new int[flags.length];
			newState.genderValues = new int[flags.length];
			newState.smileValues = new int[flags.length];
			newState.glassesValues = new int[flags.length];
			newState.raceValues = new int[flags.length];
			newState.skinValues = new int[flags.length];
			newState.hairValues = new int[flags.length];
			for(int i = 0; i < flags.length; i++)
			{
				newState.flags[i] = flags[i];

				newState.attributeMaps[i] = new SparseIntArray();
				SparseIntArray src = attributeMaps[i];
				int num = src.size();
				for(int j = 0; j < num; j++)
				{
					// append is valid because keyAt walks the source keys in ascending order, so
					// the copy stays sorted.
					newState.attributeMaps[i].append(src.keyAt(j), src.valueAt(j));
				}

				newState.ageValues[i] = ageValues[i];
				newState.genderValues[i] = genderValues[i];
				newState.smileValues[i] = smileValues[i];
				newState.glassesValues[i] = glassesValues[i];
				newState.skinValues[i] = skinValues[i];
				newState.hairValues[i] = hairValues[i];

				newState.raceValues[i] = raceValues[i];
			}

		}
		return newState;
	}

	protected void initWithCount(int faceCount)
	{
		this.faceCount = faceCount;
		allocateArrays();
	}

	protected void allocateArrays()
	{
		// Arrays are rebuilt each call, so any previous per-face values are dropped rather than
		// resized.
		int count = faceCount;
		if(count > 0)
		{
			flags = new int[count];
			attributeMaps = new SparseIntArray[count];

			ageValues = new int[count];
			genderValues = new int[count];
			smileValues = new int[count];
			glassesValues = new int[count];
			raceValues = new int[count];
			skinValues = new int[count];
			hairValues = new int[count];
			scores = new float[count];
			for(int i = 0; i < count; i++)
			{
				flags[i] = 102;
				if(attributeMaps[i] == null)
				{
					attributeMaps[i] = new SparseIntArray();
				}
				else
				{
					attributeMaps[i].clear();
				}
				ageValues[i] = 0;
				genderValues[i] = 0;
				smileValues[i] = 0;
				glassesValues[i] = 0;
				raceValues[i] = 0;
				// Unlike the other attributes, skin and hair start at 30, not 0.
				skinValues[i] = 30;
				hairValues[i] = 30;
				scores[i] = 0f;
			}
		}
	}
}
