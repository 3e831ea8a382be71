package com.elnenor.beautypaylibrary.model;

public class AlipayResult {
}
