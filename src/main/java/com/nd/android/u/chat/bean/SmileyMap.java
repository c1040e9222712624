/*
 * Builds, once when the class loads, a fixed read-only table from a smiley's drawable resource id
 * to its text code. Lookups go by picture. Finding the picture for a code means scanning the
 * entries, which come back in the order the thirty puts list them.
 */
package com.nd.android.u.chat.bean;

import com.nd.android.u.oap.zxedu.R;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The smileys written as text in posts and comments: each picture and its code, "[name]".
 */
public class SmileyMap {
	/**
	 * The map is unmodifiable, so put or remove throws UnsupportedOperationException.
	 */
	public static final Map<Integer, String> SMILEY_MAP;

	static {
		// LinkedHashMap keeps insertion order, which sets the order in which the smileys are
		// listed.
		Map<Integer, String> map = new LinkedHashMap<Integer, String>();
		map.put(R.drawable.f_n_admir, "[admir]");
		map.put(R.drawable.f_n_agree, "[agree]");
		map.put(R.drawable.f_n_angry, "[angry]");
		map.put(R.drawable.f_n_burstout, "[burstout]");
		map.put(R.drawable.f_n_clap, "[clap]");
		map.put(R.drawable.f_n_confused, "[confused]");
		map.put(R.drawable.f_n_cool, "[cool]");
		map.put(R.drawable.f_n_cry, "[cry]");
		map.put(R.drawable.f_n_disagree, "[disagree]");
		map.put(R.drawable.f_n_dizzy, "[dizzy]");
		map.put(R.drawable.f_n_encourage, "[encourage]");
		map.put(R.drawable.f_n_excited, "[excited]");
		map.put(R.drawable.f_n_flighty, "[flighty]");
		map.put(R.drawable.f_n_freeze, "[freeze]");
		map.put(R.drawable.f_n_greedy, "[greedy]");
		map.put(R.drawable.f_n_happy, "[happy]");
		map.put(R.drawable.f_n_helpless, "[helpless]");
		map.put(R.drawable.f_n_imagine, "[imagine]");
		map.put(R.drawable.f_n_laugh, "[laugh]");
		map.put(R.drawable.f_n_makeface, "[makeface]");
		map.put(R.drawable.f_n_question, "[question]");
		map.put(R.drawable.f_n_sad, "[sad]");
		map.put(R.drawable.f_n_shutup, "[shutup]");
		map.put(R.drawable.f_n_shy, "[shy]");
		map.put(R.drawable.f_n_sorry, "[sorry]");
		map.put(R.drawable.f_n_surprise, "[surprise]");
		map.put(R.drawable.f_n_sweat, "[sweat]");
		map.put(R.drawable.f_n_titter, "[titter]");
		map.put(R.drawable.f_n_unhappy, "[unhappy]");
		map.put(R.drawable.f_n_yawn, "[yawn]");
		// The map is wrapped only after it is filled, and the inner map is reachable only through
		// this view.
		SMILEY_MAP = Collections.unmodifiableMap(map);
	}
}
