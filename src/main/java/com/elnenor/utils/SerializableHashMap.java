package com.elnenor.utils;

import java.io.Serializable;
import java.util.HashMap;

/**
 * Carries a page-params map through an Intent or Bundle as one Serializable.
 */
public class SerializableHashMap implements Serializable
{
	private static final long serialVersionUID = 1L;

	private HashMap<String, Object> params;

	public HashMap<String, Object> getParams()
	{
		return params;
	}

	public void setParams(HashMap<String, Object> params)
	{
		this.params = params;
	}
}
