/*
 * Maps smiley numbers to drawable names and converts text between its token form and pictures.
 * Number n names NAMES[n-1], so getSmileyList yields ids 1 to 30 in array order, and getHtml
 * resolves tokens the same way. getSpannableString serves the edit box: it inserts the token and
 * covers it with an ImageSpan, so the text keeps the token while the picture shows. getHtml serves
 * display: it escapes the plain text, turns known tokens into img tags and lets Html.fromHtml load
 * each drawable by name through ChatConfiguration.mContext.
 */
package com.nd.android.u.chat.message;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.widget.ImageView;

import com.nd.android.u.chat.ChatConfiguration;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The chat's smileys. In a message's text a smiley is its number between markers,
 * {@code "&<img>" + id + "<img>&"}; shown, the token gives way to its picture.
 */
public class Smileyhelper {
	private static final String[] NAMES = { "f_n_admir", "f_n_agree", "f_n_angry", "f_n_burstout", "f_n_clap",
			"f_n_confused", "f_n_cool", "f_n_cry", "f_n_disagree", "f_n_dizzy", "f_n_encourage", "f_n_excited",
			"f_n_flighty", "f_n_freeze", "f_n_greedy", "f_n_happy", "f_n_helpless", "f_n_imagine", "f_n_laugh",
			"f_n_makeface", "f_n_question", "f_n_sad", "f_n_shutup", "f_n_shy", "f_n_sorry", "f_n_surprise",
			"f_n_sweat", "f_n_titter", "f_n_unhappy", "f_n_yawn" };
	private static final Pattern TOKEN = Pattern.compile("&<img>(\\d+)<img>&");
	private static Smileyhelper instance = new Smileyhelper();

	private Smileyhelper() {
	}

	public static Smileyhelper getInstance() {
		return instance;
	}

	public List<Smiley> getSmileyList() {
		List<Smiley> list = new ArrayList<Smiley>();
		for (int i = 0; i < NAMES.length; i++) {
			list.add(new Smiley(i + 1, NAMES[i]));
		}
		return list;
	}

	public void setSmiley(Context context, ImageView image, String name) {
		image.setImageResource(context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
	}

	/** The text with the smiley of number id (picture rId) put in at index. */
	public SpannableString getSpannableString(int id, int rId, int index, CharSequence text) {
		String str = text.toString();
		String token = "&<img>" + id + "<img>&";
		// index must lie within the text. The token goes in as literal characters, so the text
		// that is sent still carries it.
		SpannableString s = new SpannableString(str.substring(0, index) + token + str.substring(index));
		Drawable d = ChatConfiguration.mContext.getResources().getDrawable(rId);
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		s.setSpan(new ImageSpan(d), index, index + token.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return s;
	}

	/** The message's text to show: its smileys as pictures. */
	public Spanned getHtml(String text) {
		if (text == null) {
			return new SpannableString("");
		}
		StringBuilder html = new StringBuilder();
		Matcher m = TOKEN.matcher(text);
		int last = 0;
		while (m.find()) {
			// Plain text between tokens is escaped, so a typed < or & is shown as typed and not
			// read as HTML.
			html.append(TextUtils.htmlEncode(text.substring(last, m.start())));
			int id;
			try {
				id = Integer.parseInt(m.group(1));
			} catch (NumberFormatException e) {
				// A number too large for int, e.g. 99999999999, fails to parse and falls to the
				// literal branch below.
				id = 0;
			}
			// Ids outside 1..30, e.g. 0 or 31, stay visible as escaped token text; id 3 becomes
			// <img src="f_n_angry"/>.
			html.append(id >= 1 && id <= NAMES.length ? "<img src=\"" + NAMES[id - 1] + "\"/>" : TextUtils.htmlEncode(m.group()));
			last = m.end();
		}
		html.append(TextUtils.htmlEncode(text.substring(last)));
		return Html.fromHtml(html.toString(), new Html.ImageGetter() {
			@Override
			public Drawable getDrawable(String name) {
				Context c = ChatConfiguration.mContext;
				Drawable d = c.getResources().getDrawable(c.getResources().getIdentifier(name, "drawable", c.getPackageName()));
				d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
				return d;
			}
		}, null);
	}
}
