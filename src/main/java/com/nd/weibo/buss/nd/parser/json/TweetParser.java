/*
 * Converts tweet JSON to an NdTweet subclass and back. parse picks the subclass from marker fields
 * in a fixed order: image list, vote flag, a video id other than "0", a music id other than "0",
 * then topic_type. It fills the user and common fields only when uid and nickname exist, and
 * otherwise substitutes a placeholder for a deleted author. Forwarded tweets recurse through parse
 * and toJSONObject. Attachments go through AttachListParser and praise users through
 * UserListParser. toJSONObject writes the common keys, the subclass-specific keys, topic_type and
 * sinaid.
 */
package com.nd.weibo.buss.nd.parser.json;

import android.text.TextUtils;
import android.util.Log;

import com.nd.weibo.buss.type.GeoInfo;
import com.nd.weibo.buss.type.NdType.ImageNdTweet;
import com.nd.weibo.buss.type.NdType.MusicNdTweet;
import com.nd.weibo.buss.type.NdType.NdAttachList;
import com.nd.weibo.buss.type.NdType.NdTweet;
import com.nd.weibo.buss.type.NdType.TextNdTweet;
import com.nd.weibo.buss.type.NdType.VideoNdTweet;
import com.nd.weibo.buss.type.NdType.VoteNdTweet;
import com.nd.weibo.buss.type.Tweet;
import com.nd.weibo.buss.type.User;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TweetParser extends AbstractObjParser<NdTweet>
{
	private final static String TAG = "TweetParser";

	@Override
	public NdTweet parse(JSONObject json) throws JSONException
	{
		// The presence of "image_list" alone marks an image tweet and wins over every other
		// marker; a tweet carrying both image_list and videoid "5" becomes an image tweet.
		boolean isImageTweet = json.has("image_list");
		// A vote tweet needs is_vote equal to 1; getInt throws if is_vote is present but not
		// numeric.
		boolean isVoteTweet=json.has("is_vote")&&json.getInt("is_vote")==1?true:false;
		
		boolean isVideoTweet = false;
		if (json.has("videoid"))
		{
			// Only the exact string "0" means no video; any other value, such as a comma-separated
			// id list, marks a video tweet.
			String videoid = json.getString("videoid");
			if (videoid.equals("0"))
			{
				isVideoTweet = false;
			}
			else
			{
				isVideoTweet = true;
			}
		}

		boolean isMusicTweet = false;
		if (json.has("musicid"))
		{
			String videoid = json.getString("musicid");
			if (videoid.equals("0"))
			{
				isMusicTweet = false;
			}
			else
			{
				isMusicTweet = true;
			}
		}

		NdTweet ndTweet;

		if (isImageTweet)
		{
			ImageNdTweet tmp = new ImageNdTweet();
			ImageListparser imageListparser = new ImageListparser();
			tmp.setImageList(imageListparser.parse(json.getJSONArray("image_list")));
			tmp.setContentType("image");
			ndTweet = tmp;
		}else if(isVoteTweet){
			
			// No vote-specific fields are read from the JSON here.
			ndTweet=new VoteNdTweet();
			ndTweet.setContentType("vote");
		}
		else if (isVideoTweet)
		{
			VideoNdTweet tmp = new VideoNdTweet();
			// The id may be a comma-separated list, and only the first is kept, so "12,34" gives
			// 12.
			tmp.setMediaId(parseFirstId(json.getString("videoid")));
			tmp.setVideoHost(json.getString("VideoHosts"));
			tmp.setVideoUrl(json.getString("VideoUrl"));
			tmp.setVideoImg(json.getString("VideoImg"));
			tmp.setContentType("video");
			ndTweet = tmp;
		}
		else if (isMusicTweet)
		{
			MusicNdTweet tmp = new MusicNdTweet();
			tmp.setXiamiId(json.getLong("xiami_id"));
			tmp.setMediaId(parseFirstId(json.getString("musicid")));
			tmp.setContentType("music");
			ndTweet = tmp;
		}
		else
		{
			// optString gives "" when the key is missing; only "longtopic" yields a plain NdTweet,
			// and every other value, missing included, yields a TextNdTweet with content type
			// "text".
			String topicType=json.optString("topic_type");
			if("longtopic".equals(topicType)){
				ndTweet=new NdTweet();
				ndTweet.setContentType("longtopic");
			}else if("text".equals(topicType)){
				ndTweet=new TextNdTweet();
				ndTweet.setContentType("text");
			}else{
				ndTweet=new TextNdTweet();
				ndTweet.setContentType("text");
			}
			
		}

		User user = new User();
		// Both uid and nickname must be present; after that, face, face_original, validate and
		// every common field read with get are required and throw if absent.
		if (json.has("uid") && json.has("nickname"))
		{
			user.setId(json.getLong("uid"));
			user.setName(json.getString("nickname"));
			user.setAvatar(json.getString("face"));
			user.setAvatarLarge(json.getString("face_original"));
			user.setVerified(json.getInt("validate") > 0);

			ndTweet.setUser(user);

			ndTweet.setId(json.getLong("tid"));
			ndTweet.setText(json.getString("raw_content"));
			ndTweet.setSource(json.getString("from_html"));
			ndTweet.setUnitId(json.getLong("unitid"));
			ndTweet.setQId(json.getLong("item_id"));
			ndTweet.setItem(json.getString("item"));
			ndTweet.setCommentCount(json.getInt("replys"));
			ndTweet.setRetweetCount(json.getInt("forwards"));
			ndTweet.setCreateAt(json.getLong("addtime"));
			ndTweet.setAttitudesCount(json.getInt("praise_count"));
			// praised is optional: optInt gives 0 when it is missing, so only the value 1 marks
			// the tweet as praised.
			ndTweet.setAttitude(json.optInt("praised") == 1);

			// 原微博
			JSONObject jsonRetweet = json.optJSONObject("root_topics");
			if (jsonRetweet != null)
			{
				// The nested tweet is parsed by the same rules, so a forwarded tweet whose author
				// lacks uid becomes the deletion notice.
				Tweet retweet = parse(jsonRetweet);
				if (retweet != null)
					ndTweet.setRetweet(retweet);
			}

			// 附件列表
			JSONArray jsonAttachList = json.optJSONArray("attach_list");
			if (jsonAttachList != null)
			{
				AttachListParser attachListParser = new AttachListParser();

				NdAttachList attachList = attachListParser.parse(jsonAttachList);

				ndTweet.setAttachList(attachList);
			}

			// 赞列表
			JSONArray jsonPraiseList = json.optJSONArray("praises");
			if (jsonPraiseList != null)
			{
				UserListParser userListParser = new UserListParser();

				ndTweet.setPraiseList(userListParser.parse(jsonPraiseList));
			}

			// 地理定位信息
			String curlocation = json.optString("curlocation");
			// A missing or empty curlocation leaves geo unset; otherwise GeoInfo parses the string
			// form itself.
			if (!TextUtils.isEmpty(curlocation))
			{
				GeoInfo geo = new GeoInfo();
				geo.parseJsonString(curlocation);
				ndTweet.setGeo(geo);
			}

		}
		else
		{
			ndTweet = createDeleteHintTweet(json);
		}

		return ndTweet;
	}

	/**
	 * Returns the number before the first comma, or the whole string if there is none: "7,8,9"
	 * gives 7 and "42" gives 42; text that is not a number, such as "abc", is logged and gives 0.
	 */
	public long parseFirstId(String idlist)
	{
		// 取逗号分隔列表中的第一个ID
		int index = idlist.indexOf(',');
		long musicId = 0;
		try
		{
			if (index == -1)
				musicId = Long.valueOf(idlist);
			else
				musicId = Long.valueOf(idlist.substring(0, index));
		}
		catch (NumberFormatException e)
		{
			Log.e(TAG, e.getMessage());
		}

		return musicId;
	}

	@Override
	public JSONObject toJSONObject(NdTweet t) throws JSONException
	{
		JSONObject json = new JSONObject();

		json.put("tid", t.getId());
		json.put("raw_content", t.getText());
		json.put("from_html", t.getSource());
		json.put("replys", t.getCommentCount());
		json.put("forwards", t.getRetweetCount());
		json.put("addtime", t.getCreateAt());

		// parse reads topic_type only when no image, vote, video or music marker is present, so
		// for those tweets the written value only matters to other readers.
		json.put("topic_type", t.getContentType());
		json.put("unitid", t.getUnitId());
		json.put("item", t.getItem());
		json.put("item_id", t.getQId());
		// sinaid is written but never read back by parse.
		json.put("sinaid", t.getSinaId());
		
		
		
		json.put("praise_count", t.getAttitudesCount());
		// Written as 1 or 0, which matches parse's optInt equals 1 check.
		json.put("praised", t.isAttitude() ? 1 : 0);

		if (t instanceof ImageNdTweet)
		{
			ImageNdTweet tmp = (ImageNdTweet) t;
			json.put("image_list", new JSONArray(tmp.getData1()));

		}
		else if (t instanceof MusicNdTweet)
		{
			MusicNdTweet tmp = (MusicNdTweet) t;
			json.put("xiami_id", tmp.getXiamiId());
			// The single long id is written; parse reads it back with getString as decimal text,
			// and parseFirstId returns the same number.
			json.put("musicid", tmp.getMediaId());
		}
		else if (t instanceof VideoNdTweet)
		{
			VideoNdTweet tmp = (VideoNdTweet) t;
			json.put("videoid", tmp.getMediaId());
			json.put("VideoHosts", tmp.getVideoHost());
			json.put("VideoUrl", tmp.getVideoUrl());
			json.put("VideoImg", tmp.getVideoImg());
		}
		else if (t instanceof VoteNdTweet)
		{
			// Only the flag is written, which is enough for parse to choose a VoteNdTweet again.
			json.put("is_vote", 1);
		}

		// Every tweet built by parse has a user, including the deletion notice, whose user id is
		// 0.
		User user = t.getUser();
		json.put("uid", user.getId());
		json.put("nickname", user.getName());
		json.put("face", user.getAvatar());
		json.put("face_original", user.getAvatarLarge());
		json.put("validate", user.isVerified() ? 1 : 0);

		// 附件列表
		if (t.getAttachList() != null)
		{
			AttachListParser attachListParser = new AttachListParser();
			JSONArray jsonAttachList = attachListParser.toJSONArray(t.getAttachList());
			json.put("attach_list", jsonAttachList);
		}

		// 原微博
		if (t.getRetweet() != null)
		{
			Tweet retweet = t.getRetweet();
			// Retweets that are not NdTweet instances are skipped and produce no root_topics key.
			if (retweet != null && retweet instanceof NdTweet)
			{
				// Recursion depth follows the nesting of forwarded tweets.
				JSONObject jsonRetweet = toJSONObject((NdTweet) retweet);
				json.put("root_topics", jsonRetweet);
			}
		}

		// 赞列表
		if (t.getPraiseList() != null)
		{
			UserListParser userListParser = new UserListParser();
			JSONArray jsonPraiseList = userListParser.toJSONArray(t.getPraiseList());
			json.put("praises", jsonPraiseList);
		}

		// 地理定位信息
		if (t.getGeo() != null)
		{
			json.put("curlocation", t.getGeo().toJsonString());
		}

		return json;
	}

	// 删除微博的提醒
	private NdTweet createDeleteHintTweet(JSONObject json) throws JSONException
	{
		// The notice uses user id 0, a fixed name and fixed text, and tweet id 0, but still
		// requires item_id, item and addtime, and throws if any is missing.
		NdTweet hintTweet = new NdTweet();
		User user = new User();
		user.setId(0);
		user.setName("微博小秘");
		hintTweet.setUser(user);
		hintTweet.setText("很抱歉，作者已经注销了微博帐号，此微博暂时无法查看");
		hintTweet.setId(0);

		hintTweet.setQId(json.getLong("item_id"));
		hintTweet.setItem(json.getString("item"));
		hintTweet.setCreateAt(json.getLong("addtime"));
		return hintTweet;
	}
}
