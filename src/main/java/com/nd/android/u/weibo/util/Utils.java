package com.nd.android.u.weibo.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.IBinder;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.util.Linkify;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.Toast;

import com.nd.android.u.chat.bean.SmileyMap;
import com.nd.weibo.buss.nd.parser.json.WeiQunListParser;
import com.nd.weibo.buss.type.WeiQunInfo;
import com.nd.weibo.buss.type.WeiQunList;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers of the micro-blog screens: tweet text made into spans (smileys, @mentions, #topics#,
 * web links), times as the lists show them, the soft keyboard, the cached circles, files.
 */
public class Utils
{
    private static final Pattern AT_PATTERN = Pattern.compile("@[^\\s@:：,，]+");
    private static final Pattern TOPIC_PATTERN = Pattern.compile("#([^#]+)#");
    private static final int LINK_COLOR = 0xFF2B7BBF;

    /** The text with smileys, mentions, topics and web links. */
    public static CharSequence resolveAll(Context context, String text)
    {
        SpannableString spannable = resolveWithoutUrl(context, text);
        Linkify.addLinks(spannable, Linkify.WEB_URLS);
        return spannable;
    }

    /** The text with smileys, mentions and topics; web addresses stay plain. */
    public static SpannableString resolveWithoutUrl(Context context, String text)
    {
        SpannableString spannable = resolveSmiley(context, text);
        Matcher at = AT_PATTERN.matcher(spannable);
        while (at.find())
        {
            spannable.setSpan(new ForegroundColorSpan(LINK_COLOR), at.start(), at.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        Matcher topic = TOPIC_PATTERN.matcher(spannable);
        while (topic.find())
        {
            spannable.setSpan(new TopicSpan(topic.group(1)), topic.start(), topic.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }

    /** The text with each smiley code (a value of SmileyMap.SMILEY_MAP) shown as its picture. */
    public static SpannableString resolveSmiley(Context context, String text)
    {
        SpannableString spannable = new SpannableString(text == null ? "" : text);
        String str = spannable.toString();
        int size = (int) (20 * context.getResources().getDisplayMetrics().density);
        for (Map.Entry<Integer, String> smiley : SmileyMap.SMILEY_MAP.entrySet())
        {
            String code = smiley.getValue();
            for (int i = str.indexOf(code); code.length() > 0 && i >= 0; i = str.indexOf(code, i + code.length()))
            {
                Drawable drawable = context.getResources().getDrawable(smiley.getKey());
                drawable.setBounds(0, 0, size, size);
                spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM), i, i + code.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return spannable;
    }

    /** time in seconds (the server's) or milliseconds. */
    private static long toMillis(long time)
    {
        return time < 100000000000L ? time * 1000 : time;
    }

    public static boolean isToday(long time)
    {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(toMillis(time));
        Calendar now = Calendar.getInstance();
        return then.get(Calendar.YEAR) == now.get(Calendar.YEAR)
                && then.get(Calendar.DAY_OF_YEAR) == now.get(Calendar.DAY_OF_YEAR);
    }

    /** "HH:mm" today, "MM-dd HH:mm" this year, else "yyyy-MM-dd HH:mm". */
    public static String format2WeiboTime(long time)
    {
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(toMillis(time));
        String pattern;
        if (isToday(time))
        {
            pattern = "HH:mm";
        }
        else if (then.get(Calendar.YEAR) == Calendar.getInstance().get(Calendar.YEAR))
        {
            pattern = "MM-dd HH:mm";
        }
        else
        {
            pattern = "yyyy-MM-dd HH:mm";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(toMillis(time)));
    }

    /** "刚刚" within a minute, "N分钟前" within an hour, "N小时前" today, else as format2WeiboTime. */
    public static String format2HumanTime(long time)
    {
        long seconds = (System.currentTimeMillis() - toMillis(time)) / 1000;
        if (seconds < 60)
        {
            return "刚刚";
        }
        else if (seconds < 3600)
        {
            return (seconds / 60) + "分钟前";
        }
        else if (isToday(time))
        {
            return (seconds / 3600) + "小时前";
        }
        return format2WeiboTime(time);
    }

    public static void showSoftInputMethod(Context context, EditText editText)
    {
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void collapseSoftInputMethod(Context context, IBinder windowToken)
    {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(windowToken, 0);
    }

    /** The circle qid among the user's cached circles (WeiboSharedPreferences "weiqun_list"), or null. */
    public static WeiQunInfo getWeiqunInfo(Context context, long qid)
    {
        String json = WeiboSharedPreferences.getInstance(context).getString("weiqun_list");
        if (json == null)
        {
            return null;
        }
        try
        {
            WeiQunList list = new WeiQunListParser().parse(new JSONArray(json));
            for (WeiQunInfo info : list)
            {
                if (info.getQid() == qid)
                {
                    return info;
                }
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        return null;
    }

    /** Opens the file with an app that views its type, or says none can. */
    public static void openFile(Context context, String path)
    {
        File file = new File(path);
        String name = file.getName();
        String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US);
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), type == null ? "*/*" : type);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try
        {
            context.startActivity(intent);
        }
        catch (ActivityNotFoundException e)
        {
            Toast.makeText(context, "没有可以打开该文件的应用", Toast.LENGTH_SHORT).show();
        }
    }

    /** A byte count as "512B", "1.5KB", "2.3MB" or "1.1GB". */
    public static String getSize(long size)
    {
        if (size < 1024)
        {
            return size + "B";
        }
        String[] units = { "KB", "MB", "GB" };
        double value = size / 1024.0;
        int unit = 0;
        while (value >= 1024 && unit < units.length - 1)
        {
            value /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", value, units[unit]);
    }

    /** A #topic#: a tap opens the topic's tweets in the circle whose qid the text view's tag holds. */
    private static class TopicSpan extends ClickableSpan
    {
        private final String mTopic;

        TopicSpan(String topic)
        {
            mTopic = topic;
        }

        @Override
        public void onClick(View widget)
        {
            // Named, not imported: the topic screen comes with the micro-blog screens, while these
            // helpers also serve screens outside them.
            Intent intent = new Intent().setClassName(widget.getContext(), "com.nd.android.u.weibo.ui.HashtagsListActivity");
            intent.putExtra("tags_name", mTopic);
            if (widget.getTag() instanceof Long)
            {
                intent.putExtra("qid", (Long) widget.getTag());
            }
            widget.getContext().startActivity(intent);
        }
    }
}
